package com.fr.web.reportlet;

import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;

/**
 * A template path gives a TemplateReportlet of the template, a class name gives an instance of
 * that Reportlet class.
 */
public class NormalReportletGenerator implements ReportletGenerator {

    private static final NormalReportletGenerator INSTANCE = new NormalReportletGenerator();

    private NormalReportletGenerator() {
    }

    public static NormalReportletGenerator getInstance() {
        return INSTANCE;
    }

    public Reportlet generate(String reportletName) throws Exception {
        // A null or blank name is refused. Any other name is trimmed before use.
        if (reportletName == null || reportletName.trim().length() == 0) {
            throw new WebletException("No reportlet given.");
        }
        String name = reportletName.trim();
        if (isTemplatePath(name)) {
            return new TemplateReportlet(name);
        }
        Class<?> cls;
        try {
            // not initialized before it is known to be a Reportlet
            cls = Class.forName(name, false, NormalReportletGenerator.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new WebletException("Reportlet " + name + " not found.", e);
        }
        // Checked before newInstance, so a class that is not a Reportlet is never instantiated.
        if (!Reportlet.class.isAssignableFrom(cls)) {
            throw new WebletException(name + " is not a Reportlet.");
        }
        // The class needs a public no-argument constructor. Failures of newInstance reach the
        // caller.
        return (Reportlet) cls.newInstance();
    }

    private boolean isTemplatePath(String name) {
        // A name ending in .cpt, in any case, or holding a '/' is a template: "demo/a" and "a.CPT"
        // are templates, "a.b.MyReportlet" is a class name.
        return name.toLowerCase().endsWith(".cpt") || name.indexOf('/') >= 0;
    }
}
