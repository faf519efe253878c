package com.norralor.commerce;

import java.lang.reflect.Method;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Consulte, si elle existe, la méthode {@code refusVente(player, stack)} de
 * Dynasty Adventure avant une vente. Quand la classe ou la méthode est absente,
 * aucune vente n'est refusée.
 */
public final class AdventureBridge {

    /**
     * Set by the first call only. After a failed lookup it stays null, so later calls return null
     * at the check below without searching again.
     */
    private static Method refus;
    private static boolean cherche;

    private AdventureBridge() {
    }

    /** Message de refus si l'objet ne doit pas changer de mains, sinon {@code null}. */
    public static String refusVente(class_3222 vendeur, class_1799 stack) {
        try {
            if (!cherche) {
                // Raised before the lookup, so a missing class or method is searched for only
                // once.
                cherche = true;
                Class<?> apiClass = Class.forName("com.norralor.adventure.api.AdventureAPI");
                refus = apiClass.getMethod("refusVente", class_3222.class, class_1799.class);
            }
            if (refus == null) {
                return null;
            }
            Object r = refus.invoke(null, vendeur, stack);
            // Any result that is not a String, null included, means the sale is allowed.
            return r instanceof String s ? s : null;

        } catch (ClassNotFoundException | NoSuchMethodException absent) {
            return null;

        } catch (Throwable t) {
            // Adventure est chargé mais sa méthode a échoué : on n'interdit pas
            // la vente pour autant.
            DynastyCommerceMod.LOGGER.warn("[Dynasty Commerce] Dynasty Adventure n'a pas répondu : {}",
                    t.toString());
            return null;
        }
    }
}
