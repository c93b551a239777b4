package com.fr.main.parameter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.Background;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The parameter panel of a template: its form (parameter UI), where and how it is shown.
 */
public class ReportParameterAttr implements XMLable {

    public static final String XML_TAG = "ReportParameterAttr";

    private ParameterUI parameterUI;
    private boolean showWindow = true;
    private boolean delayPlaying = true;
    private int windowPosition = 1;
    private int align = 0;
    private String parameterWindowTitle = "";
    private Background background;
    private boolean useParamsTemplate = true;

    public ReportParameterAttr() {
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    /**
     * Whether the report waits for the parameters to be submitted before it is shown.
     */
    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    /**
     * 0 for a floating window, 1 for a panel above the report.
     */
    public int getWindowPosition() {
        return windowPosition;
    }

    public int getAlign() {
        return align;
    }

    public String getParameterWindowTitle() {
        return parameterWindowTitle;
    }

    public Background getBackground() {
        return background;
    }

    public boolean isUseParamsTemplate() {
        return useParamsTemplate;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                // Each absent attribute falls back to its field default, not to the current value.
                // For example, a missing delayPlaying gives true even if it was false.
                showWindow = reader.getAttrAsBoolean("showWindow", true);
                delayPlaying = reader.getAttrAsBoolean("delayPlaying", true);
                windowPosition = reader.getAttrAsInt("windowPosition", 1);
                align = reader.getAttrAsInt("align", 0);
                useParamsTemplate = reader.getAttrAsBoolean("useParamsTemplate", true);
            } else if ("PWTitle".equals(tagName)) {
                String title = reader.getElementValue();
                // An empty PWTitle element gives "", never null.
                parameterWindowTitle = title == null ? "" : title;
            } else if ("Background".equals(tagName)) {
                background = BaseXMLUtils.readBackground(reader);
            } else if ("ParameterUI".equals(tagName)) {
                readParameterUI(reader);
            }
        }
    }

    private void readParameterUI(XMLableReader reader) {
        try {
            // The class attribute names the UI. It is read only if XMLReadable and kept only if it
            // is a ParameterUI; on failure the error is logged and the previous parameterUI stays.
            Object ui = reader.getAttrAsClass().newInstance();
            if (ui instanceof XMLReadable) {
                reader.readXMLObject((XMLReadable) ui);
            }
            if (ui instanceof ParameterUI) {
                parameterUI = (ParameterUI) ui;
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attributes")
                .attr("showWindow", showWindow)
                .attr("delayPlaying", delayPlaying)
                .attr("windowPosition", windowPosition)
                .attr("align", align)
                .attr("useParamsTemplate", useParamsTemplate)
                .end();
        // The title is always written, even when empty.
        writer.startTAG("PWTitle").textNode(parameterWindowTitle == null ? "" : parameterWindowTitle).end();
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        // A ParameterUI that is not an XMLWriter is not written, so it is absent after reading
        // back.
        if (parameterUI instanceof XMLWriter) {
            writer.startTAG("ParameterUI").classAttr(parameterUI.getClass());
            ((XMLWriter) parameterUI).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy shares parameterUI and background with this object.
        return super.clone();
    }
}
