package com.fr.stable.bridge.container;

/**
 * A named web resource (like "finereport.js") made of the files that filePaths gives.
 */
public abstract class ResourceRegister {

    private final String name;

    public ResourceRegister(String name) {
        // Fixed at construction; resources are registered and replaced under this name.
        this.name = name;
    }

    /**
     * The name the resource is asked for.
     */
    public String getName() {
        return name;
    }

    /**
     * The class path paths of the files of the resource, in order.
     */
    public abstract String[] filePaths();
}
