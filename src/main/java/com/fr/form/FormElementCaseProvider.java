package com.fr.form;

import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLable;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

/**
 * A report block (element case) placed in a form. Its results are cached in the session under
 * its name.
 */
public interface FormElementCaseProvider extends XMLable {

    /**
     * The name the results are kept under: the name of the widget holding the case.
     */
    void setName(String name);

    /**
     * The session key of the results. Form.executeElementCases sets it to the widget name before
     * executeAll.
     */
    String getName();

    /**
     * The form whose table data the case computes with.
     */
    void setTabledataSource(TableDataSource datasource);

    /**
     * Computes this case and the cases it depends on, unless the session already holds its
     * result.
     */
    void executeAll(WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameterMap);

    /**
     * Computes only the named cases, unless the session already holds this one's result.
     */
    void executeGivenElements(String[] elements, WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameterMap);

    /**
     * Names of the cases this one's formulas refer to, its own included.
     */
    String[] dependenceBlocks();

    /**
     * Expand direction of the cell at the location in the computed result; 0 when unknown.
     */
    int resolveExpandAttr(WidgetSessionIDInfor session, String location);

    /**
     * The values of the range in the computed result.
     */
    Object resolveVariable(WidgetSessionIDInfor session, ColumnRowRange range, CalculatorProvider cal);

    /**
     * Takes the parameters and the session, which generateCachedPageset does not.
     */
    PageSetProvider generateNewPageSet(Map<String, Object> parameterMap, WidgetSessionIDInfor sessionIDInfor);

    /**
     * Lays out a result already computed; no parameters are passed.
     */
    PageSetProvider generateCachedPageset(FormElementCaseResultProvider result);

    void export(OutputStream out, FormElementCaseResultProvider result, PageSetCreater pageSet,
                HttpServletRequest req, SessionIDInfor sessionIDInfor, DeclareRecordType recordType);

    void toJsonTag(int page, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter out, String tagID, PageSetProvider pageSet);

    /**
     * Unlike toJsonTag, this may throw.
     */
    void toHtmlTag(int page, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter out, String id, PageSetProvider pageSet) throws Exception;
}
