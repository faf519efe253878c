/*
 * Reaches the MoonCoin economy of another mod through reflection, with no compile-time link. init
 * looks up four static methods by name and parameter types, and sets ready only if all four
 * resolve. Every other method checks ready first and falls back to a neutral result (0, false or
 * plain text) when the API is absent or a call throws. The class_3222 overloads pass the result of
 * method_5667() to the UUID versions. ready stays false until init succeeds.
 */
package com.norralor.commerce;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adaptateur vers la banque MoonCoin de Dynasty Salary.
 *
 * <p>Par réflexion vers
 * {@code com.norralor.salary.api.DynastyEconomy}, chargé seulement à
 * l'exécution.
 *
 * <p>Les montants sont des {@code long}.
 */
public final class MoonBank {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Banque");

    /**
     * Looked up only at runtime through Class.forName, so the other mod need not be installed.
     */
    private static final String API = "com.norralor.salary.api.DynastyEconomy";

    private static Method getBalance;
    private static Method deposit;   // (UUID, long, String) → boolean
    private static Method withdraw;  // (UUID, long, String) → boolean
    private static Method format;    // (long) → String
    /**
     * Any failure in init, including a missing class or method, leaves this false and disables
     * every operation.
     */
    private static boolean ready = false;

    private MoonBank() {}

    public static void init() {
        try {
            Class<?> api = Class.forName(API);
            getBalance = api.getMethod("getBalance", UUID.class);
            deposit = api.getMethod("deposit", UUID.class, long.class, String.class);
            withdraw = api.getMethod("withdraw", UUID.class, long.class, String.class);
            format = api.getMethod("format", long.class);
            ready = true;
            LOGGER.info("[Dynasty Commerce] Connecté à la banque MoonCoin de Dynasty Salary.");
        } catch (Throwable t) {
            ready = false;
            LOGGER.error("[Dynasty Commerce] Dynasty Salary 3.0.0 ou plus introuvable : les ventes sont désactivées.", t);
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static long balance(UUID player) {
        // Returns 0 when unavailable, which callers cannot tell apart from an empty balance.
        if (!ready) return 0L;
        try {
            // The receiver is null because the target methods are static; the cast unboxes the
            // returned Long.
            return (long) getBalance.invoke(null, player);
        } catch (Throwable t) {
            LOGGER.error("[Dynasty Commerce] Lecture du solde impossible", t);
            return 0L;
        }
    }

    public static long balance(class_3222 player) {
        return balance(player.method_5667());
    }

    /** Retire — false si le retrait échoue. */
    public static boolean withdraw(class_3222 player, long amount, String reason) {
        // Negative amounts are refused before any call, while zero is passed through to the bank.
        if (!ready || amount < 0) return false;
        try {
            return (boolean) withdraw.invoke(null, player.method_5667(), amount, reason);
        } catch (Throwable t) {
            LOGGER.error("[Dynasty Commerce] Retrait impossible", t);
            return false;
        }
    }

    /** Dépose — false si le dépôt échoue. */
    public static boolean deposit(UUID player, long amount, String reason) {
        if (!ready || amount < 0) return false;
        try {
            return (boolean) deposit.invoke(null, player, amount, reason);
        } catch (Throwable t) {
            LOGGER.error("[Dynasty Commerce] Dépôt impossible", t);
            return false;
        }
    }

    public static boolean deposit(class_3222 player, long amount, String reason) {
        return deposit(player.method_5667(), amount, reason);
    }

    public static String format(long amount) {
        // The fallback text is the raw number plus the moon sign, for example 250 gives "250 ☾".
        if (!ready) return amount + " ☾";
        try {
            return (String) format.invoke(null, amount);
        } catch (Throwable t) {
            return amount + " ☾";
        }
    }
}
