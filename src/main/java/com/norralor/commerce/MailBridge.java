package com.norralor.commerce;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Envoi du reçu de vente dans la boîte aux lettres de Dynasty Home — via son
 * api, par réflexion.
 *
 * Optionnel : sans Dynasty Home, {@link #isReady()} reste à false.
 */
public final class MailBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Courrier");

    private static Method envoyerLettre;

    private MailBridge() {}

    public static void init() {
        try {
            Class<?> api = Class.forName("com.norralor.home.api.DynastyHomeAPI");
            // The signature must match exactly; any mismatch or a missing class leaves the bridge
            // disabled instead of failing startup.
            envoyerLettre = api.getMethod("envoyerLettre",
                    UUID.class, String.class, List.class, String.class);
            LOGGER.info("[Dynasty Commerce] Reçus de vente envoyés dans les boîtes aux lettres (Dynasty Home).");
        } catch (Throwable t) {
            envoyerLettre = null;
        }
    }

    public static boolean isReady() {
        return envoyerLettre != null;
    }

    /** Pose une lettre dans la boîte du joueur. false si Home est absent. */
    public static boolean lettre(UUID destinataire, String titre, List<String> lignes, String expediteur) {
        if (envoyerLettre == null) return false;
        try {
            // Any exception from the target, including a wrong return type, becomes false and is
            // logged rather than thrown to the caller.
            return (boolean) envoyerLettre.invoke(null, destinataire, titre, lignes, expediteur);
        } catch (Throwable t) {
            LOGGER.warn("[Dynasty Commerce] Envoi du reçu impossible", t);
            return false;
        }
    }
}
