package com.norralor.commerce;

import java.lang.reflect.Method;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adaptateur vers {@code com.norralor.salary.api.DynastySalaryAPI} de
 * Dynasty Salary.
 *
 * <p>Par réflexion vers l'api, chargée seulement à l'exécution.
 *
 * <p>Une compétence qui n'existe pas dans Salary renvoie simplement
 * {@code false} : rien n'est compté.
 */
public final class SalaryBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Salary");

    private static final String API_CLASS = "com.norralor.salary.api.DynastySalaryAPI";
    private static final String TRIGGER_CLASS = "com.norralor.salary.job.SalaryTrigger";

    /** recordEvent(class_3222, SalaryTrigger, int) → boolean */
    private static Method recordEvent;
    /** L'enum SalaryTrigger lui-même, pour valider un nom de compétence. */
    private static Class<? extends Enum> triggerClass;

    private static boolean ready = false;

    private SalaryBridge() {}

    public static void init() {
        try {
            Class<?> api = Class.forName(API_CLASS);
            // The enum class is kept so trigger names can be turned into constants by name when
            // the call is made.
            triggerClass = (Class<? extends Enum>) Class.forName(TRIGGER_CLASS);
            recordEvent = api.getMethod("recordEvent", class_3222.class, triggerClass, int.class);
            ready = true;
            LOGGER.info("[Dynasty Commerce] Connecté à Dynasty Salary.");
        } catch (Throwable t) {
            ready = false;
            LOGGER.error("[Dynasty Commerce] Dynasty Salary 2.2.0 ou plus introuvable : les ventes ne compteront pas dans les salaires.", t);
        }
    }

    /** Vrai si ce nom est une compétence réelle de Dynasty Salary. */
    public static boolean triggerExists(String trigger) {
        if (!ready || trigger == null) return false;
        try {
            // Names are case-sensitive and must match the enum constant exactly.
            Enum.valueOf(triggerClass, trigger);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Pousse {@code count} dans la compétence du joueur.
     *
     * @return vrai si quelque chose a été compté
     */
    public static boolean record(class_3222 seller, String trigger, int count) {
        // The name is checked first so an unknown trigger returns false without logging an error.
        if (!ready || count <= 0 || !triggerExists(trigger)) return false;
        try {
            Object value = Enum.valueOf(triggerClass, trigger);
            // The target's boolean says whether anything was actually counted; any exception it
            // throws becomes false.
            return (boolean) recordEvent.invoke(null, seller, value, count);
        } catch (Throwable t) {
            LOGGER.error("[Dynasty Commerce] Erreur en comptant la vente de {}", seller.method_5477().getString(), t);
            return false;
        }
    }
}
