package com.fr.stable.plugin;

import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.FunctionProcessor;

import java.util.Set;

/**
 * Registry of the objects given by plugins
 */
public interface ExtraClassManagerProvider {

    /**
     * Fixed tag naming this registry; anything stored or looked up under it depends on the exact
     * text.
     */
    String XML_TAG = "ExtraClassManager";

    /**
     * The object of a single mark, null when none
     */
    Object getSingle(String mark);

    /**
     * The object of a single mark; an instance of the default class when no plugin gives one
     */
    Object getSingle(String mark, Class defaultClass);

    /**
     * The objects of an array mark, empty when none
     */
    <T> Set<T> getArray(String mark);

    /**
     * The function use recorder, null when none
     */
    FunctionProcessor getFunctionProcessor();

    /**
     * The config files of the plugins
     */
    XMLFileManagerProvider[] getXmlFileManagers();

    /**
     * The remote design command a plugin gives, null when none
     */
    Object getActionCMD(String mark, String action, Class type);
}
