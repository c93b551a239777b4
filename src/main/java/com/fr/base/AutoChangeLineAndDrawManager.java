package com.fr.base;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.AutoChangeLineAndDrawProcess;

/**
 * Finds the plugin that measures and paints wrapped html text, if one is installed.
 */
public class AutoChangeLineAndDrawManager {

    private AutoChangeLineAndDrawManager() {
    }

    /**
     * @return the installed process, or null when none is installed
     */
    public static AutoChangeLineAndDrawProcess getProcess() {
        // The cast assumes whatever is registered under MARK_STRING implements
        // AutoChangeLineAndDrawProcess; a null passes through the cast unchanged.
        return (AutoChangeLineAndDrawProcess) ExtraClassManager.getInstance().getSingle(AutoChangeLineAndDrawProcess.MARK_STRING);
    }
}
