package com.norralor.commerce.marchand;

import com.norralor.commerce.mixin.SmithingTransformRecipeAccessor;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_8060;
import net.minecraft.class_8786;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Évalue la valeur de tous les objets du jeu, à partir de la {@link MarchandConfig}.
 *
 * <p>Algorithme de propagation :</p>
 * <ol>
 *   <li>prix fixes et base — autorité non dérivée ;</li>
 *   <li>propagation par les recettes : coût unitaire = somme des ingrédients × marge,
 *       jusqu'au point fixe ;</li>
 *   <li>défauts configurés pour les objets non encore évalués ;</li>
 *   <li>multiplicateurs.</li>
 * </ol>
 *
 * <p>Le résultat peut être exporté dans un CSV d'audit ({@link #exporter}).</p>
 */
public final class Evaluateur {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Prix");
    /** Passes maximales de propagation (une passe ≈ un niveau de la chaîne de fabrication). */
    private static final int MAX_PASSES = 60;

    /** Origine d'une valeur. */
    public enum Origine { FIXE, BASE, RECETTE, DEFAUT, ESTIME }

    /** Recette simplifiée : sortie, quantité et alternatives d'ingrédients par emplacement. */
    private record Rec(class_1792 sortie, int quantite, List<class_1792[]> options, List<int[]> comptes) {}

    // Remplacées d'un bloc à chaque calcul ; les maps ne sont jamais modifiées
    // après publication.
    private static Map<class_1792, Double> valeurs = new HashMap<>();
    /**
     * Replaced together with valeurs in calculer. Every priced item has an origin.
     */
    private static Map<class_1792, Origine> origines = new HashMap<>();

    private Evaluateur() {
    }

    /** Valeur (réelle) d'un objet, ou {@code -1} si non évaluable. */
    public static double valeur(class_1792 item) {
        Double v = valeurs.get(item);
        // -1 marks "no price". Callers test for a value below 0.
        return v == null ? -1.0 : v;
    }

    /** Origine de la valeur d'un objet (ou {@code null} si non évalué). */
    public static Origine origine(class_1792 item) {
        return origines.get(item);
    }

    /** Nombre d'objets évalués. */
    public static int nombre() {
        return valeurs.size();
    }

    /**
     * (Re)calcule toutes les valeurs, puis reconstruit le {@link Catalogue}.
     * Les registres et recettes du serveur doivent être disponibles.
     */
    public static void calculer(MinecraftServer server) {
        long t0 = System.currentTimeMillis();
        MarchandConfig cfg = MarchandConfig.get();

        Map<class_1792, Double> v = new HashMap<>();
        Map<class_1792, Origine> o = new HashMap<>();

        // 1) Autorité : prix fixes, puis valeur de base.
        for (class_1792 item : class_7923.field_41178) {
            if (item == class_1802.field_8162) continue;
            class_2960 id = class_7923.field_41178.method_10221(item);
            String s = id.toString();
            Double fixe = cfg.fixesExacts.get(s);
            // An exact id takes precedence over patterns. Among patterns, the first match in list
            // order wins.
            if (fixe == null) fixe = premier(cfg.fixesMotifs, item);
            if (fixe != null) {
                v.put(item, fixe);
                o.put(item, Origine.FIXE);
                // A fixed price takes precedence over the base value.
                continue;
            }
            Double base = cfg.baseExacte.get(s);
            if (base == null) base = premier(cfg.baseMotifs, item);
            if (base != null) {
                v.put(item, base);
                o.put(item, Origine.BASE);
            }
        }

        // 2) Propagation par les recettes.
        List<Rec> recettes = recettes(server);
        passerRecettes(recettes, v, o, cfg.margeFabrication);

        // 3) Défauts pour les objets encore sans valeur.
        int defauts = 0;
        for (class_1792 item : class_7923.field_41178) {
            if (item == class_1802.field_8162 || v.containsKey(item)) continue;
            // Defaults fill only items still unpriced after the first propagation.
            Double d = premier(cfg.defauts, item);
            if (d != null) {
                v.put(item, d);
                o.put(item, Origine.DEFAUT);
                defauts++;
            }
        }
        if (defauts > 0) {
            // Defaulted items can unlock new recipes, so propagation runs again. A recipe result
            // that had only a default gets replaced by its recipe cost.
            passerRecettes(recettes, v, o, cfg.margeFabrication);
        }

        // 3 bis) Tout bloc sans prix reçoit le prix plancher (filet de sécurité).
        if (cfg.blocSansPrix > 0) {
            for (class_1792 item : class_7923.field_41178) {
                if (item instanceof class_1747 && !v.containsKey(item)) {
                    v.put(item, cfg.blocSansPrix);
                    o.put(item, Origine.ESTIME);
                }
            }
        }

        // 4) Multiplicateurs (les objets fixés à la main ne sont pas multipliés).
        for (var e : v.entrySet()) {
            // Multipliers are applied after propagation, so they do not compound along crafting
            // chains. BASE values are multiplied, FIXE values are not.
            if (o.get(e.getKey()) == Origine.FIXE) continue;
            Double mult = premier(cfg.multiplicateurs, e.getKey());
            if (mult != null) {
                e.setValue(e.getValue() * mult);
            }
        }

        // Publication des nouveaux prix.
        valeurs = v;
        // Published before the rebuild, because Catalogue reads prices through valeur() and
        // origine().
        origines = o;

        LOGGER.info("[Dynasty Commerce] Prix du marchand : {} objets évalués sur {} ({} recettes lues) en {} ms.",
                v.size(), class_7923.field_41178.method_10204(), recettes.size(), System.currentTimeMillis() - t0);
        // Tout calculé : les catégories de la vitrine se reconstruisent à partir des prix.
        Catalogue.reconstruire(server);
    }

