package com.fr.stable.xml;

/**
 * An object that can be both read from and written to XML.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {
}
