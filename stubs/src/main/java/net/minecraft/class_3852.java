// Stand-in for Minecraft 1.21.1's village.VillagerProfession (intermediary class_3852).
package net.minecraft;

public final class class_3852 {
    /** NONE: the fallback profession */
    public static final class_3852 field_17061 = new class_3852();

    static {
        class_7923.field_41195.register("none", field_17061);
        for (String p : new String[]{"armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
                "leatherworker", "librarian", "mason", "shepherd", "toolsmith", "weaponsmith"}) {
            class_7923.field_41195.register(p, new class_3852());
        }
    }

    @Override
    public String toString() {
        // Gives the namespaced id, where Minecraft returns the bare profession name.
        return String.valueOf(class_7923.field_41195.method_10221(this));
    }
}
