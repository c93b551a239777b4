package com.fr.report.write;

import com.fr.data.Verifier;

/**
 * The built-in verifier: its rules are formulas the write engine checks for every result cell
 * they refer to.
 */
public class ValueVerifier extends Verifier {

    public ValueVerifier() {
    }

    /**
     * Always true: every ValueVerifier counts as built-in.
     */
    public boolean isBuiltInVerify() {
        return true;
    }
}
