package com.fr.stable.core;

/**
 * Visits the nodes (cells, widgets) whose JSON configuration is being built; passed along to
 * the builders.
 */
public interface NodeVisitor {
}
