// Stand-in for Minecraft 1.21.1's registry.tag.EnchantmentTags (intermediary class_9636).
package net.minecraft;

public final class class_9636 {
    private class_9636() {
    }

    /** The enchantments the merchant never sells: the curses. */
    public static final class_6862<class_1887> field_51551 =
            class_6862.method_40092(class_7924.field_41265, new class_2960("minecraft", "curse"));
}
