package com.fr.data;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;

import java.util.Map;

/**
 * The result of one verify rule: its status, its message and the cells it concerns.
 */
public class VerifyResult {
    private FormulaProvider formula;
    private String message;
    /**
     * A new result counts as SUCCESS until its type is set.
     */
    private Verifier.Status type = Verifier.Status.SUCCESS;
    private String[] columnRows;
    private Map sheetColumnRowMap;

    public VerifyResult(FormulaProvider formula, String message) {
        this.formula = formula;
        this.message = message;
    }

    public FormulaProvider getFormula() {
        return formula;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Verifier.Status getType() {
        return type;
    }

    public void setType(Verifier.Status type) {
        this.type = type;
    }

    /**
     * The names (A1...) of the cells of the current sheet that the rule concerns.
     */
    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }

    /**
     * Sheet index (Integer) to the set of ColumnRows of that sheet that the rule concerns.
     */
    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }

    public void setSheetColumnRowMap(Map sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    /**
     * The text to show for the status: the message, or the formula when there is none.
     */
    public String toMessage(Verifier.Status status) {
        String text = message;
        if (text == null || text.length() == 0) {
            text = formula == null ? "" : formula.getContent();
        }
        // Only WARNING gets a prefix: message "Check total" gives "[WARNING] Check total" for
        // WARNING and "Check total" for ERROR. With no message and no formula the text is "".
        return status == Verifier.Status.WARNING ? "[" + status + "] " + text : text;
    }

    /**
     * Adds the result to jo: status, message and report index.
     */
    public void mixJSONObject(JSONObject jo, Verifier.Status status, int reportIndex) throws JSONException {
        // The status written is the one passed in, not this result's own type.
        jo.put("status", status.toString());
        jo.put("message", toMessage(status));
        jo.put("reportIndex", reportIndex);
    }
}
