// Stand-in for Minecraft 1.21.1's block.BlockState (intermediary class_2680): a block with its property values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** contains */
    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        return (T) values.get(property);
    }

    public static class_2680 air() {
        return class_7923.field_41175.method_10223(new class_2960("minecraft", "air")).getDefaultState();
    }

    public boolean isAir() {
        return block == class_7923.field_41175.method_10223(new class_2960("minecraft", "air"));
    }

    /**
     * Accepts any property and builds a new object each call; Minecraft rejects unknown properties
     * and reuses one instance per value set.
     */
    public <T extends Comparable<T>> class_2680 with(class_2769<T> property, T value) {
        Map<class_2769<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(property, value);
        return new class_2680(block, m);
    }
}
