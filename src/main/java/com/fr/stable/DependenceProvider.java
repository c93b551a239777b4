package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * Something that depends on cells or parameters, and names them.
 */
public interface DependenceProvider {

    /**
     * The names (cells, parameters) this object depends on.
     */
    String[] dependence(CalculatorProvider calculator);
}
