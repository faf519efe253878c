package com.norralor.commerce.marchand;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ponts vers les autres modules — tous par réflexion, tous sans se plaindre s'ils
 * manquent.
 *
 * <ul>
 *   <li>la Banque SolarCoin {@code getBalance} / {@code deposit} / {@code withdraw} ;</li>
 *   <li>le Métier {@code getJobId} / {@code getJob}, pour la prime ;</li>
 *   <li>le Pass — la progression {@code sell} ;</li>
 *   <li>la Maison {@code villeA}, pour la ville d'une position.</li>
 * </ul>
 */
public final class Ponts {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Ponts");

    /**
     * Each field is null when its module or method could not be found. Each is invoked on null, so
     * all of them are static.
     */
    private static Method solBalance, solDeposit, solWithdraw, solFormat, solPerMoon;
    private static Method jobId, jobDef;
    private static Method passProgression;
    private static Method homeVille;

    private Ponts() {
    }

    public static void init() {
        // Every lookup sits in its own try, so one missing module leaves the others usable.
        try {
            Class<?> solaire = Class.forName("com.norralor.salary.api.DynastySolar");
            solBalance = solaire.getMethod("getBalance", UUID.class);
            solDeposit = solaire.getMethod("deposit", UUID.class, long.class, String.class);
            solWithdraw = solaire.getMethod("withdraw", UUID.class, long.class, String.class);
            solFormat = solaire.getMethod("format", long.class);
            solPerMoon = solaire.getMethod("perMoonCoin");
            LOGGER.info("[Dynasty Commerce] Banque SolarCoin trouvée : le marchand est ouvert.");
        } catch (Throwable t) {
            // Sans banque, pas de SolarCoins : le marchand reste fermé.
            solBalance = null;
            LOGGER.error("[Dynasty Commerce] Dynasty Salary 4.0.0 introuvable : le marchand est fermé (pas de SolarCoins).");
        }

        try {
            Class<?> jobs = Class.forName("com.norralor.salary.api.DynastyJobs");
            jobId = jobs.getMethod("getJobId", UUID.class);
            jobDef = jobs.getMethod("getJob", UUID.class);
        } catch (Throwable t) {
            jobId = null;
        }

        try {
            passProgression = Class.forName("com.norralor.pass.DynastyPassAPI")
                    .getMethod("progression", class_3222.class, String.class, String.class, int.class);
        } catch (Throwable t) {
            passProgression = null;
        }

        try {
            homeVille = Class.forName("com.norralor.home.api.DynastyHomeAPI")
                    .getMethod("villeA", class_1937.class, class_2338.class);
        } catch (Throwable t) {
            homeVille = null;
        }
    }

    // --- Banque ---------------------------------------------------------------

    public static boolean solaireOk() {
        // Only the balance method is checked. Callers still rely on crediter and debiter returning
        // false when the bank is unavailable.
        return solBalance != null;
    }

    public static long solde(UUID joueur) {
        try {
            // A failed or unavailable lookup reads as a zero balance, not as an error.
            return solBalance == null ? 0L : (long) solBalance.invoke(null, joueur);
        } catch (Throwable t) {
            return 0L;
        }
    }

    public static boolean crediter(UUID joueur, long montant, String raison) {
        try {
            // The result is false both when the bank refuses and when the call fails, so the
            // caller cannot tell the two apart.
            return solDeposit != null && (boolean) solDeposit.invoke(null, joueur, montant, raison);
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean debiter(UUID joueur, long montant, String raison) {
        try {
            return solWithdraw != null && (boolean) solWithdraw.invoke(null, joueur, montant, raison);
        } catch (Throwable t) {
            return false;
        }
    }

    public static String format(long montant) {
        try {
            return solFormat == null ? montant + " ✦" : (String) solFormat.invoke(null, montant);
        } catch (Throwable t) {
            return montant + " ✦";
        }
    }

    /** Les solaires d'une pièce lunaire dans cette économie — 100 si la banque ne se montre pas. */
    public static long solairesParMoonCoin() {
        try {
            return solPerMoon == null ? 100L : (long) solPerMoon.invoke(null);
        } catch (Throwable t) {
            return 100L;
        }
    }

    // --- Métier ---------------------------------------------------------------

    public static String metier(UUID joueur) {
        try {
            Object id = jobId == null ? null : jobId.invoke(null, joueur);
            // Lower-cased so job ids compare without regard to case.
            return id == null ? null : id.toString().toLowerCase(Locale.ROOT);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * La prime par objet que le métier du joueur apporte pour ce déclencheur, en SolarCoins :
     * pour chaque règle du métier portant ce déclencheur, {@code reward / threshold}
     * MoonCoins convertis en solaires.
     */
    public static double primeParObjet(UUID joueur, String declencheur) {
        if (jobDef == null || declencheur == null) return 0.0;
        try {
            Object job = jobDef.invoke(null, joueur);
            if (job == null) return 0.0;
            List<?> regles = (List<?>) job.getClass().getMethod("rules").invoke(job);
            double total = 0.0;
            for (Object regle : regles) {
                Object trig = regle.getClass().getMethod("trigger").invoke(regle);
                // The trigger is compared by its enum constant name, with case taken into account.
                if (!declencheur.equals(((Enum<?>) trig).name())) continue;
                int seuil = (int) regle.getClass().getMethod("threshold").invoke(regle);
                int recompense = (int) regle.getClass().getMethod("reward").invoke(regle);
                // Rules with a threshold of zero or less are skipped. Example: reward 5, threshold
                // 10 and 100 per MoonCoin give 5/10×100 = 50 per object. Matching rules add up.
                if (seuil > 0) total += (double) recompense / seuil * solairesParMoonCoin();
            }
            return total;
        } catch (Throwable t) {
            return 0.0;
        }
    }

    // --- Pass -----------------------------------------------------------------

    /** Dit au Pass qu'une vente a eu lieu. */
    public static void pass(class_3222 p, String cible, int quantite) {
        if (passProgression == null) return;
        try {
            // Always reported under the "sell" category.
            passProgression.invoke(null, p, "sell", cible, quantite);
        } catch (Throwable ignored) {
            // un échec du Pass n'empêche pas la vente
        }
    }

    // --- Domaine --------------------------------------------------------------

    /** La ville où se trouve ce point, à la Maison — ou {@code null} (dehors). */
    public static String ville(class_1937 level, class_2338 pos) {
        try {
            return homeVille == null ? null : (String) homeVille.invoke(null, level, pos);
        } catch (Throwable t) {
            return null;
        }
    }
}
