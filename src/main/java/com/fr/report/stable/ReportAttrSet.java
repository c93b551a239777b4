package com.fr.report.stable;

import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The report attributes of an element case that is not a sheet of a book (a form element case):
 * its page settings.
 */
public class ReportAttrSet implements XMLable {

    public static final String XML_TAG = "ReportAttrSet";

    private ReportSettingsProvider reportSettings;

    public ReportAttrSet() {
    }

    /**
     * The page settings; the default ones when none is set.
     */
    public ReportSettingsProvider getReportSettings() {
        return reportSettings == null ? ReportSettings.DEFAULTSETTINGS : reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public void readXML(XMLableReader reader) {
        // Only a ReportSettings child is read. Any other child is skipped.
        if (reader.isChildNode() && ReportSettings.XML_TAG.equals(reader.getTagName())) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            reportSettings = settings;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Settings of any other provider type are not written, so they do not survive a write and
        // read.
        if (reportSettings instanceof ReportSettings) {
            ((ReportSettings) reportSettings).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportAttrSet cloned = (ReportAttrSet) super.clone();
        // Only ReportSettings is deep-copied. A provider of another type stays shared between the
        // copy and the original.
        if (reportSettings instanceof ReportSettings) {
            cloned.reportSettings = (ReportSettingsProvider) ((ReportSettings) reportSettings).clone();
        }
        return cloned;
    }
}
