/*
 * Reads two JSON files from a dynasty_commerce folder under the loader's config directory into
 * public static fields: numeric trade settings, an ordered list of item categories that each name
 * a trigger and a minimum unit price, and a fallback category. load() creates the folder, writes
 * default files where absent, reads both files and collects readable problem messages instead of
 * failing, then returns them; calling it again rewrites the static state. classify() reads the
 * categories and fallback to place an item stack, checking explicit item ids across every category
 * before any tag.
 */
package com.norralor.commerce;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration JSON de l'extension, rechargeable à chaud ({@code /vente admin recharger}) :
 * - {@code config/dynasty_commerce/config.json} : paramètres généraux
 * - {@code config/dynasty_commerce/categories.json} : catégories d'objets → déclencheur Dynasty Salary
 *
 * <p>Une erreur de syntaxe ne plante pas le chargement : la version précédente reste en vigueur
 * et l'erreur est remontée à l'admin.
 */
public final class CommerceConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Secondes avant expiration d'une offre de vente directe. */
    public static int offerSeconds = 120;
    /** Distance max (blocs) entre vendeur et acheteur au moment de l'échange (0 = illimité). */
    public static int directSaleDistance = 16;
    /** Distance max (blocs) pour acheter dans une boutique. */
    public static int shopDistance = 8;
    /** Plafond de boutiques par joueur (0 = illimité). */
    public static int maxShopsPerPlayer = 10;
    /** Taxe prélevée sur chaque vente (%). */
    public static int taxPercent = 0;
    /** Plafond d'objets rémunérés par vendeur et par jour (0 = illimité). */
    public static int dailySalaryCap = 0;

    /**
     * Catégorie d'objets vendus. {@code minUnitPrice} : prix unitaire minimal autorisé
     * (anti-micro-vente pour gonfler un salaire). 0 = pas de minimum.
     */
    public record Category(String name, String trigger, List<class_2960> items,
                           List<class_6862<class_1792>> tags, int minUnitPrice) {}

    /**
     * Order matters because classify returns the first match; loadCategories replaces the whole
     * list with a new one rather than editing it in place.
     */
    public static List<Category> categories = new ArrayList<>();
    /** Catégorie des objets qui ne correspondent à aucune autre. */
    public static Category fallback = new Category("Divers", "VENTE_AUTRE", List.of(), List.of(), 0);

    private CommerceConfig() {}

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("dynasty_commerce");
    }

    /** Charge toute la configuration. Chaque problème est remonté à l'admin. */
    public static List<String> load() {
        // An empty list means both files were read without any issue.
        List<String> problems = new ArrayList<>();
        // An unreadable config.json is reported by loadMain and categories.json is still read; any
        // other failure aborts here, and the categories then stay as they were.
        try {
            // Does nothing if the folder already exists; it must exist before the default files
            // can be written into it.
            Files.createDirectories(dir());
            loadMain(dir().resolve("config.json"), problems);
            loadCategories(dir().resolve("categories.json"), problems);
        } catch (Exception e) {
            problems.add("Lecture de la configuration impossible : " + e.getMessage());
            LOGGER.error("Configuration illisible", e);
        }
        // Each problem is also logged as a warning, so it reaches the server log even if the
        // caller does not show the returned list.
        problems.forEach(p -> LOGGER.warn("[Dynasty Commerce] {}", p));
        return problems;
    }

    /**
     * Classe un objet dans une catégorie : la première qui le liste, sinon celle dont un tag
     * correspond, sinon la {@code fallback}. Pilote aussi bien le métier du vendeur que le
     * prix minimal toléré.
     */
    public static Category classify(class_1799 stack) {
        // Resolves the stack's item to its identifier so it can be compared with the ids parsed
        // from the "objets" lists.
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // The id pass covers every category before any tag is tried, so an item listed by id in a
        // later category wins over a tag match in an earlier one.
        for (Category c : categories) {
            if (c.items().contains(id)) return c;
        }
        // Tags are tested in category order and then in list order; a tag that no loaded content
        // defines simply never matches.
        for (Category c : categories) {
            for (class_6862<class_1792> tag : c.tags()) {
                if (stack.method_31573(tag)) return c;
            }
        }
        // Also reached when no category loaded, so every stack gets a category.
        return fallback;
    }

    // --- config.json ---

    private static void loadMain(Path f, List<String> problems) throws Exception {
        // On first run the current in-memory values are written out as the file and nothing is
        // read back, so the fields stay as they are.
        if (!Files.exists(f)) {
            JsonObject o = new JsonObject();
            o.addProperty("_aide", "Après modification : /vente admin recharger. 0 = illimité / désactivé.");
            o.addProperty("expiration_offre_secondes", offerSeconds);
            o.addProperty("distance_max_vente_directe", directSaleDistance);
            o.addProperty("distance_max_achat_boutique", shopDistance);
            o.addProperty("boutiques_max_par_joueur", maxShopsPerPlayer);
            o.addProperty("taxe_pourcent", taxPercent);
            o.addProperty("plafond_objets_comptes_par_jour", dailySalaryCap);
            write(f, o);
            return;
        }
        JsonObject o;
        try {
            o = read(f);
        } catch (Exception e) {
            problems.add("config.json illisible (virgule, accolade ou guillemet manquant ?) : "
                    + e.getMessage());
            // Returning here leaves all six settings untouched, unlike a missing key, which only
            // keeps that one setting.
            return; // garde les réglages en vigueur
        }
        // Each value is range-checked: for example "taxe_pourcent": 150 falls outside 0–100, a
        // problem is recorded and taxPercent keeps its previous value (0 on first load).
        // shopDistance is the only setting whose minimum is 1.
        offerSeconds = readInt(o, "expiration_offre_secondes", offerSeconds, 10, 3600, problems);
        directSaleDistance = readInt(o, "distance_max_vente_directe", directSaleDistance, 0, 100000, problems);
        shopDistance = readInt(o, "distance_max_achat_boutique", shopDistance, 1, 64, problems);
        maxShopsPerPlayer = readInt(o, "boutiques_max_par_joueur", maxShopsPerPlayer, 0, 1000, problems);
        taxPercent = readInt(o, "taxe_pourcent", taxPercent, 0, 100, problems);
        dailySalaryCap = readInt(o, "plafond_objets_comptes_par_jour", dailySalaryCap, 0, 1000000, problems);
    }

    // --- categories.json ---

    private static void loadCategories(Path f, List<String> problems) throws Exception {
        // The defaults are written and then read back, so a fresh file goes through the same
        // parsing as an edited one; a failed write propagates to load.
        if (!Files.exists(f)) write(f, defaultCategories());
        JsonObject root;
        try {
            root = read(f);
        } catch (Exception e) {
            problems.add("categories.json illisible (virgule, accolade ou guillemet manquant ?) : "
                    + e.getMessage());
            // Keeps the previous categories and fallback when some are loaded; when the list is
            // empty, the built-in defaults are parsed from memory so classification still has
            // categories.
            if (!categories.isEmpty()) return; // garde la version précédente
            root = defaultCategories();
        }
        // Built separately and assigned only after the loop; a type error inside the loop (for
        // example "objets" not being an array) throws out to load, and categories and fallback
        // keep their old values.
        List<Category> loaded = new ArrayList<>();
        if (root.has("categories") && root.get("categories").isJsonArray()) {
            // Counts every element, objects or not, so an unnamed third entry becomes "Catégorie
            // 3" whatever precedes it.
            int n = 0;
            for (JsonElement el : root.getAsJsonArray("categories")) {
                n++;
                if (!el.isJsonObject()) continue;
                JsonObject c = el.getAsJsonObject();
                String name = c.has("nom") ? c.get("nom").getAsString() : "Catégorie " + n;
                // Normalised by trimming and upper-casing, so " vente_potion " becomes
                // "VENTE_POTION"; a missing or blank trigger drops the whole category.
                String trigger = c.has("declencheur") ? c.get("declencheur").getAsString().trim().toUpperCase() : null;
                if (trigger == null || trigger.isEmpty()) {
                    problems.add("catégorie « " + name + " » : \"declencheur\" manquant, ignorée");
                    continue;
                }
                // An unknown trigger is only reported: the category is still loaded and still
                // captures its items.
                if (!SalaryBridge.triggerExists(trigger)) {
                    problems.add("catégorie « " + name + " » : déclencheur inconnu de Dynasty Salary \""
                            + trigger + "\" (les ventes ne compteront pas)");
                }
                List<class_2960> items = new ArrayList<>();
                if (c.has("objets")) {
                    for (JsonElement i : c.getAsJsonArray("objets")) {
                        // An unparseable id yields null here and only that entry is skipped, the
                        // rest of the category still loads.
                        class_2960 id = class_2960.method_12829(i.getAsString().trim());
                        if (id == null) {
                            problems.add("catégorie « " + name + " » : identifiant d'objet invalide "
                                    + i.getAsString());
                            continue;
                        }
                        items.add(id);
                    }
                }
                List<class_6862<class_1792>> tags = new ArrayList<>();
                if (c.has("tags")) {
                    for (JsonElement t : c.getAsJsonArray("tags")) {
                        String raw = t.getAsString().trim();
                        // Accepts the "#" prefix used to write tags, so "#minecraft:logs" and
                        // "minecraft:logs" give the same tag.
                        if (raw.startsWith("#")) raw = raw.substring(1);
                        class_2960 id = class_2960.method_12829(raw);
                        if (id == null) {
                            problems.add("catégorie « " + name + " » : tag invalide " + t.getAsString());
                            continue;
                        }
                        // Builds a tag key on the item registry from the parsed id.
                        tags.add(class_6862.method_40092(class_7924.field_41197, id));
                    }
                }
                // Negative minimums are clamped, so -5 becomes 0, meaning no minimum.
                int min = c.has("prix_minimum_par_objet") ? Math.max(0, c.get("prix_minimum_par_objet").getAsInt()) : 0;
                // Copies into immutable lists, matching the List.of() used for the fallback.
                loaded.add(new Category(name, trigger, List.copyOf(items), List.copyOf(tags), min));
            }
        }
        // If the same item appears in two categories, the earlier one in the file always wins in
        // classify.
        categories = loaded;
        // Le déclencheur de repli est lu dans le fichier (par défaut VENTE_AUTRE).
        String fb = root.has("declencheur_par_defaut")
                ? root.get("declencheur_par_defaut").getAsString().trim().toUpperCase()
                : "VENTE_AUTRE";
        // Same rule as for categories: a missing or negative value gives 0.
        int fbMin = root.has("prix_minimum_par_defaut")
                ? Math.max(0, root.get("prix_minimum_par_defaut").getAsInt()) : 0;
        // The fallback always carries the name "Divers" and no items or tags; only its trigger and
        // minimum come from the file.
        fallback = new Category("Divers", fb, List.of(), List.of(), fbMin);
        LOGGER.info("[Dynasty Commerce] {} catégories de vente chargées.", categories.size());
    }

    /**
     * The "_aide" help array is written for readers and never read back, since loadCategories only
     * reads "categories", "declencheur_par_defaut" and "prix_minimum_par_defaut".
     */
    private static JsonObject defaultCategories() {
        JsonObject root = new JsonObject();
        JsonArray aide = new JsonArray();
        aide.add("Chaque objet vendu est classé dans la PREMIÈRE catégorie qui le contient (liste \"objets\", puis \"tags\").");
        aide.add("declencheur = déclencheur de Dynasty Salary (VENTE_POTION, VENTE_ARME…) : le vendeur est payé selon son métier.");
        aide.add("tags : tags d'objets Minecraft ou des mods (ex. minecraft:logs, c:crops). Un tag inexistant est simplement ignoré.");
        aide.add("prix_minimum_par_objet : empêche les ventes à prix ridicule faites pour gonfler un salaire (0 = pas de minimum).");
        aide.add("Après modification : /vente admin recharger.");
        root.add("_aide", aide);
        JsonArray cats = new JsonArray();
        cats.add(cat("Potions", "VENTE_POTION", new String[]{"c:potions"}, new String[]{
                "minecraft:potion", "minecraft:splash_potion", "minecraft:lingering_potion"}));
        cats.add(cat("Sellerie et équipement de cheval", "VENTE_MARECHAL", new String[]{}, new String[]{
                "minecraft:saddle", "minecraft:lead", "minecraft:leather_horse_armor",
                "minecraft:iron_horse_armor", "minecraft:golden_horse_armor", "minecraft:diamond_horse_armor"}));
        cats.add(cat("Armures", "VENTE_ARMURE",
                new String[]{"minecraft:head_armor", "minecraft:chest_armor", "minecraft:leg_armor",
                        "minecraft:foot_armor", "c:armors"}, new String[]{"minecraft:shield"}));
        cats.add(cat("Armes", "VENTE_ARME",
                new String[]{"minecraft:swords", "c:tools/melee_weapon", "c:tools/ranged_weapon"},
                new String[]{"minecraft:bow", "minecraft:crossbow", "minecraft:trident", "minecraft:mace",
                        "minecraft:arrow"}));
        cats.add(cat("Livres", "VENTE_LIVRE", new String[]{"minecraft:bookshelf_books"},
                new String[]{"minecraft:book", "minecraft:enchanted_book", "minecraft:writable_book",
                        "minecraft:written_book"}));
        cats.add(cat("Poissons", "VENTE_POISSON",
                new String[]{"minecraft:fishes", "c:foods/raw_fish", "c:foods/cooked_fish"}, new String[]{}));
        cats.add(cat("Pâtisseries", "VENTE_PATISSERIE",
                new String[]{"c:foods/cookie", "c:foods/pie", "c:foods/bread"}, new String[]{
                        "minecraft:cake", "minecraft:cookie", "minecraft:pumpkin_pie", "minecraft:bread"}));
        cats.add(cat("Récoltes", "VENTE_RECOLTE",
                new String[]{"c:crops", "c:foods/fruit", "c:foods/vegetable", "c:foods/berry"},
                new String[]{"minecraft:wheat", "minecraft:carrot", "minecraft:potato", "minecraft:beetroot",
                        "minecraft:melon_slice", "minecraft:melon", "minecraft:pumpkin", "minecraft:apple",
                        "minecraft:sweet_berries", "minecraft:glow_berries", "minecraft:sugar_cane",
                        "minecraft:cocoa_beans"}));
        cats.add(cat("Laine", "VENTE_LAINE", new String[]{"minecraft:wool"}, new String[]{}));
        cats.add(cat("Bois", "VENTE_BOIS",
                new String[]{"minecraft:logs", "minecraft:planks", "c:stripped_logs", "c:stripped_woods"},
                new String[]{}));
        cats.add(cat("Menuiserie", "VENTE_MENUISERIE",
                new String[]{"minecraft:wooden_stairs", "minecraft:wooden_slabs", "minecraft:wooden_fences",
                        "minecraft:fence_gates", "minecraft:wooden_doors", "minecraft:wooden_trapdoors",
                        "minecraft:wooden_buttons", "minecraft:wooden_pressure_plates", "minecraft:signs",
                        "minecraft:hanging_signs", "c:chests/wooden", "c:barrels/wooden", "c:bookshelves"},
                new String[]{"minecraft:crafting_table", "minecraft:lectern", "minecraft:composter",
                        "minecraft:loom", "minecraft:cartography_table", "minecraft:fletching_table",
                        "minecraft:smithing_table"}));
        cats.add(cat("Minerais", "VENTE_MINERAI", new String[]{"c:ores", "c:raw_materials", "c:ingots"},
                new String[]{"minecraft:coal", "minecraft:diamond", "minecraft:emerald", "minecraft:lapis_lazuli",
                        "minecraft:redstone", "minecraft:quartz", "minecraft:amethyst_shard"}));
        root.add("categories", cats);
        root.addProperty("declencheur_par_defaut", "VENTE_AUTRE");
        root.addProperty("prix_minimum_par_defaut", 0);
        return root;
    }

    /**
     * Takes tags before items, so each call above passes its tag array first; every generated
     * category starts with a minimum price of 0.
     */
    private static JsonObject cat(String name, String trigger, String[] tags, String[] items) {
        JsonObject c = new JsonObject();
        c.addProperty("nom", name);
        c.addProperty("declencheur", trigger);
        JsonArray t = new JsonArray();
        for (String s : tags) t.add(s);
        c.add("tags", t);
        JsonArray i = new JsonArray();
        for (String s : items) i.add(s);
        c.add("objets", i);
        c.addProperty("prix_minimum_par_objet", 0);
        return c;
    }

    private static JsonObject read(Path f) throws Exception {
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            // A file whose top level is not a JSON object throws here and is reported by the
            // caller as unreadable.
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static void write(Path f, JsonObject o) throws Exception {
        // Opening this writer replaces any existing content, but it is only reached when the file
        // does not exist yet.
        try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
            GSON.toJson(o, w);
        }
    }

    /**
     * Returns def, the setting's current value, when the key is absent (silently), when the value
     * is not an integer such as "abc", or when it lies outside min–max; the last two cases each
     * add one problem.
     */
    private static int readInt(JsonObject o, String key, int def, int min, int max, List<String> problems) {
        if (!o.has(key)) return def;
        try {
            int v = o.get(key).getAsInt();
            if (v < min || v > max) {
                problems.add("config.json : \"" + key + "\" = " + v + " hors limites (" + min + "–" + max
                        + "), " + def + " utilisé");
                return def;
            }
            return v;
        } catch (Exception e) {
            problems.add("config.json : \"" + key + "\" doit être un nombre entier, " + def + " utilisé");
            return def;
        }
    }
}
