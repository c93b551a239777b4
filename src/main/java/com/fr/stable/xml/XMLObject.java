package com.fr.stable.xml;

/**
 * A reader callback that carries one object for the reading code.
 */
public abstract class XMLObject implements XMLReadable {

    private Object object;

    /**
     * The object is set once here; the class offers no way to replace it.
     */
    public XMLObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