    private static Double premier(List<MarchandConfig.Valeur> liste, class_1792 item) {
        for (MarchandConfig.Valeur val : liste) {
            if (val.motif().test(item, null)) {
                return val.valeur();
            }
        }
        return null;
    }

    // ===================================================================
    //                          Recettes
    // ===================================================================

    private static List<Rec> recettes(MinecraftServer server) {
        class_5455.class_6890 acces = server.method_30611();
        List<Rec> out = new ArrayList<>();
        for (class_8786<?> entry : server.method_3772().method_8126()) {
            try {
                class_1860<?> recette = entry.comp_1933();
                class_1799 res = recette.method_8110(acces);
                // Quantity is later used as a divisor, so results with zero or negative counts are
                // dropped.
                if (res == null || res.method_7960() || res.method_7947() <= 0) continue;

                List<class_1856> ingredients;
                if (recette instanceof class_8060 smithing) {
                    // Table de forge : modèle, base et ajout.
                    var a = (SmithingTransformRecipeAccessor) smithing;
                    // A smithing transform is priced from its template, base and addition.
                    ingredients = List.of(a.dynasty$template(), a.dynasty$base(), a.dynasty$addition());
                } else {
                    ingredients = recette.method_8117();
                }

                List<class_1792[]> options = new ArrayList<>();
                List<int[]> comptes = new ArrayList<>();
                for (class_1856 ing : ingredients) {
                    if (ing == null || ing.method_8103()) continue; // emplacement vide
                    class_1799[] stacks = ing.method_8105();
                    // An ingredient that no stack can satisfy makes the recipe impossible to cost.
                    // The options are cleared so the recipe is dropped below.
                    if (stacks.length == 0) {
                        options.clear();
                        break;
                    }
                    class_1792[] items = new class_1792[stacks.length];
                    int[] n = new int[stacks.length];
                    for (int i = 0; i < stacks.length; i++) {
                        items[i] = stacks[i].method_7909();
                        // Each option costs at least one unit.
                        n[i] = Math.max(1, stacks[i].method_7947());
                    }
                    options.add(items);
                    comptes.add(n);
                }
                // Recipes with no costable ingredients are never kept.
                if (!options.isEmpty()) {
                    out.add(new Rec(res.method_7909(), res.method_7947(), options, comptes));
                }
            } catch (Throwable ignore) {
                // Recette illisible : on l'ignore sans casser le calcul.
            }
        }
        return out;
    }

