package com.fr.stable;

/**
 * A half-open range of indexes: from (included) to to (excluded). -1 marks an unset end.
 */
public class FT {

    public int from;
    public int to;

    /**
     * No check: from may be past to, and either may be -1.
     */
    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public boolean equals(Object obj) {
        return obj instanceof FT && ((FT) obj).from == from && ((FT) obj).to == to;
    }

    public int hashCode() {
        return from * 31 + to;
    }

    public String toString() {
        // From 2 to 5 prints as "[2, 5)", the bracket showing that to is excluded.
        return "[" + from + ", " + to + ")";
    }
}
