// Stand-in for Minecraft 1.21.1's component.type.NbtComponent (intermediary class_9279): NBT data carried by an item.
package net.minecraft;

public record class_9279(class_2487 nbt) {
    /** of */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt);
    }
}
