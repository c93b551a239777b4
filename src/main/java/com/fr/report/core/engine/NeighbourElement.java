package com.fr.report.core.engine;

/**
 * 有左邻和上邻的元素.
 */
public interface NeighbourElement {

    /**
     * Neighbour on the left. BoxElementSource returns null when its left parent is not one.
     */
    NeighbourElement getLeftNE();

    NeighbourElement getUpNE();
}
