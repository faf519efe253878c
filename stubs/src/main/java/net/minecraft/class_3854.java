// Stand-in for Minecraft 1.21.1's village.VillagerType (intermediary class_3854).
package net.minecraft;

public final class class_3854 {
    /** PLAINS */
    public static final class_3854 field_17073 = new class_3854();
}
