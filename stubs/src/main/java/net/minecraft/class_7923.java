// Stand-in for Minecraft 1.21.1's registry.Registries (intermediary class_7923): the static registries, filled by the vanilla classes.
package net.minecraft;

public final class class_7923 {
    private class_7923() {
    }

    /** BLOCK */
    public static final class_7922<class_2248> field_41175 = new class_7922<>("air", class_7924.field_41254);
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air", class_7924.field_41197);
    /** ENTITY_TYPE */
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("pig", class_7924.field_41266);
    /** VILLAGER_PROFESSION */
    public static final class_7922<class_3852> field_41195 = new class_7922<>("none", class_7924.VILLAGER_PROFESSION);

    static {
        // Bootstrap: the vanilla classes register their content when first loaded.
        for (Class<?> c : new Class<?>[]{class_1802.class, class_1299.class, class_3852.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
