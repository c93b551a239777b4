package com.fr.module;

import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

/**
 * A module of the server: started once through ModuleContext, it gives the services and the
 * weblet creators that the servlet answers with, and the resources the web client loads.
 */
public abstract class BaseModule {

    /**
     * Set by start and cleared by stop; nothing in BaseModule reads it.
     */
    private boolean started = false;

    /**
     * Starts the module. Subclasses call super.start() first.
     */
    public void start() {
        started = true;
    }

    /**
     * Stops the module.
     */
    public void stop() {
        started = false;
    }

    /**
     * @return the services the module registers, none by default
     */
    public Service[] service4Register() {
        // Each default returns a new empty array, never null, so callers can loop over the result
        // without a null check.
        return new Service[0];
    }

    /**
     * @return the weblet creators the module registers, none by default
     */
    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[0];
    }

    /**
     * @return the javascript files the web client loads, none by default
     */
    public String[] getFiles4WebClient() {
        return new String[0];
    }

    /**
     * @return the css files the web client loads, none by default
     */
    public String[] getCssFiles4WebClient() {
        return new String[0];
    }

    /**
     * @return the javascript files of the web unit tests, none by default
     */
    public String[] getFiles4WebUnitTest() {
        return new String[0];
    }

    /**
     * @return the base names of the locale properties of the module, none by default
     */
    public String[] getLocaleFile() {
        return new String[0];
    }

    /**
     * @return the display name of the module
     */
    public String getInterNationalName() {
        // Defaults to the simple class name. A subclass named ChartModule gives ChartModule, and
        // an anonymous subclass gives an empty string.
        return getClass().getSimpleName();
    }
}
