/*
 * Holds one cached report run: a generated id, a ReportEntry that supplies the template path,
 * parameters passed to the MatchMapContainer parent, and a weak reference to the last
 * ResultWorkBook. getResultWorkBook returns the held book while the garbage collector has not
 * reclaimed it, recording the hit as a cache access. Otherwise it executes the template again with
 * the stored parameters and resets createTime. The whole lookup runs under the instance lock, so
 * concurrent callers share one reference.
 */
package com.fr.web.cache;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.performance.PerformanceManager;
import com.fr.stable.ActorFactory;
import com.fr.web.core.MatchMapContainer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

public class ReportCache extends MatchMapContainer implements Serializable{
	private String id;
	/**
	 * Stays -1 until the template is first executed, then holds the time of the latest execution.
	 */
	private long createTime = -1;
	private ReportEntry reportEntry;
	/**
	 * Transient, so after deserialization this is null and the next request executes the template
	 * again.
	 */
	private transient WeakReference<ResultWorkBook> reference;
	
	public ReportCache(){
		super();
	}
	
	public ReportCache(ReportEntry reportEntry, Map program_parameters){
		super(program_parameters);
		this.reportEntry = reportEntry;
		this.id = ReportCacheIdGenerator.getId();
	}
	
	public long createTime(){
		return createTime;
	}
	
	/**
	 * 下次请求的ResultWorkBook是同一个
	 * @param tplBook  模板
	 * @return ResultWorkBook
	 */
	public ResultWorkBook getResultWorkBook(TemplateWorkBook tplBook) {
		synchronized (this) {
			ResultWorkBook book = null;
			if (reference != null) {
				book = reference.get();
				if (book == null) {
					// The referent was reclaimed, so the book is rebuilt exactly as on a first
					// call.
					reference = new WeakReference(book = LogUtils.executeAndLogRecord(tplBook, reportEntry.getBookPath(), paraMap, ActorFactory.getActor("page")));
					createTime = System.currentTimeMillis();
					return book;
				} else {
					String dataInfo = FRLogger.createParamString(paraMap);
					String sqlInfo = FRLogManager.getDeclareSQLContent();
					ExecuteInfo exeInfo = new ExecuteInfo(dataInfo, sqlInfo);
					PerformanceManager.getRecorder().recordReportFromCache();
					LogUtils.recordAccessNoExecuteInfo(reportEntry.getBookPath(), DeclareRecordType.EXECUTE_TYPE_PAGE, exeInfo);
					return book;
				}
			} else {
				reference = new WeakReference(book = LogUtils.executeAndLogRecord(tplBook, reportEntry.getBookPath(), paraMap, ActorFactory.getActor("page")));
				createTime = System.currentTimeMillis();
				return book;
			}
		}
	}
	
	public String getId(){
		return id;
	}
}
