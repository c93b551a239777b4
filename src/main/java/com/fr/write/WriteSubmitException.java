package com.fr.write;

/**
 * A submit that failed: tells whether a built-in submitter failed and in which report.
 */
public class WriteSubmitException extends WriteException {

    private boolean builtinFail = false;
    /**
     * -1 until set: the failing report is not known.
     */
    private int reportIndex = -1;

    public WriteSubmitException(String message, Throwable cause) {
        super(message, cause);
    }

    public boolean isBuiltinFail() {
        return builtinFail;
    }

    /**
     * Marks whether the failing submitter was a built-in one; returns this for chaining.
     */
    public WriteSubmitException setBuiltinFail(boolean builtinFail) {
        this.builtinFail = builtinFail;
        return this;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    /**
     * Sets both marks at once and returns this, so the exception can be built and thrown in one
     * expression.
     */
    public WriteSubmitException setBuiltinFailAndIndex(boolean builtinFail, int reportIndex) {
        this.builtinFail = builtinFail;
        this.reportIndex = reportIndex;
        return this;
    }
}
