package com.fr.write.web.excel;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.web.core.action.ProcessPercent;

/**
 * One run of an Excel submit task: the write book the Excel data was read into, its template,
 * the progress and the state of the run.
 */
public class SubmitProcess {
    /** Running a step (reading, verifying or submitting). */
    public static final int STATE_DEALING = 0;
    /** The Excel data is read into the book, to be verified. */
    public static final int STATE_READ = 1;
    /** Verified, to be submitted. */
    public static final int STATE_VERIFIED = 2;
    /** A step failed. */
    public static final int STATE_ERROR = 3;
    /** Submitted. */
    public static final int STATE_SUBMITTED = 4;
    /** Registered, waiting for the Excel file. */
    public static final int STATE_WAITING = 5;

    /**
     * Indexed by the STATE_ constants, so they must stay 0 to 5 in this order. For example,
     * STATE_ERROR (3) gives "error".
     */
    private static final String[] STATE_NAMES = {"dealing", "read", "verified", "error", "submitted", "waiting"};

    private long taskId;
    private WriteWorkBook book;
    private TemplateWorkBook template;
    private ProcessPercent processPercent = new ProcessPercent();
    /**
     * A new process waits for its Excel file.
     */
    private int processState = STATE_WAITING;
    private String filePath;
    /**
     * dealTime starts at the time the process is made.
     */
    private long dealTime = System.currentTimeMillis();

    /**
     * The book and the template may be null here and set later through their setters.
     */
    public SubmitProcess(long taskId, WriteWorkBook book, TemplateWorkBook template) {
        this.taskId = taskId;
        this.book = book;
        this.template = template;
    }

    /**
     * taskId and processPercent are never reassigned, so their getters need no lock.
     */
    public long getTaskId() {
        return taskId;
    }

    public synchronized WriteWorkBook getBook() {
        return book;
    }

    public synchronized void setBook(WriteWorkBook book) {
        this.book = book;
    }

    public synchronized TemplateWorkBook getTemplate() {
        return template;
    }

    public synchronized void setTemplate(TemplateWorkBook template) {
        this.template = template;
    }

    /**
     * The object itself is returned, not a copy, so progress set on it shows in getPercent.
     */
    public ProcessPercent getProcessPercent() {
        return processPercent;
    }

    /**
     * The progress of the current step, from 0 to 100.
     */
    public int getPercent() {
        return processPercent.getPercent();
    }

    public synchronized int getProcessState() {
        return processState;
    }

    public synchronized void setProcessState(int processState) {
        this.processState = processState;
    }

    public synchronized String getProcessStateString() {
        // Any other value shows as its number; 7 gives "7".
        return processState >= 0 && processState < STATE_NAMES.length ? STATE_NAMES[processState] : String.valueOf(processState);
    }

    /**
     * The Excel file written with the cells that failed the verify, null when none was.
     */
    public synchronized String getFilePath() {
        return filePath;
    }

    public synchronized void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public synchronized void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }
}
