package com.fr.web.core;

/**
 * The html writer of the tree reports, whose rows can be expanded and collapsed: a subclass
 * removes the rows of the collapsed nodes in {@link #afterClipFinished}.
 */
public class TreeHTMLWriter extends HTMLWriter {
}
