package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.ChartWebSource;
import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.log.LogUtils;
import com.fr.performance.status.ReportStatus;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionProvider;
import com.fr.web.ImageDataUrlCacheManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A report session kept in memory under its sessionID: the parameters it runs with, its
 * attributes, and the time of its last use.
 */
public abstract class SessionIDInfor implements SessionProvider, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Time out of a session not used, in milliseconds.
     */
    public static final long DEFAULT_TIME_OUT = 20 * 60 * 1000L;

    protected String sessionID;
    protected String remoteAddress;
    protected String browser;
    protected String webTitle;
    protected String bookPath;
    protected Map parameterMap4Execute;

    /**
     * Transient fields are not serialized, so a deserialized session has no status, start time or
     * performance info.
     */
    private transient ReportStatus status;
    private transient long executeStart;
    private transient Object performanceInfo;
    /**
     * Guarded by synchronizing on the map itself.
     */
    private final Map<String, List<DataModel>> dataModelCache = new HashMap<String, List<DataModel>>();
    /**
     * Set at construction, so a new session is alive before it is registered.
     */
    private long lastAccessTime = System.currentTimeMillis();
    private final Map<Object, Object> attributes = Collections.synchronizedMap(new HashMap<Object, Object>());
    /**
     * Insertion order is kept, and an id added twice is kept once.
     */
    private final Set<String> imageIDs = Collections.synchronizedSet(new LinkedHashSet<String>());

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Marks the session as used now.
     */
    public void updateTime() {
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * @return true while the session was used within its time out
     */
    public boolean isAlive() {
        // Strictly less: a session last used 19 minutes ago is alive, and one used exactly 20
        // minutes ago is not.
        return System.currentTimeMillis() - lastAccessTime < DEFAULT_TIME_OUT;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    /**
     * @return the parameters the session executes with
     */
    public Map getParameterMap4Execute() {
        if (parameterMap4Execute == null) {
            parameterMap4Execute = CalculatorMap.createEmptyMap();
        }
        return parameterMap4Execute;
    }

    /**
     * @return a copy of the parameters, stable while the caller uses it
     */
    public Map getParameterMap4Execute4Consisent() {
        // The copy is made while holding the session's monitor, so the caller can walk it while
        // the session's map changes.
        synchronized (this) {
            return new HashMap(getParameterMap4Execute());
        }
    }

    /**
     * @return the parameters of the session
     */
    public Map getParameterMap() {
        return getParameterMap4Execute();
    }

    /**
     * @param name the name of a parameter, whatever its case
     * @return its value in the session
     */
    public Object getParameterValue(String name) {
        if (name == null) {
            return null;
        }
        Map map = getParameterMap4Execute();
        // Exact case is tried first, and the case-insensitive scan runs only on a miss. If two
        // keys differ only by case, the first in map order wins. A key holding null also falls
        // through to the scan.
        Object value = map.get(name);
        if (value == null) {
            for (Object key : map.keySet().toArray()) {
                if (key instanceof String && name.equalsIgnoreCase((String) key)) {
                    return map.get(key);
                }
            }
        }
        return value;
    }

    /**
     * Keeps the id of an image the session shows.
     */
    public void addImageID(String id) {
        if (id != null) {
            imageIDs.add(id);
        }
    }

    /**
     * A calculator with the parameters of the session and the variables it resolves.
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator calculator = Calculator.createCalculator();
        // The parameters are pushed before the session's own variables.
        calculator.pushNameSpace(ParameterMapNameSpace.create(getParameterMap4Execute()));
        calculator.pushNameSpace(new SessionNameSpace());
        calculator.setAttribute(TableDataSource.KEY, getTableDataSource());
        return calculator;
    }

    /**
     * @param sessionID the id of a session
     * @return the name space of the variables of that session: its parameters, then what it
     * resolves itself; empty once the session is closed
     */
    public static NameSpace asNameSpace(final String sessionID) {
        return new AbstractNameSpace() {
            public Object getVariable(Object var, CalculatorProvider provider) {
                // The session is looked up on each read, which renews its time out. Once the
                // session is closed, every variable is null.
                SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
                if (infor == null) {
                    return null;
                }
                // Parameters come before resolveVariable, and non-String variables go straight to
                // resolveVariable.
                if (var instanceof String) {
                    Object value = infor.getParameterValue((String) var);
                    if (value != null) {
                        return value;
                    }
                }
                return infor.resolveVariable(var, provider);
            }
        };
    }

    /**
     * Resolves a variable the parameters do not hold; none by default.
     */
    protected Object resolveVariable(Object variable, CalculatorProvider calculator) {
        return null;
    }

    /**
     * Takes the parameters of the request into the session.
     */
    public abstract void applySessionIDInforParameters(HttpServletRequest req);

    /**
     * @return the data source of the template
     */
    public abstract TableDataSource getTableDataSource();

    /**
     * @return the template file of the session
     */
    public abstract IOFile getForm();

    /**
     * @param isTemplate true for the template read again, false for the one shown
     * @return the file of the session
     */
    public IOFile getIOFile(boolean isTemplate) {
        return getForm();
    }

    /**
     * @return the mark of the template stored under provider
     */
    public abstract IOFileAttrMark getIOFileAttrMark(String provider);

    /**
     * @return the value of the named cell of the template
     */
    public Object initCellElementValue(HttpServletRequest req, String cellName) {
        return null;
    }

    /**
     * Forgets the cached data of the data sets.
     */
    public void clearDataModelCaches() {
        List<DataModel> models = new ArrayList<DataModel>();
        // Models are gathered under the lock but released outside it, so a slow release does not
        // hold up putDataModelToCache.
        synchronized (dataModelCache) {
            for (List<DataModel> list : dataModelCache.values()) {
                models.addAll(list);
            }
            dataModelCache.clear();
        }
        for (DataModel model : models) {
            try {
                // One failing release is logged, and the other models are still released.
                model.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Keeps a data model the pages of the session use, until the caches are cleared.
     *
     * @param key   the name the model is kept under
     * @param model the data model
     */
    public void putDataModelToCache(String key, DataModel model) {
        if (model == null) {
            return;
        }
        synchronized (dataModelCache) {
            List<DataModel> list = dataModelCache.get(key);
            if (list == null) {
                list = new ArrayList<DataModel>();
                dataModelCache.put(key, list);
            }
            // A model already kept under the key, by equals, is not added again.
            if (!list.contains(model)) {
                list.add(model);
            }
        }
    }

    /**
     * Forgets the pages computed for the screen, with their images and charts.
     */
    public void clearPageSet() {
        clearAttachmentsAndChartMap();
    }

    /**
     * Forgets the images and the charts the pages of the session showed.
     */
    public void clearAttachmentsAndChartMap() {
        imageIDs.clear();
        ImageDataUrlCacheManager.getInstance().clearImageUrlMapBySessionID(sessionID);
        // Charts are cleared only for a session that has an id.
        if (sessionID != null) {
            ChartWebSource.clear(sessionID);
        }
    }

    /**
     * Sets the status; the end of an execution (EXECUTING, then COMPLETE) of a template session
     * goes into the execution log, with the parameters, the time it took and the memory of the
     * result.
     */
    public void setStatus(ReportStatus status) {
        // EXECUTING starts the timer and declares the start. A log entry is written only for
        // COMPLETE right after EXECUTING, and only when there is a bookPath.
        if (status == ReportStatus.EXECUTING) {
            executeStart = System.currentTimeMillis();
            FRLogManager.declareExecuteStart(bookPath, FRLogger.createParamString(parameterMap4Execute), DeclareRecordType.EXECUTE_TYPE_PAGE);
        } else if (this.status == ReportStatus.EXECUTING && status == ReportStatus.COMPLETE && bookPath != null) {
            // Memory is measured only for a ReportSessionIDInfor; any other session records 0.
            LogUtils.recordExecuteInfo(bookPath, DeclareRecordType.EXECUTE_TYPE_PAGE, new ExecuteInfo(
                    FRLogger.createParamString(parameterMap4Execute), System.currentTimeMillis() - executeStart,
                    FRLogManager.getDeclareSQLContent(), this instanceof ReportSessionIDInfor
                    ? LogUtils.calResultWorkBookMemory(((ReportSessionIDInfor) this).getWorkBook2Show()) : 0));
        }
        // Saved last, so the branch above compares against the previous status.
        this.status = status;
    }

    public void setPerformanceInfo(Object performanceInfo) {
        this.performanceInfo = performanceInfo;
    }

    /**
     * Forgets the pages computed for the print preview.
     */
    public void clearPrintPreviewPageSet() {
        // a plain session computes no print preview pages
    }

    /**
     * Forgets the performance records of the session.
     */
    public void clearPerformanceInfo() {
        setPerformanceInfo(null);
    }

    /**
     * Frees what the session holds; called when it is closed.
     */
    public void release() {
        // Order matters: the attributes and image ids go first, then the data models are released,
        // then the cached images and charts of the id are cleared.
        attributes.clear();
        imageIDs.clear();
        clearDataModelCaches();
        clearAttachmentsAndChartMap();
    }

    /**
     * The variables that only the session knows.
     */
    private class SessionNameSpace extends AbstractNameSpace {
        public Object getVariable(Object var, CalculatorProvider provider) {
            // Only resolveVariable is asked here; the parameters are reached through their own
            // name space.
            return resolveVariable(var, provider);
        }
    }
}
