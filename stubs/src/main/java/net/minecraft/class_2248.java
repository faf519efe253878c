// Stand-in for Minecraft 1.21.1's block.Block (intermediary class_2248): a kind of block.
package net.minecraft;

import java.util.Map;

public class class_2248 {
    public class_2680 getDefaultState() {
        return new class_2680(this, Map.of());
    }

    /** The block entity a placed block of this kind holds, or null. */
    public class_2586 createBlockEntity() {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41175.method_10221(this));
    }
}
