// Stand-in for Minecraft 1.21.1's registry.RegistryKeys (intermediary class_7924): the keys of the registries.
package net.minecraft;

public final class class_7924 {
    private class_7924() {
    }

    /**
     * Makes a new key each call; Minecraft interns them, one instance per id pair.
     */
    private static <T> class_5321<class_2378<T>> of(String name) {
        return new class_5321<>(new class_2960("minecraft", "root"), new class_2960("minecraft", name));
    }

    /** ITEM */
    public static final class_5321<class_2378<class_1792>> field_41197 = of("item");
    /** BLOCK */
    public static final class_5321<class_2378<class_2248>> field_41254 = of("block");
    /** ENCHANTMENT */
    public static final class_5321<class_2378<class_1887>> field_41265 = of("enchantment");
    /** ENTITY_TYPE */
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = of("entity_type");
    public static final class_5321<class_2378<class_3852>> VILLAGER_PROFESSION = of("villager_profession");
}
