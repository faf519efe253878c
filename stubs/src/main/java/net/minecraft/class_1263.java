// Stand-in for Minecraft 1.21.1's inventory.Inventory (intermediary class_1263): numbered slots of stacks.
package net.minecraft;

public interface class_1263 {
    /** size */
    int method_5439();

    /** getStack */
    class_1799 method_5438(int slot);

    /** removeStack: empties the slot and returns what it held. */
    class_1799 method_5441(int slot);

    /** setStack */
    void method_5447(int slot, class_1799 stack);

    /** markDirty */
    void method_5431();
}
