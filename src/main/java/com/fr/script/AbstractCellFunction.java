package com.fr.script;

/**
 * A function that takes a whole cell range (an FArray) as one argument instead of its
 * elements.
 */
public abstract class AbstractCellFunction extends AbstractFunction {
}
