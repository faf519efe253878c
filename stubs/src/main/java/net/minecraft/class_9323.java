// Stand-in for Minecraft 1.21.1's component.ComponentMap (intermediary class_9323): the default data of an item.
package net.minecraft;

import java.util.Map;

public record class_9323(Map<class_9331<?>, Object> values) {
    /** contains */
    public boolean method_57832(class_9331<?> type) {
        return values.containsKey(type);
    }
}
