package com.norralor.commerce.marchand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1747;
import net.minecraft.class_1772;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9636;
import net.minecraft.server.MinecraftServer;

/**
 * Vue du marchand pour le joueur : l'ensemble des articles vendus, répartis dans
 * les onglets (catégories) de la configuration.
 *
 * <p>Reconstruit après chaque réévaluation des prix ({@link Evaluateur#calculer}).
 */
public final class Catalogue {

    /** Un article du marchand : l'objet + sa valeur (et, pour un œuf, son métier). */
    public record Article(class_1799 stack, double valeur, String metierOeuf) {

        public boolean estOeuf() {
            return metierOeuf != null;
        }

        public String id() {
            return class_7923.field_41178.method_10221(stack.method_7909()).toString();
        }
    }

    /**
     * Both maps are replaced as a whole at the end of reconstruire and never edited in place, so a
     * reader sees either the old catalogue or the new one.
     */
    private static Map<String, List<Article>> parCategorie = new HashMap<>();
    private static Map<class_1792, List<String>> categoriesParObjet = new HashMap<>();

    private Catalogue() {
    }

    /** Articles vendus dans une catégorie (liste vide si la catégorie est inconnue/vide). */
    public static List<Article> articles(String categorie) {
        // Returns the stored list itself. An unknown category gets an immutable List.of().
        return parCategorie.getOrDefault(categorie, List.of());
    }

    /** Catégories dans lesquelles un objet est vendu (peut être vide). */
    public static List<String> categoriesDe(class_1792 item) {
        // Only pattern-matched items are recorded here. Egg and enchanted-book articles never
        // appear in this map.
        return categoriesParObjet.getOrDefault(item, List.of());
    }

    /**
     * Reconstruit toutes les catégories depuis {@link Evaluateur} et la config.
     */
    static void reconstruire(MinecraftServer server) {
        MarchandConfig cfg = MarchandConfig.get();
        Map<String, List<Article>> out = new HashMap<>();
        Map<class_1792, List<String>> parObjet = new HashMap<>();

        // Objets réservés à une catégorie exclusive : interdits dans toutes les autres.
        List<MarchandConfig.Categorie> exclusives = new ArrayList<>();
        for (MarchandConfig.Categorie c : cfg.categories.values()) {
            // An exclusive category without patterns could never claim an item, so it is left out.
            if (c.exclusif() && !c.motifs().isEmpty()) {
                exclusives.add(c);
            }
        }

        for (MarchandConfig.Categorie cat : cfg.categories.values()) {
            List<Article> liste = new ArrayList<>();

            // Œufs de spawn.
            if (cat.oeufs()) {
                for (var job : cfg.oeufs.entrySet()) {
                    for (var egg : job.getValue().entrySet()) {
                        class_2960 id = class_2960.method_12829(egg.getKey());
                        if (id != null && class_7923.field_41178.method_10250(id)) {
                            // Eggs use the configured price as is. The job key is stored so that
                            // estOeuf() returns true.
                            liste.add(new Article(new class_1799(class_7923.field_41178.method_10223(id)),
                                    egg.getValue(), job.getKey()));
                        }
                    }
                }
            }
            // Livres enchantés.
            if (cat.livres()) {
                // valeur() returns -1 for an unpriced book, which is clamped to 0. Example: book
                // 10, valeurParNiveau 5, max level 5 gives 10 + 5*5 = 35.
                double livre = Math.max(0.0, Evaluateur.valeur(class_1802.field_8598));
                var registre = server.method_30611().method_30530(class_7924.field_41265);
                // Tri par identifiant.
                List<class_6880.class_6883<class_1887>> entries = new ArrayList<>(registre.method_40270().toList());
                entries.sort(Comparator.comparing(e -> e.method_40237().method_29177().toString()));
                for (var e : entries) {
                    // Enchantments in the tag class_9636.field_51551 are never sold.
                    if (e.method_40220(class_9636.field_51551)) continue;
                    // Only the maximum level is sold, and it is at least 1.
                    int niveau = Math.max(1, e.comp_349().method_8183());
                    class_1799 book = class_1772.method_7808(new class_1889(e, niveau));
                    liste.add(new Article(book, livre + niveau * cfg.valeurParNiveau, null));
                }
            }
            // Objets qui correspondent aux motifs de la catégorie.
            if (!cat.motifs().isEmpty()) {
                List<class_1792> items = new ArrayList<>();
                for (class_1792 item : class_7923.field_41178) {
                    // Skips air and unpriced items, since valeur() is -1 when there is no price.
                    if (item == class_1802.field_8162 || Evaluateur.valeur(item) < 0) continue;
                    if (cat.blocsSeulement() && !(item instanceof class_1747)) continue;
                    if (Motif.anyItem(cfg.nonAchetables, item)) continue;
                    // Items that only got the block floor price are sold only in categories that
                    // allow estimates.
                    if (!cat.estimes() && Evaluateur.origine(item) == Evaluateur.Origine.ESTIME) continue;
                    if (!Motif.anyItem(cat.motifs(), item)) continue;
                    // Exclusion mutuelle : un objet réservé à une catégorie exclusive
                    // n'entre que dans les catégories exclusives qui le matchent.
                    if (!cat.exclusif() && dansUneExclusive(exclusives, item)) continue;
                    items.add(item);
                }
                items.sort(Comparator.comparing(
                        i -> class_7923.field_41178.method_10221(i).toString()));
                for (class_1792 item : items) {
                    liste.add(new Article(new class_1799(item), Evaluateur.valeur(item), null));
                    // A category id is appended in cfg.categories iteration order, so one item can
                    // list several categories.
                    parObjet.computeIfAbsent(item, k -> new ArrayList<>()).add(cat.id());
                }
            }
            out.put(cat.id(), liste);
        }
        parCategorie = out;
        categoriesParObjet = parObjet;
    }

    /** Objet réservé à au moins une catégorie exclusive ? */
    private static boolean dansUneExclusive(List<MarchandConfig.Categorie> exclusives, class_1792 item) {
        for (MarchandConfig.Categorie c : exclusives) {
            if (Motif.anyItem(c.motifs(), item)) return true;
        }
        return false;
    }

    /**
     * Recherche d'articles par identifiant ou par nom d'affichage, dans les
     * catégories données, sans doublons.
     */
    public static List<Article> chercher(List<String> categories, String texte) {
        // An empty or blank query returns nothing rather than every article.
        String t = texte.toLowerCase(Locale.ROOT).trim();
        List<Article> out = new ArrayList<>();
        if (t.isEmpty()) return out;
        for (String c : categories) {
            for (Article a : articles(c)) {
                if ((a.id().contains(t)
                        || a.stack().method_7964().getString().toLowerCase(Locale.ROOT).contains(t))
                        && out.stream().noneMatch(b -> class_1799.method_31577(b.stack(), a.stack()))) {
                    out.add(a);
                }
            }
        }
        return out;
    }
}
