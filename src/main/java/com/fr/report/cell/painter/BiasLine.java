/*
 * Lays text out along a series of slanted line spans and paints it, with each sub-line on its own
 * span. initial measures the text with the style's font and breaks it into sub-lines that fit each
 * span's allowed width, preferring breaks at spaces. Each sub-line keeps its text, its measured
 * width and the index of its span, in parallel arrays. paintBiasLine draws each sub-line from its
 * span's start point, or centred between start and end. The wrapping fields are scratch state
 * shared by initCurrentList and processLongLine, and they are reset only at the start of
 * initCurrentList.
 */
package com.fr.report.cell.painter;

import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class BiasLine implements Cloneable, Serializable {

	/**
	 * 一个基准行中每一个子行的BiasSpan,按字符串的顺序进行排列
	 */
    private BiasLineSpan biasSpanInBiasLine[];

    /**
     * 每个文字在每一个子行中
     */
    private String textInLine[];

    /**
     * 第几子行
     */
    private BiasLineElement lineElement[];

    /**
     * 存放所有的子行的字符串
     */
    private ArrayList stringInLine = new ArrayList();

    /**
     * 存放文字的内容
     */
    private String text;


    /**
     * 存放每一子行的长度
     */
    private Float[] textWidthInLine;

    /**
     * 持有每一个子行的序号
     */
    private Integer[] textIndexes;

    private Style style;

    /**
     * 存放每一行允许的宽度
     */
    private double lineAllowedWidth;
    /**
     * index1 is where the current sub-line starts, and index2 the last space or break point seen.
     * tmpWidth is the width measured since index1.
     */
    private int index1, index2;
    private double tmpWidth;

    /**
     * Constructor|构造函数<br>
     */
    BiasLine(String st, Style style) {
        text = st;
        setStyle(style);
    }


    public void initial(BiasLineSpan[] linespan) {

        List tempTextIndexes = new ArrayList();
        List tempTextWidthInLine = new ArrayList();
        // A null style falls back to the default so font metrics can always be obtained.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        FontMetrics fm = GraphHelper.getFontMetrics(getStyle().getFRFont());

        // Layout is skipped when there are no spans or stringInLine already has a sub-line for
        // every span. The temporary lists then stay empty, and so do all the arrays built below.
        if (linespan.length != 0 && getStringInLine().size() < linespan.length) {
            this.initCurrentList(tempTextIndexes, tempTextWidthInLine, linespan, fm);
        }

        textIndexes = new Integer[tempTextIndexes.size()];
        textWidthInLine = new Float[tempTextWidthInLine.size()];
        for (int i = 0; i < tempTextIndexes.size(); i++) {
            textIndexes[i] = new Integer((Integer) tempTextIndexes.get(i));
        }
        for (int i = 0; i < tempTextWidthInLine.size(); i++) {
            textWidthInLine[i] = new Float((Float) tempTextWidthInLine.get(i));
        }
        // Each sub-line is paired with the span at its recorded index and with its text, giving
        // the parallel arrays that paintBiasLine walks.
        biasSpanInBiasLine = new BiasLineSpan[textIndexes.length];
        textInLine = new String[textIndexes.length];
        for (int i = 0; i < textIndexes.length; i++) {
            biasSpanInBiasLine[i] = linespan[textIndexes[i]];
            textInLine[i] = (String) getStringInLine().get(textIndexes[i]);
        }
    }

    /**
     * 形成每一子行
     */
    private void initCurrentList(List tempTextIndexes, List tempTextWidthInLine, BiasLineSpan[] linespan, FontMetrics fm) {
        int i;
        // The first unfilled span sets the width limit. After each break, the next span's width is
        // loaded.
        lineAllowedWidth = linespan[getStringInLine().size()].getLineWidth();
        index1 = 0;
        index2 = 0;
        tmpWidth = 0;
        for (i = 0; i < text.length(); i++) {
  
            if (getStringInLine().size() < linespan.length) {
                // A space is a possible break point. If it fits, its width is added. Otherwise the
                // text from index1 up to the space becomes a sub-line, and the space starts the
                // next one.
                if (text.charAt(i) == ' ') {
                    index2 = i;
                    if (tmpWidth + fm.charWidth(' ') <= lineAllowedWidth) {
                        tmpWidth = tmpWidth + fm.charWidth(' ');
                    } else {

                        // The sub-line's position in stringInLine is recorded before adding, so it
                        // is also the index of its span.
                        tempTextIndexes.add(new Integer(getStringInLine().size()));
                        getStringInLine().add(text.substring(index1, index2));

                        index1 = index2;
                        tempTextWidthInLine.add(new Float(tmpWidth));
                        tmpWidth = fm.charWidth(' ');
                        if (getStringInLine().size() < linespan.length) {
                            lineAllowedWidth = linespan[getStringInLine().size()].getLineWidth();
                        }
                    }
                } else if (tmpWidth + fm.charWidth(text.charAt(i)) <= lineAllowedWidth) {
                    tmpWidth = tmpWidth + fm.charWidth(text.charAt(i));
                } else {

                    this.processLongLine(tempTextIndexes, tempTextWidthInLine, linespan, fm, i);
                }
            }
            else {
                break;
            }


        }
        // Leftover text from index1 becomes the last sub-line only if a span remains, the loop ran
        // to the end without breaking, and the leftover's first character fits the span width.
        if (getStringInLine().size() < linespan.length && i >= text.length()) {
            if (index1 < text.length() && fm.charWidth(text.charAt(index1)) <= lineAllowedWidth) {
                tempTextIndexes.add(new Integer(stringInLine.size()));
                getStringInLine().add(text.substring(index1, text.length()));
                tempTextWidthInLine.add(new Float(tmpWidth));
            }
        }
    }

    /**
     * Handles a character that does not fit. For example, with spans 30 wide and every character
     * 10 wide, "ab cd" fills "ab " to 30 and then fails at c. The word "cd" is 20, which fits the
     * next span, so "ab " (width 30) becomes a sub-line and "cd" starts the next one.
     */
    private void processLongLine(List tempTextIndexes, List tempTextWidthInLine, BiasLineSpan[] linespan, FontMetrics fm, int i) {
        boolean lineSatisfy = true;
        for (int j = index1; j < index2; j++) {
            if (text.charAt(j) != ' ') {
                lineSatisfy = false;
                break;
            }
        }
        // The break is forced at i when the text from index1 up to the last space is all spaces or
        // empty, that is, no earlier word break is usable, or when no later span exists to wrap
        // onto.
        if (lineSatisfy || (getStringInLine().size() + 1 >= linespan.length)) {

            index2 = i;

            tempTextIndexes.add(new Integer(getStringInLine().size()));
            getStringInLine().add(text.substring(index1, index2));

            index1 = index2;
            tempTextWidthInLine.add(new Float(tmpWidth));
            tmpWidth = fm.charWidth(text.charAt(i));
            if (getStringInLine().size() < linespan.length) {
                lineAllowedWidth = linespan[getStringInLine().size()].getLineWidth();
            }

        } else {
            double holdWidth = fm.stringWidth(text.substring(index2 + 1, i));
            // The earlier check guarantees a span after the current one, so this index exists.
            double nextLineWidth = linespan[getStringInLine().size() + 1].getLineWidth();
            int k;
            // k ends at the next space or at the end of the text, marking the end of the word that
            // contains i.
            for (k = i; k < text.length(); k++) {
                if (text.charAt(k) == ' ') {
                    break;
                }
            }
            // If the whole word fits the next span, the break moves back to just after the last
            // space, so the word is not split. The word's width up to and including i is carried
            // over as tmpWidth.
            if (fm.stringWidth(text.substring(index2 + 1, k)) < nextLineWidth) {

                tempTextIndexes.add(new Integer(stringInLine.size()));
                getStringInLine().add(text.substring(index1, index2 + 1));
                tempTextWidthInLine.add(new Float(fm.stringWidth(text.substring(index1, index2 + 1))));
                index1 = index2 + 1;
                tmpWidth = fm.stringWidth(text.substring(index2 + 1, i + 1));
                lineAllowedWidth = linespan[getStringInLine().size()].getLineWidth();
            } else {

                // The word is too wide even for the next span, so it is split at i.
                index2 = i;

                tempTextIndexes.add(new Integer(stringInLine.size()));
                getStringInLine().add(text.substring(index1, index2));

                index1 = index2;
                tempTextWidthInLine.add(new Float(tmpWidth));
                tmpWidth = fm.charWidth(text.charAt(i));
                if (getStringInLine().size() < linespan.length) {
                    lineAllowedWidth = linespan[getStringInLine().size()].getLineWidth();
                }

            }
        }
    }

    public void paintBiasLine(Graphics2D g2D, boolean stringInCenter, int lineheight) {
        // Drawing happens on a copy of the graphics, so font and paint changes do not reach the
        // caller's context.
        Graphics2D g2d = (Graphics2D) g2D.create();
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        FRFont ftFont = style.getFRFont();
        if (!ComparatorUtils.equals(ftFont, g2d.getFont())) {
            g2d.setFont(ftFont);
        }
        Color color = ftFont.getForeground();
        if (!ComparatorUtils.equals(color, g2d.getPaint())) {
            g2d.setPaint(color);
        }
        g2d.setBackground(Color.black);
        FontMetrics fm = GraphHelper.getFontMetrics(ftFont);
        fm.getLeading();
        // drawString takes the baseline, so the ascent is added to put the top of the text at the
        // span's start Y.
        int ascent = fm.getAscent();
        fm.getHeight();
        for (int i = 0; i < textInLine.length; i++) {
            // Centred text starts half the leftover width in from the start X. For example, start
            // 10, end 110 and width 40 give x = (10 + 110 − 40) / 2 = 40.
            if (stringInCenter) {
                g2d.drawString(
                        textInLine[i],
                        (((float) biasSpanInBiasLine[i].getStartPoint().getX()
                                + (float) biasSpanInBiasLine[i].getEndPoint().getX()
                                - textWidthInLine[i].floatValue()) / 2),
                        (float) biasSpanInBiasLine[i].getStartPoint().getY() + ascent);
            } else {
                g2d.drawString(
                        textInLine[i],
                        (float) biasSpanInBiasLine[i].getStartPoint().getX(),
                        (float) biasSpanInBiasLine[i].getStartPoint().getY() + ascent);
            }
        }
    }

    /**
     * Getter methods for the parameters.
     */
    public BiasLineElement[] getLineElement() {
        return lineElement;
    }

    /**
     * Setter methods for the parameters.
     */
    public void setLineElement(BiasLineElement[] l) {
        lineElement = l;
    }

    /**
     * Getter methods for the parameters.
     */
    public String getText() {
        return text;
    }

    /**
     * Setter methods for the parameters.
     */
    public void setText(String s) {
        text = s;
    }

    /**
     * Getter methods for the parameters.
     */
    public ArrayList getStringInLine() {
        return stringInLine;
    }

    /**
     * Setter methods for the parameters.
     */
    public void setStringInLine(ArrayList s) {
        stringInLine = s;
    }

    /**
     * Getter methods for the parameters.
     */
    public Float[] getTextWidthInLine() {
        return textWidthInLine;
    }

    /**
     * Setter methods for the parameters.
     */
    public void setTextWidthInLine(Float[] f) {
        textWidthInLine = f;
    }

    /**
     * Getter methods for the parameters.
     */
    public Integer[] getTextIndexes() {
        return textIndexes;
    }

    /**
     * Setter methods for the parameters.
     */
    public void setTextIndexes(Integer[] i) {
        textIndexes = i;
    }

    /**
     * Getter methods for the parameters.
     */
    public Style getStyle() {
        return style;
    }

    /**
     * Setter methods for the parameters.
     */
    public void setStyle(Style style) {
        this.style = style;
    }


	public Object clone() throws CloneNotSupportedException {
	        // Object.clone copies only references, so the arrays, the list and the style are
	        // shared with the original.
	        BiasLine biasLine = (BiasLine)super.clone();
	        return biasLine;
	    }


}
