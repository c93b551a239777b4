package com.fr.license.function;

import com.fr.regist.FRCoreContext;

/**
 * Functions that need a licence
 */
public enum VT4FR {

    Form,
    MultiExcelImport,
    PrintExport,
    MobileShow,
    InteractiveChart,
    DataAnalysis,
    Poly,
    OnlineWrite,
    AdvancedFormula,
    ParameterInterface;

    /**
     * Whether the current licence supports the function
     */
    public boolean support() {
        // Asks the current licence on every call; the constant keeps no answer.
        return FRCoreContext.currentLicense().support(this);
    }
}
