// Stand-in for Dynasty Salary's MoonCoin bank (DynastyEconomy): a balance per player; a withdrawal the balance does not cover
// is refused.
package com.norralor.salary.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DynastyEconomy {
    static final Map<UUID, Long> BALANCES = new HashMap<>();

    private DynastyEconomy() {
    }

    public static long getBalance(UUID player) {
        return BALANCES.getOrDefault(player, 0L);
    }

    public static void setBalance(UUID player, long amount) {
        BALANCES.put(player, amount);
    }

    public static boolean deposit(UUID player, long amount, String reason) {
        if (amount < 0) return false;
        BALANCES.merge(player, amount, Long::sum);
        return true;
    }

    public static boolean withdraw(UUID player, long amount, String reason) {
        if (amount < 0 || getBalance(player) < amount) return false;
        BALANCES.merge(player, -amount, Long::sum);
        return true;
    }

    public static String format(long amount) {
        return amount + " ☾";
    }
}
