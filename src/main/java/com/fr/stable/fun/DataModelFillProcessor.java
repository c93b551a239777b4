package com.fr.stable.fun;

/**
 * Marks a plugin that fills the data models itself.
 */
public interface DataModelFillProcessor {

}
