package com.fr.web.core;

/**
 * Gives the ids of the nodes of a tree: 1, 2, 3...
 */
public class IdGenerator {

    private int id = 0;

    /**
     * @return the next id
     */
    public int generateId() {
        // Pre-increment: the first id is 1, and 0 is never given out.
        return ++id;
    }
}
