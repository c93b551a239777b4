package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The cell element of templates.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement {

    private CellExpandAttr cellExpandAttr;
    private HighlightGroup highlightGroup;
    private Present present;
    private Widget widget;
    private CellInsertPolicyAttr cellInsertPolicyAttr;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        this.cellExpandAttr = cellExpandAttr;
    }

    public HighlightGroup getHighlightGroup() {
        return highlightGroup;
    }

    public Present getPresent() {
        return present;
    }

    public Widget getWidget() {
        return widget;
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return cellInsertPolicyAttr;
    }

    public void readXML(XMLableReader reader) {
        // The common part is read by the super class first; child tags that no branch below
        // matches leave every field unchanged.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (CellExpandAttr.XML_TAG.equals(tagName)) {
                cellExpandAttr = new CellExpandAttr();
                reader.readXMLObject(cellExpandAttr);
            } else if (HighlightGroup.XML_TAG.equals(tagName)) {
                highlightGroup = new HighlightGroup();
                reader.readXMLObject(highlightGroup);
            } else if ("Present".equals(tagName)) {
                // A Present or Widget node holding another kind of object is dropped, and the
                // field keeps its earlier value.
                XMLable x = GeneralXMLTools.readXMLable(reader);
                if (x instanceof Present) {
                    present = (Present) x;
                }
            } else if ("Widget".equals(tagName)) {
                XMLable x = GeneralXMLTools.readXMLable(reader);
                if (x instanceof Widget) {
                    widget = (Widget) x;
                }
            } else if (CellInsertPolicyAttr.XML_TAG.equals(tagName)) {
                cellInsertPolicyAttr = new CellInsertPolicyAttr();
                reader.readXMLObject(cellInsertPolicyAttr);
            }
        }
    }

    protected void writeContentXML(XMLPrintWriter writer) {
        if (cellExpandAttr != null) {
            cellExpandAttr.writeXML(writer);
        }
        if (highlightGroup != null) {
            highlightGroup.writeXML(writer);
        }
        // The "Present" and "Widget" tag names must equal the ones readXML matches, or the objects
        // are not read back.
        GeneralXMLTools.writeXMLable(writer, present, "Present");
        // Only a widget that is XMLable is written, so any other widget is lost on a save and
        // load.
        if (widget instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) widget, "Widget");
        }
        if (cellInsertPolicyAttr != null) {
            cellInsertPolicyAttr.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields by reference, so each attribute is cloned as well; otherwise
        // edits to the copy would reach the original.
        DefaultTemplateCellElement cloned = (DefaultTemplateCellElement) super.clone();
        if (cellExpandAttr != null) {
            cloned.cellExpandAttr = (CellExpandAttr) cellExpandAttr.clone();
        }
        if (highlightGroup != null) {
            cloned.highlightGroup = (HighlightGroup) highlightGroup.clone();
        }
        if (present != null) {
            cloned.present = (Present) present.clone();
        }
        if (widget != null) {
            cloned.widget = (Widget) widget.clone();
        }
        if (cellInsertPolicyAttr != null) {
            cloned.cellInsertPolicyAttr = (CellInsertPolicyAttr) cellInsertPolicyAttr.clone();
        }
        return cloned;
    }
}
