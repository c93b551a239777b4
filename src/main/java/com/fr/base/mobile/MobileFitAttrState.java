package com.fr.base.mobile;

/**
 * How an element case fits the screen of a mobile device in one direction.
 */
public enum MobileFitAttrState {

    /**
     * Follows the server setting.
     */
    DEFAULT(0),
    /**
     * Fits the width of the screen.
     */
    HORIZONTAL(1),
    /**
     * Fits the height of the screen.
     */
    VERTICAL(2),
    /**
     * Fits both ways.
     */
    BIDIRECTIONAL(3),
    /**
     * Not fitted.
     */
    NONE(4);

    /**
     * The stored number; parse maps it back, so existing numbers must not change.
     */
    private final int state;

    MobileFitAttrState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * The state with the number; DEFAULT for an unknown number.
     */
    public static MobileFitAttrState parse(int state) {
        for (MobileFitAttrState s : values()) {
            if (s.state == state) {
                return s;
            }
        }
        // Unknown numbers, such as 7 or -1, give DEFAULT instead of failing.
        return DEFAULT;
    }
}
