// Stand-in for Dynasty Salary's MoonCoin bank (DynastyEconomy): one account per player.
package com.norralor.salary.api;

import java.util.UUID;

public final class DynastyEconomy {
    static final Comptes COMPTES = new Comptes();

    private DynastyEconomy() {
    }

    public static long getBalance(UUID player) {
        return COMPTES.solde(player);
    }

    public static void setBalance(UUID player, long amount) {
        COMPTES.soldes.put(player, amount);
    }

    public static boolean deposit(UUID player, long amount, String reason) {
        return COMPTES.deposer(player, amount);
    }

    public static boolean withdraw(UUID player, long amount, String reason) {
        return COMPTES.retirer(player, amount);
    }

    public static String format(long amount) {
        return amount + " ☾";
    }
}
