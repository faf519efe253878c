// Stand-in for Minecraft 1.21.1's village.VillagerData (intermediary class_3850): a villager's type, profession and level.
package net.minecraft;

public record class_3850(class_3854 type, class_3852 profession, int level) {
    /** withProfession */
    public class_3850 method_16921(class_3852 p) {
        return new class_3850(type, p, level);
    }
}
