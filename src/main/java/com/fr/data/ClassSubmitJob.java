package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A submit job given by the name of its class: the class (a SubmitJob with a public no-argument
 * constructor) is instantiated and run at each submit.
 */
public class ClassSubmitJob implements SubmitJob {
    private String className;

    public ClassSubmitJob() {
    }

    public ClassSubmitJob(String className) {
        this.className = className;
    }

    public void doJob(Calculator calculator) throws Exception {
        if (className == null || className.trim().length() == 0) {
            return;
        }
        Class cls = Class.forName(className.trim(), false, Thread.currentThread().getContextClassLoader() == null
                ? ClassSubmitJob.class.getClassLoader() : Thread.currentThread().getContextClassLoader());
        ((SubmitJob) cls.asSubclass(SubmitJob.class).newInstance()).doJob(calculator);
    }

    /**
     * The job class is the className attribute; an element read as this class itself (its class
     * attribute naming ClassSubmitJob) carries it there, an older ClassSubmitJob element in its
     * class attribute.
     */
    public void readXML(XMLableReader reader) {
        String name = reader.getAttrAsString("className", null);
        if (name == null && !ClassSubmitJob.class.getName().equals(reader.getAttrAsString("class", null))) {
            name = reader.getAttrAsString("class", null);
        }
        if (name != null) {
            this.className = name;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (className != null) {
            writer.attr("className", className);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
