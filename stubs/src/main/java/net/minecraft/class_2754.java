// Stand-in for Minecraft 1.21.1's state.property.EnumProperty (intermediary class_2754).
package net.minecraft;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    public class_2754(String name) {
        super(name);
    }
}
