// Stand-in for Minecraft 1.21.1's block.entity.BlockEntity (intermediary class_2586): the data a placed block holds.
package net.minecraft;

public class class_2586 {
    /** markDirty: nothing to do, the stand-in world keeps its blocks in memory only. */
    public void method_5431() {
    }
}
