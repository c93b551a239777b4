package com.fr.stable;

import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;

/**
 * The report functions that are recorded when they are used.
 */
public interface ReportFunctionProcessor extends FunctionProcessor {

    /**
     * Fields of an interface are public, static and final; each processor is made once.
     */
    FunctionProcessor OFFLINE_WRITE = new Processor("com.fr.report.offline.write", "FR-Engine_Offline_Write");
    FunctionProcessor FLASH = new Processor("com.fr.report.print.flash", "FR-Engine_Flash_Print");
    FunctionProcessor REMOTE_DESIGN = new Processor("com.fr.report.remote.design", "FR-Engine_Remote_Design");
    FunctionProcessor WRITE_SUBMIT = new Processor("com.fr.report.write.submit", "FR-Engine_Write_Submit");
    FunctionProcessor WRITE_SUBMIT_FAILED_REMINDER = new Processor("com.fr.report.write.submit.failed.reminder", "FR-Engine_Write_Submit_Failed_Reminder");

    /**
     * A report function, its id made from its name.
     */
    final class Processor extends AbstractFunctionProcessor {
        private final String name;
        private final String localeKey;

        /**
         * Package-private, so only this package makes processors.
         */
        Processor(String name, String localeKey) {
            this.name = name;
            this.localeKey = localeKey;
        }

        /**
         * Worked out from the name on each call, so processors of the same name share an id.
         */
        public int getId() {
            return FunctionHelper.generateFunctionID(name);
        }

        public String getLocaleKey() {
            return localeKey;
        }
    }
}
