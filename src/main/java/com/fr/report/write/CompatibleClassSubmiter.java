package com.fr.report.write;

import com.fr.data.ClassSubmitJob;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the old class submitter: the name of a SubmitJob class, kept as a class submit job.
 */
public class CompatibleClassSubmiter extends WClassSubmiter {

    /**
     * Kept for reading templates that still carry the old submitter.
     */
    public CompatibleClassSubmiter() {
    }

    /**
     * The tags are matched case-sensitively. The class name is taken from the first of these that
     * is present: the className attribute, then the class attribute, then the element text.
     */
    public void readXML(XMLableReader reader) {
        // This runs first, so a job set below for these tags replaces any job the parent set while
        // reading this node.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("ClassAttr".equals(tag) || "Class".equals(tag) || "ClassName".equals(tag)) {
                String className = reader.getAttrAsString("className", null);
                if (className == null) {
                    className = reader.getAttrAsString("class", null);
                }
                if (className == null) {
                    className = reader.getElementValue();
                }
                if (className != null) {
                    // The name is trimmed, so element text " Foo " gives the class "Foo".
                    setSubmitJob(new ClassSubmitJob(className.trim()));
                }
            }
        }
    }
}
