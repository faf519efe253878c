// Stand-in for Minecraft 1.21.1's state.property.Property (intermediary class_2769): a named property of a block state.
package net.minecraft;

public class class_2769<T extends Comparable<T>> {
    private final String name;

    public class_2769(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
