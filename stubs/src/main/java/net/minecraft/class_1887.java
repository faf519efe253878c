// Stand-in for Minecraft 1.21.1's enchantment.Enchantment (intermediary class_1887): an enchantment and its highest level.
package net.minecraft;

public record class_1887(int maxLevel) {
    /** getMaxLevel */
    public int method_8183() {
        return maxLevel;
    }
}
