// Stand-in for Minecraft 1.21.1's entity.EntityType (intermediary class_1299): a kind of entity, its size and how to create one.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    /** VILLAGER */
    public static final class_1299<class_1646> field_6077 = new class_1299<>(class_1646::new, 0.6, 1.95);
    public static final class_1299<class_3222> PLAYER = new class_1299<>(null, 0.6, 1.8);
    public static final class_1299<class_1429> COW = new class_1299<>(class_1429::new, 0.9, 1.4);
    public static final class_1299<class_1429> SHEEP = new class_1299<>(class_1429::new, 0.9, 1.3);
    public static final class_1299<class_1429> PIG = new class_1299<>(class_1429::new, 0.9, 0.9);
    public static final class_1299<class_1429> CHICKEN = new class_1299<>(class_1429::new, 0.4, 0.7);
    /**
     * Minecraft's horse and donkey are 1.3964844 wide; 1.4 here.
     */
    public static final class_1299<class_1496> HORSE = new class_1299<>(class_1496::new, 1.4, 1.6);
    public static final class_1299<class_1492> DONKEY = new class_1299<>(class_1492::new, 1.4, 1.5);
    public static final class_1299<class_1321> WOLF = new class_1299<>(class_1321::new, 0.6, 0.85);
    public static final class_1299<class_1308> EASY_NPC = new class_1299<>(class_1308::new, 0.6, 1.8);

    static {
        class_7923.field_41177.register("villager", field_6077);
        class_7923.field_41177.register("player", PLAYER);
        class_7923.field_41177.register("cow", COW);
        class_7923.field_41177.register("sheep", SHEEP);
        class_7923.field_41177.register("pig", PIG);
        class_7923.field_41177.register("chicken", CHICKEN);
        class_7923.field_41177.register("horse", HORSE);
        class_7923.field_41177.register("donkey", DONKEY);
        class_7923.field_41177.register("wolf", WOLF);
        class_7923.field_41177.register("easy_npc:humanoid", EASY_NPC);
    }

    private final BiFunction<class_1299<T>, class_1937, T> factory;
    final double width;
    final double height;

    private class_1299(BiFunction<class_1299<T>, class_1937, T> factory, double width, double height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** create */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41177.method_10221(this));
    }
}
