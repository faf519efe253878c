// Stand-in for Brigadier's StringRange (com.mojang.brigadier.context): a [start, end) span of the input.
package com.mojang.brigadier.context;

/**
 * This stub lacks Brigadier's at, between, encompassing, get, isEmpty and getLength helpers.
 */
public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringRange other && start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }
}
