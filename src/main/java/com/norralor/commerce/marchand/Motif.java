package com.norralor.commerce.marchand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.class_1299;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Une ligne de motif du marchand.
 *
 * <p>Formes acceptées :
 * <ul>
 *   <li>{@code *} — tout ;</li>
 *   <li>{@code minecraft:diamond} — l'item exact ;</li>
 *   <li>{@code minecraft:*} ou {@code *stone*} — glob sur l'identifiant ;</li>
 *   <li>{@code #minecraft:logs} — un tag d'item ;</li>
 *   <li>et, en suffixe : {@code *+bloc} (les blocs seulement), {@code *+vanilla},
 *       {@code *+modde}, {@code *+nourriture}, {@code *+enchante},
 *       {@code *+non_enchante}.</li>
 * </ul>
 */
public final class Motif {

    /**
     * Kept as written after trimming and lower-casing, suffixes included; source() and toString()
     * return it.
     */
    private final String source;
    private final String exact;       // "minecraft:diamond"            (null si pas exact)
    private final Pattern glob;       // sur l'id complet               (null si pas glob)
    private final class_2960 tag;     // tag d'item                     (null si pas tag)
    private final boolean tout;       // "*" ou motif vide

    private boolean bloc;
    private boolean vanilla;
    private boolean modde;
    private boolean nourriture;
    private boolean enchante;
    private boolean nonEnchante;

    private Motif(String source, String exact, Pattern glob, class_2960 tag, boolean tout) {
        this.source = source;
        this.exact = exact;
        this.glob = glob;
        this.tag = tag;
        this.tout = tout;
    }

    /** Lit un motif, ou {@code null} s'il est illisible. */
    public static Motif parse(String raw) {
        if (raw == null) return null;
        String texte = raw.trim().toLowerCase(Locale.ROOT);
        if (texte.isEmpty()) return null;

        // "+bloc" splits into an empty base and "bloc", so a suffix alone filters every item.
        String[] parts = texte.split("\\+");
        // Only plus signs, such as "+++", leave no piece at all: unreadable.
        if (parts.length == 0) return null;
        String base = parts[0].trim();

        Motif motif;
        // An empty base counts as "*", so only the suffix filters restrict the match.
        if (base.equals("*") || base.isEmpty()) {
            motif = new Motif(texte, null, null, null, true);
        } else if (base.startsWith("#")) {
            class_2960 id = class_2960.method_12829(base.substring(1));
            // A tag id that the parser rejects makes the whole line unreadable, so parseAll
            // reports it.
            if (id == null) return null;
            motif = new Motif(texte, null, null, id, false);
        } else if (base.contains("*")) {
            // Each star closes the quoted run, inserts ".*" and reopens it: "*stone*" becomes
            // \Q\E.*\Qstone\E.*\Q\E, with every other character matched literally.
            String regex = Pattern.quote(base).replace("*", "\\E.*\\Q");
            motif = new Motif(texte, null, Pattern.compile(regex), null, false);
        } else {
            // A bare name gets the default namespace: "diamond" becomes "minecraft:diamond".
            motif = new Motif(texte, base.contains(":") ? base : "minecraft:" + base, null, null, false);
        }

        for (int i = 1; i < parts.length; i++) {
            // Suffixes are already lower-cased, so only these spellings, with or without accents,
            // switch a filter on.
            switch (parts[i].trim()) {
                case "bloc", "blocs" -> motif.bloc = true;
                case "vanilla" -> motif.vanilla = true;
                case "modde", "moddé" -> motif.modde = true;
                case "nourriture", "aliment" -> motif.nourriture = true;
                case "enchante", "enchanté" -> motif.enchante = true;
                case "non_enchante", "non_enchanté" -> motif.nonEnchante = true;
                default -> { /* suffixe inconnu : ignoré, sans tuer le motif */ }
            }
        }
        return motif;
    }

    /** Lit une liste de motifs, en signalant ceux qu'on ne comprend pas. */
    public static List<Motif> parseAll(Iterable<String> raws, List<String> problems, String where) {
        List<Motif> out = new ArrayList<>();
        if (raws == null) return out;
        for (String brut : raws) {
            Motif motif = parse(brut);
            if (motif == null) {
                problems.add(where + " : motif illisible « " + brut + " »");
            } else {
                out.add(motif);
            }
        }
        return out;
    }

    /** Le motif tel qu'il a été écrit. */
    public String source() {
        return source;
    }

    /** Le motif désigne-t-il un item unique, sans attribut ? */
    public boolean estExact() {
        // A suffix makes the line filtered, not exact, even though exact() still returns the id.
        return exact != null && !bloc && !vanilla && !modde && !nourriture && !enchante && !nonEnchante;
    }

    /** L'identifiant d'un motif exact ({@code "minecraft:diamond"}), sinon {@code null}. */
    public String exact() {
        return exact;
    }

    /** Le stack correspond-il au motif ? */
    public boolean test(class_1792 item, class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(item);

        // Suffix filters run before the base form, so "*+vanilla" still rejects other namespaces.
        if (!filtres(item, id, stack)) return false;
        if (tout) return true;
        if (exact != null) return exact.equals(id.toString());
        if (glob != null) return glob.matcher(id.toString()).matches();
        if (tag != null) {
            if (class_7923.field_41178.method_47983(item)
                    .method_40220(class_6862.method_40092(class_7924.field_41197, tag))) {
                return true;
            }
            // utile pour des items de blocs rangés dans des tags de blocs
            return item instanceof class_1747 blocItem
                    && class_7923.field_41175.method_47983(blocItem.method_7711())
                    .method_40220(class_6862.method_40092(class_7924.field_41254, tag));
        }
        return false;
    }

    public boolean test(class_1799 stack) {
        return stack != null && !stack.method_7960() && test(stack.method_7909(), stack);
    }

    private boolean filtres(class_1792 item, class_2960 id, class_1799 stack) {
        // The suffix filters are cumulative: every flag set must hold.
        if (bloc && !(item instanceof class_1747)) return false;
        if (vanilla && !id.method_12836().equals("minecraft")) return false;
        if (modde && id.method_12836().equals("minecraft")) return false;
        if (nourriture && !item.method_57347().method_57832(class_9334.field_50075)) return false;
        if (enchante || nonEnchante) {
            // A null stack counts as not enchanted, so with a bare item "+enchante" never matches
            // and "+non_enchante" always passes.
            boolean avecEnchant = stack != null && estEnchante(stack);
            if (enchante && !avecEnchant) return false;
            if (nonEnchante && avecEnchant) return false;
        }
        return true;
    }

    /** Enchantements portés ou enchantements stockés (livre enchanté) : l'un ou l'autre suffit. */
    public static boolean estEnchante(class_1799 stack) {
        class_9304 enchantements = stack.method_57824(class_9334.field_49633);
        class_9304 stockes = stack.method_57824(class_9334.field_49643);
        return (enchantements != null && !enchantements.method_57543())
                || (stockes != null && !stockes.method_57543());
    }

    /** Le motif désigne-t-il ce type d'entité ? (les filtres d'item sont sans objet ici) */
    public boolean test(class_1299<?> type) {
        // Suffix filters are not applied here, so "*+bloc" accepts every entity type.
        class_2960 id = class_7923.field_41177.method_10221(type);
        if (tout) return true;
        if (exact != null) return exact.equals(id.toString());
        if (glob != null) return glob.matcher(id.toString()).matches();
        if (tag != null) {
            return class_7923.field_41177.method_47983(type)
                    .method_40220(class_6862.method_40092(class_7924.field_41266, tag));
        }
        return false;
    }

    /** Au moins un des motifs accepte-t-il ce stack ? */
    public static boolean anyItem(List<Motif> motifs, class_1799 stack) {
        for (Motif motif : motifs) {
            if (motif.test(stack)) return true;
        }
        return false;
    }

    /** Au moins un des motifs accepte-t-il cet item nu ? */
    public static boolean anyItem(List<Motif> motifs, class_1792 item) {
        for (Motif motif : motifs) {
            // With no stack, the enchantment filters see the item as unenchanted.
            if (motif.test(item, null)) return true;
        }
        return false;
    }

    public static boolean anyEntity(List<Motif> motifs, class_1299<?> type) {
        for (Motif motif : motifs) {
            if (motif.test(type)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return source;
    }
}
