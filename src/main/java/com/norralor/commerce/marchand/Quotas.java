package com.norralor.commerce.marchand;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quotas journaliers du marchand, et sa comptabilité des SolarCoins créés et détruits.
 *
 * <ul>
 *   <li><b>Quota.</b> Les quantités vendues sont comptées par joueur et par objet, et
 *       remises à zéro chaque jour (heure de Paris). Avec les rendements actifs, le
 *       prix de rachat suit les paliers configurés selon ce qui a déjà été vendu.</li>
 *   <li><b>Économie.</b> Les SolarCoins créés par les rachats et détruits par les achats
 *       sont comptés chaque jour ; le bilan de la veille est archivé dans
 *       {@code marchand-economie.csv}.</li>
 * </ul>
 */
public final class Quotas {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Quotas");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");

    /** Le verdict du rendement : ce que {@code plein} d'objets valent, à plein tarif ou non. */
    public record Rachat(double paye, double plein, double partPrimable, double tauxMin) {
        /** Le rendement a-t-il réduit ce rachat ? */
        public boolean reduit() {
            // The tolerance absorbs floating-point error from summing tier shares.
            return paye < plein - 1e-9;
        }
    }

    /** Le fichier de quotas : les ventes du jour, par joueur et par objet. */
    static class Jour {
        /**
         * A blank date means no day was recorded yet, so changerDeJour archives nothing.
         */
        String date = "";
        /** uuid → (objet → quantité vendue aujourd'hui) */
        Map<String, Map<String, Double>> ventes = new HashMap<>();
        long crees = 0;
        long detruits = 0;
    }

    private static Jour jour = new Jour();
    private static Path dir;
    private static boolean dirty = false;

    private Quotas() {
    }

    public static void start(Path worldDir) {
        dir = worldDir.resolve("dynasty_commerce");
        jour = new Jour();
        try {
            Path fichier = dir.resolve("marchand-jour.json");
            if (Files.exists(fichier)) {
                Jour lu = GSON.fromJson(Files.readString(fichier, StandardCharsets.UTF_8), Jour.class);
                if (lu != null) jour = lu;
                // Gson can leave ventes null when the file holds it as null.
                if (jour.ventes == null) jour.ventes = new HashMap<>();
            }
        } catch (Exception e) {
            LOGGER.warn("[Dynasty Commerce] marchand-jour.json illisible : quotas remis à zéro ({})", e.getMessage());
        }
        // A file saved on an earlier day is archived and reset here, before any sale counts.
        changerDeJour();
    }

    // --- Le jeu du quota ------------------------------------------------------

    private static String aujourdhui() {
        return LocalDate.now(PARIS).toString();
    }

    /** Nouveau jour : le bilan précédent est archivé et les compteurs repartent de zéro. */
    private static void changerDeJour() {
        String date = aujourdhui();
        if (date.equals(jour.date)) return;

        // Days without any coins created or destroyed add no CSV line.
        if (!jour.date.isEmpty() && (jour.crees != 0 || jour.detruits != 0)) {
            archiver(jour);
        }
        jour = new Jour();
        jour.date = date;
        // Forces the next save to persist the new date even before any sale.
        dirty = true;
    }

    private static void archiver(Jour bilan) {
        if (dir == null) return;
        try {
            Files.createDirectories(dir);
            Path fichier = dir.resolve("marchand-economie.csv");
            if (!Files.exists(fichier)) {
                Files.writeString(fichier,
                        "date;solarCoins_crees_rachats;solarCoins_detruits_achats;solde_cree" + System.lineSeparator(),
                        StandardCharsets.UTF_8);
            }
            Files.writeString(fichier,
                    bilan.date + ";" + bilan.crees + ";" + bilan.detruits + ";" + (bilan.crees - bilan.detruits)
                            + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        } catch (Exception e) {
            LOGGER.warn("[Dynasty Commerce] marchand-economie.csv : écriture impossible ({})", e.getMessage());
        }
    }

    public static void save() {
        if (dir == null || !dirty) return;
        try {
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("marchand-jour.json"), GSON.toJson(jour), StandardCharsets.UTF_8);
            // dirty stays set on failure, so the next save tries again.
            dirty = false;
        } catch (Exception e) {
            LOGGER.warn("[Dynasty Commerce] marchand-jour.json : écriture impossible ({})", e.getMessage());
        }
    }

    /** Le paiement d'un rachat de {@code plein}, selon les paliers — sans rien enregistrer. */
    public static Rachat calculer(UUID joueur, String objet, double plein, double dejaDansLeLot) {
        MarchandConfig cfg = MarchandConfig.get();
        // Rendements coupés ou sans paliers : rachat à plein tarif.
        if (!cfg.rendementsActifs || cfg.paliers.isEmpty() || plein <= 0) return new Rachat(plein, plein, 1, 1);

        // Rolls the day over first, so yesterday's sales never lower today's price.
        changerDeJour();
        // dejaDansLeLot counts units earlier in the same batch that are not yet recorded.
        double vendu = deja(joueur, objet) + dejaDansLeLot;
        double reste = plein;
        double paye = 0;
        double primable = 0;
        double tauxMin = 1.0;

        // Chaque palier paie à son taux la part qui tombe sous sa limite, compte tenu de ce qui est déjà vendu.
        for (MarchandConfig.Palier palier : cfg.paliers) {
            if (reste <= 0) break;
            // A limit of zero or less means no ceiling. Limits are compared to the running total,
            // so tiers must be listed by increasing limit: a lower limit after a higher one is
            // skipped.
            double place = palier.jusqua() <= 0 ? Double.MAX_VALUE : palier.jusqua() - vendu;
            if (place <= 0) continue;
            double pris = Math.min(reste, place);
            // Example: tiers up to 64 at rate 1.0 and up to 128 at 0.5, 50 already sold, 30
            // offered. 14 are paid at 1.0 and 16 at 0.5, so paye is 22 out of 30.
            paye += pris * palier.taux();
            // Seules les parts payées au moins au taux minimum donnent droit à la prime.
            if (palier.taux() >= cfg.primesTauxMinimum) primable += pris;
            tauxMin = Math.min(tauxMin, palier.taux());
            vendu += pris;
            reste -= pris;
        }
        // Au-delà du dernier palier, c'est son tarif qui tient.
        if (reste > 0) {
            double tauxDernier = cfg.paliers.get(cfg.paliers.size() - 1).taux();
            paye += reste * tauxDernier;
            if (tauxDernier >= cfg.primesTauxMinimum) primable += reste;
            tauxMin = Math.min(tauxMin, tauxDernier);
        }
        // plein > 0 is guaranteed by the early return, so the division is safe.
        return new Rachat(paye, plein, primable / plein, tauxMin);
    }

    private static double deja(UUID joueur, String objet) {
        Map<String, Double> ventes = jour.ventes.get(joueur.toString());
        return ventes == null ? 0.0 : ventes.getOrDefault(objet, 0.0);
    }

    /** Compte une vente et ajoute les pièces payées aux SolarCoins créés du jour. */
    public static void enregistrerRachat(UUID joueur, String objet, double plein, long paye) {
        changerDeJour();
        // Counts the full quantity, not the reduced payment, so the tiers advance by units sold.
        jour.ventes.computeIfAbsent(joueur.toString(), k -> new HashMap<>()).merge(objet, plein, Double::sum);
        jour.crees += paye;
        dirty = true;
    }

    /** Un achat détruit ses solaires : {@code prix} s'ajoute aux SolarCoins détruits du jour. */
    public static void enregistrerAchat(long prix) {
        changerDeJour();
        jour.detruits += prix;
        dirty = true;
    }

    public static long creesAujourdhui() {
        changerDeJour();
        return jour.crees;
    }

    public static long detruitsAujourdhui() {
        changerDeJour();
        return jour.detruits;
    }

    /** Les {@code n} derniers bilans journaliers archivés, du plus récent au plus ancien. */
    public static List<String[]> historique(int n) {
        List<String[]> out = new ArrayList<>();
        if (dir == null) return out;
        Path fichier = dir.resolve("marchand-economie.csv");
        if (!Files.exists(fichier)) return out;
        try {
            List<String> lignes = Files.readAllLines(fichier, StandardCharsets.UTF_8);
            // Reads from the end to get the newest first, stops at n, and never reads the header
            // at index 0.
            for (int i = lignes.size() - 1; i >= 1 && out.size() < n; i--) {
                String[] champs = lignes.get(i).split(";");
                // Short or malformed lines are skipped. A read error returns the lines gathered so
                // far.
                if (champs.length >= 3) out.add(champs);
            }
        } catch (Exception ignored) {
        }
        return out;
    }
}
