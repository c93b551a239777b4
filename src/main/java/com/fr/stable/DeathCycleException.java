package com.fr.stable;

/**
 * Thrown when a computation would never end: cells that depend on each other in a cycle, or a
 * pagination that can make no progress.
 */
public class DeathCycleException extends RuntimeException {

    /**
     * Unchecked, so it can leave calculation code that declares no exceptions.
     */
    public DeathCycleException(String message) {
        super(message);
    }
}
