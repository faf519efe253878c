// Stand-in for Minecraft 1.21.1's item.Item (intermediary class_1792): stack size, durability and default data of an item kind.
package net.minecraft;

import java.util.Locale;
import java.util.Map;

public class class_1792 {
    private final int maxCount;
    private final int maxDamage;
    private final class_9323 components;

    public class_1792(int maxCount, int maxDamage, Integer nutrition) {
        this.maxCount = maxDamage > 0 ? 1 : maxCount;
        this.maxDamage = maxDamage;
        this.components = new class_9323(nutrition == null ? Map.of() : Map.of(class_9334.field_50075, nutrition));
    }

    /** getComponents */
    public class_9323 method_57347() {
        return components;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /** The name shown to players: the id's path in words ("iron_ingot" gives "Iron Ingot"). */
    public class_2561 getName() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        StringBuilder b = new StringBuilder();
        for (String w : (id == null ? "?" : id.getPath()).split("_")) {
            if (b.length() > 0) b.append(' ');
            b.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return class_2561.method_43470(b.toString());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
