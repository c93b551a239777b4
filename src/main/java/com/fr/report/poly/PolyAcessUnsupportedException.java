package com.fr.report.poly;

/**
 * Thrown when a poly sheet is executed by an actor that cannot show poly (block) sheets.
 */
public class PolyAcessUnsupportedException extends RuntimeException {

    /**
     * @param actorDescription the description of the actor that cannot execute poly sheets
     */
    public PolyAcessUnsupportedException(String actorDescription) {
        // Unchecked, so executors need not declare it; the message names the actor.
        super("Poly sheets cannot be executed by " + actorDescription + ".");
    }
}
