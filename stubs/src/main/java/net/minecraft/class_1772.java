// Stand-in for Minecraft 1.21.1's item.EnchantedBookItem (intermediary class_1772).
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;

public class class_1772 extends class_1792 {
    public class_1772() {
        super(1, 0, null);
    }

    /** forEnchantment: an enchanted book storing that enchantment. */
    public static class_1799 method_7808(class_1889 entry) {
        class_1799 book = new class_1799(class_1802.field_8598);
        Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels = new Object2IntLinkedOpenHashMap<>();
        levels.put(entry.enchantment(), entry.level());
        book.method_57379(class_9334.field_49643, new class_9304(levels));
        return book;
    }
}
