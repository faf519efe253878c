// Stand-in for Minecraft 1.21.1's enchantment.EnchantmentLevelEntry (intermediary class_1889): an enchantment at one level.
package net.minecraft;

public record class_1889(class_6880<class_1887> enchantment, int level) {
}
