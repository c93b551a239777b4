package com.fr.report.cell.painter;

/**
 * A sub-line of a bias line: its text and the index of the span it is drawn in.
 */
class BiasLineElement {

    private final String text;
    private final int spanIndex;

    BiasLineElement(String text, int spanIndex) {
        this.text = text;
        this.spanIndex = spanIndex;
    }

    public String getText() {
        return text;
    }

    public int getSpanIndex() {
        return spanIndex;
    }
}
