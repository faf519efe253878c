package com.norralor.commerce;

import java.util.function.Predicate;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_1297;
import net.minecraft.class_2168;

/**
 * Permissions Dynasty Commerce via fabric-permissions-api.
 * <ul>
 *   <li>{@code dynasty.commerce.acheter} — défaut {@code true} (tout le monde peut acheter),</li>
 *   <li>{@code dynasty.commerce.vendre} — défaut {@code true} (tout le monde vend),</li>
 *   <li>{@code dynasty.commerce.admin} — défaut OP 2.</li>
 * </ul>
 */
public final class CommercePerms {
    public static final String ACHETER = "dynasty.commerce.acheter";
    public static final String VENDRE = "dynasty.commerce.vendre";
    public static final String ADMIN = "dynasty.commerce.admin";

    private CommercePerms() {}

    /** Permission accordée par défaut à tout joueur. */
    public static Predicate<class_2168> joueur(String node) {
        // Default true: with no permission provider the node is granted to everyone.
        return src -> Permissions.check(src, node, true);
    }

    /** Permission réservée au staff en défaut. */
    public static Predicate<class_2168> staff(String node) {
        // Default of level 2: without an explicit grant, only operators of level 2 or more pass.
        return src -> Permissions.check(src, node, 2);
    }

    public static boolean can(class_1297 entity, String node) {
        // Same default as joueur, but checked on an entity rather than a command source.
        return Permissions.check(entity, node, true);
    }

    public static boolean isAdmin(class_1297 entity) {
        return Permissions.check(entity, ADMIN, 2);
    }
}