    /** Propage les prix dans les recettes jusqu'au point fixe. */
    private static void passerRecettes(List<Rec> recettes, Map<class_1792, Double> v, Map<class_1792, Origine> o,
            double marge) {
        for (int pass = 0; pass < MAX_PASSES; pass++) {
            boolean change = false;
            for (Rec r : recettes) {
                // Les objets évalués à la main sont respectés : la propagation ne
                // les écrase jamais.
                Origine actuelle = o.get(r.sortie());
                // Hand-set FIXE and BASE values are never overwritten by recipes.
                if (actuelle == Origine.FIXE || actuelle == Origine.BASE) continue;
                double cout = 0.0;
                boolean ok = true;
                for (int i = 0; i < r.options().size(); i++) {
                    class_1792[] items = r.options().get(i);
                    int[] n = r.comptes().get(i);
                    // Each slot costs its cheapest known alternative times its count. If no
                    // alternative is priced, the recipe is skipped this pass.
                    double best = Double.MAX_VALUE;
                    for (int k = 0; k < items.length; k++) {
                        Double vi = v.get(items[k]);
                        if (vi != null) {
                            best = Math.min(best, vi * n[k]);
                        }
                    }
                    if (best == Double.MAX_VALUE) {
                        ok = false;
                        break;
                    }
                    cout += best;
                }
                if (!ok) continue;
                // Example: 2 planks at 0.5 each cost 1.0. Divided by 4 sticks that gives 0.25, and
                // with a margin of 0.1 it gives 0.275 per stick.
                double unite = cout / r.quantite() * (1.0 + marge);
                Double cur = v.get(r.sortie());
                // A DEFAUT or ESTIME value is replaced by any recipe cost. After that the origin
                // is RECETTE, and only a strictly cheaper recipe replaces it. The 1e-9 tolerance
                // stops rounding noise from counting as a change.
                if (cur == null || actuelle == Origine.DEFAUT || actuelle == Origine.ESTIME
                        || unite < cur - 1e-9) {
                    v.put(r.sortie(), unite);
                    o.put(r.sortie(), Origine.RECETTE);
                    change = true;
                }
            }
            // Prices only decrease once set, so passes settle. MAX_PASSES bounds long or cyclic
            // chains.
            if (!change) return; // point fixe atteint
        }
    }

    // ===================================================================
    //                      Export CSV d'audit
    // ===================================================================

    /**
     * Écrit le tableau complet des valeurs dans {@code prix-calcules.csv} (dossier
     * donné). Colonnes : objet, valeur, prix d'achat marchand, prix de rachat,
     * origine, catégories de vente, rachat autorisé.
     */
    public static Path exporter(Path dir) throws Exception {
        MarchandConfig cfg = MarchandConfig.get();
        Path f = dir.resolve("prix-calcules.csv");
        Files.createDirectories(dir);
        try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
            // The leading BOM lets spreadsheet tools detect UTF-8. A semicolon separator is used
            // because fmt writes a comma as the decimal separator.
            w.write("\uFEFFobjet;valeur;achat au marchand;rachat par le marchand;origine;vendu dans;rachete\n");
            List<class_1792> items = new ArrayList<>();
            for (class_1792 item : class_7923.field_41178) {
                if (item != class_1802.field_8162) items.add(item);
            }
            items.sort((a, b) -> class_7923.field_41178.method_10221(a).toString()
                    .compareTo(class_7923.field_41178.method_10221(b).toString()));
            for (class_1792 item : items) {
                double val = valeur(item);
                String id = class_7923.field_41178.method_10221(item).toString();
                if (val < 0) {
                    // Unpriced items keep their row with empty price columns and are marked as not
                    // bought back.
                    w.write(id + ";;;;sans prix;;non\n");
                    continue;
                }
                boolean rachete = !Motif.anyItem(cfg.invendables, item);
                w.write(id + ";" + fmt(val) + ";" + fmt(val * cfg.margeVente) + ";" + fmt(val * cfg.tauxRachat)
                        + ";" + origine(item).name().toLowerCase(Locale.ROOT)
                        + ";" + String.join(" ", Catalogue.categoriesDe(item))
                        + ";" + (rachete ? "oui" : "non") + "\n");
            }
        }
        return f;
    }

    private static String fmt(double d) {
        // Locale.FRANCE gives two decimals with a comma, for example 2,20.
        return String.format(Locale.FRANCE, "%.2f", d);
    }
}
