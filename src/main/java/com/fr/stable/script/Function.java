package com.fr.stable.script;

import com.fr.script.Calculator;

/**
 * A formula function: run computes it from its evaluated arguments.
 */
public interface Function {

    /**
     * The kind of a function.
     */
    final class Type {
        private String name;

        /**
         * Only the constants below exist, so kinds can be compared by identity.
         */
        private Type(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    Type MATH = new Type("MATH");
    Type TEXT = new Type("TEXT");
    Type DATETIME = new Type("DATETIME");
    Type ARRAY = new Type("ARRAY");
    Type REPORT = new Type("REPORT");
    Type OTHER = new Type("OTHER");
    Type DELETE = new Type("DELETE");

    Object run(Object[] args);

    Type getType();

    void setCalculator(Calculator calculator);

    Calculator getCalculator();

    String getCN();

    String getEN();
}
