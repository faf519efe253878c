// Stand-in for fabric-permissions-api's Permissions: an explicit grant or denial of a node where one is set, else the
// default given (a boolean, or the operator level against the level given).
package me.lucko.fabric.api.permissions.v0;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class Permissions {
    private static final Map<class_1297, Map<String, Boolean>> SET = new WeakHashMap<>();

    private Permissions() {
    }

    /** Grants (true) or denies (false) a node for one player. */
    public static void set(class_1297 entity, String node, boolean value) {
        SET.computeIfAbsent(entity, k -> new HashMap<>()).put(node, value);
    }

    private static Boolean explicit(class_1297 entity, String node) {
        return entity == null ? null : SET.getOrDefault(entity, Map.of()).get(node);
    }

    public static boolean check(class_2168 source, String node, boolean defaultValue) {
        Boolean v = explicit(source.method_44023(), node);
        return v != null ? v : defaultValue;
    }

    public static boolean check(class_2168 source, String node, int defaultRequiredLevel) {
        Boolean v = explicit(source.method_44023(), node);
        return v != null ? v : source.hasPermissionLevel(defaultRequiredLevel);
    }

    public static boolean check(class_1297 entity, String node, boolean defaultValue) {
        Boolean v = explicit(entity, node);
        return v != null ? v : defaultValue;
    }

    public static boolean check(class_1297 entity, String node, int defaultRequiredLevel) {
        Boolean v = explicit(entity, node);
        return v != null ? v : entity instanceof class_3222 p && p.getPermissionLevel() >= defaultRequiredLevel;
    }
}
