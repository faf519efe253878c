// Stand-in for Minecraft 1.21.1's block.entity.BlockEntity (intermediary class_2586): the data a placed block holds.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    private boolean dirty;

    public class_2586(class_2338 pos) {
        this.pos = pos;
    }

    public class_2338 getPos() {
        return pos;
    }

    /** markDirty */
    public void method_5431() {
        dirty = true;
    }
}
