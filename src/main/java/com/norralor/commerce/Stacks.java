/*
 * Counts, takes and hands out items that match a template, using same() as the only test. Each
 * remove() first counts the matches and returns false without touching anything when the total is
 * short. The player variants scan two of the player inventory's lists, while the generic variants
 * walk any container by slot index.
 */
package com.norralor.commerce;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

/** Comptage / retrait / donation d'items (même objet et mêmes composants). */
public final class Stacks {
    private Stacks() {}

    public static boolean same(class_1799 a, class_1799 b) {
        // Empty stacks never match, not even two empty ones, so an empty template counts 0.
        return !a.method_7960() && !b.method_7960() && class_1799.method_31577(a, b);
    }

    private static List<class_1799> playerSlots(class_1661 inv) {
        // The list holds the inventory's own stack references, so shrinking an element here
        // changes the inventory.
        List<class_1799> all = new ArrayList<>(inv.field_7547);
        all.addAll(inv.field_7544);
        return all;
    }

    public static int count(class_1657 player, class_1799 template) {
        int n = 0;
        for (class_1799 s : playerSlots(player.method_31548())) {
            if (same(s, template)) n += s.method_7947();
        }
        return n;
    }

    /** Retire strictement {@code amount} (toujours dans l'inventaire joueur). */
    public static boolean remove(class_1657 player, class_1799 template, int amount) {
        // E.g. 10 requested with 7 held returns false and leaves the inventory as it was.
        if (count(player, template) < amount) return false;
        int left = amount;
        for (class_1799 s : playerSlots(player.method_31548())) {
            if (left <= 0) break;
            if (!same(s, template)) continue;
            // With 10 to take and matching stacks of 6 then 8, this takes 6 and then 4.
            int take = Math.min(left, s.method_7947());
            s.method_7934(take);
            left -= take;
        }
        player.method_31548().method_5431();
        return left == 0;
    }

    // ---- variantes génériques Inventory ----

    public static int count(class_1263 inv, class_1799 template) {
        int n = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (same(s, template)) n += s.method_7947();
        }
        return n;
    }

    public static boolean remove(class_1263 inv, class_1799 template, int amount) {
        if (count(inv, template) < amount) return false;
        int left = amount;
        for (int i = 0; i < inv.method_5439() && left > 0; i++) {
            class_1799 s = inv.method_5438(i);
            if (!same(s, template)) continue;
            int take = Math.min(left, s.method_7947());
            s.method_7934(take);
            // A slot emptied this way is replaced with class_1799.field_8037 through the
            // container's own setter.
            if (s.method_7960()) inv.method_5447(i, class_1799.field_8037);
            left -= take;
        }
        inv.method_5431();
        return left == 0;
    }

    /** Donne {@code amount} items à un joueur (découpés en stacks, surplus au sol). */
    public static void give(class_1657 player, class_1799 template, int amount) {
        // The floor of 1 keeps the loop finite; e.g. 150 items with a maximum of 64 come out as
        // 64, 64 and 22, and an amount of 0 or less gives nothing.
        int max = Math.max(1, template.method_7914());
        for (int left = amount; left > 0;) {
            int n = Math.min(left, max);
            player.method_31548().method_7398(template.method_46651(n));
            left -= n;
        }
    }
}
