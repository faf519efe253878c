package com.norralor.commerce.marchand;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Réglages du marchand, lus dans {@code config/dynasty_commerce/marchand.json} et rechargeables à
 * chaud ({@code /marchand recharger}).
 *
 * <p>Le fichier par défaut est livré dans le mod, à côté de cette classe : il donne les réglages
 * en vigueur tant qu'aucun chargement n'a réussi, et il est recopié dans le dossier de config
 * s'il y manque. Une erreur de syntaxe garde les réglages en vigueur ; une erreur dans une entrée
 * est signalée et le reste du fichier est chargé.
 */
public final class MarchandConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Marchand");
    private static final String FICHIER = "marchand.json";
    /** Plafond des prix lus, contre les fautes de frappe (un zéro de trop). */
    private static final double PRIX_MAX = 1_000_000_000;

    /** Un marchand type : son nom, son aspect, ses catégories et qui peut traiter avec lui. */
    public record Preset(String id, String nom, String profession, List<String> categories,
                         List<String> metiersAutorises, boolean rachete) {}

    /** Un onglet de la boutique. */
    public record Categorie(String id, String nom, String icone, List<Motif> motifs, boolean exclusif,
                            boolean oeufs, boolean livres, boolean blocsSeulement, boolean estimes,
                            List<String> metiers) {}

    /** Un prix (ou un facteur) attaché à un motif. */
    public record Valeur(Motif motif, double valeur) {}

    /**
     * Part du rachat du jour jusqu'à {@code jusqua} SolarCoins de valeur cumulée (pas un nombre
     * d'objets : c'est la valeur que MarchandService passe à Quotas), payée à {@code taux}
     * (jusqua ≤ 0 : sans limite).
     */
    public record Palier(double jusqua, double taux) {}

    /** Déclencheur Dynasty Salary et les objets qui le font compter. */
    public record Prime(String declencheur, List<Motif> objets) {}

    /** Avantage d'un métier : bonus à la revente, réduction à l'achat. */
    public record Bonus(List<Motif> objets, List<String> categories, List<Motif> animaux, double venteBonus,
                        double achatReduction, boolean seulementEnVille) {}

    /**
     * Replaced as a whole by a successful load, never edited after publication, so a reader
     * holding the old instance keeps a consistent snapshot.
     */
    private static volatile MarchandConfig courant = integre();

    // Valeurs par défaut (les mêmes que dans le marchand.json livré). Au rechargement, une clé
    // absente ou hors limites garde sa valeur en vigueur, pour qu'une mauvaise retouche
    // n'annule pas un bon chargement précédent.
    public double distanceMarchand = 5;
    public int distanceLaisse = 10;
    public int achatMax = 64;
    public double tauxRachat = 0.5;
    public double margeVente = 1.5;
    public double margeAntiBoucle = 0.1;
    public double margeFabrication = 0.1;
    public double valeurParNiveau = 5;
    public double bebeRatio = 0.5;
    public double blocSansPrix = 1;
    public boolean rendementsActifs = true;
    public boolean rendementsAnimaux = true;
    public double primesTauxMinimum = 1.0;

    /** Par identifiant en minuscules, dans l'ordre du fichier. */
    public final LinkedHashMap<String, Preset> presets = new LinkedHashMap<>();
    public final LinkedHashMap<String, Categorie> categories = new LinkedHashMap<>();
    /** métier → identifiant de l'œuf → prix. */
    public final Map<String, Map<String, Double>> oeufs = new LinkedHashMap<>();
    // Les motifs exacts vont dans les maps (identifiant → valeur), les autres dans les listes.
    public final Map<String, Double> fixesExacts = new HashMap<>();
    public final List<Valeur> fixesMotifs = new ArrayList<>();
    public final Map<String, Double> baseExacte = new HashMap<>();
    public final List<Valeur> baseMotifs = new ArrayList<>();
    public final List<Valeur> defauts = new ArrayList<>();
    public final List<Valeur> multiplicateurs = new ArrayList<>();
    public final List<Valeur> animaux = new ArrayList<>();
    public final List<Motif> invendables = new ArrayList<>();
    public final List<Motif> nonAchetables = new ArrayList<>();
    public final List<Palier> paliers = new ArrayList<>();
    public final List<Prime> primes = new ArrayList<>();
    /** déclencheur → motifs d'entités, dans l'ordre du fichier. */
    public final LinkedHashMap<String, List<Motif>> primesAnimaux = new LinkedHashMap<>();
    /** métier → ses bonus. */
    public final Map<String, List<Bonus>> metiers = new HashMap<>();

    private MarchandConfig() {}

    /** Les réglages en vigueur (jamais null). */
    public static MarchandConfig get() {
        return courant;
    }

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("dynasty_commerce");
    }

    /** Charge marchand.json (en l'écrivant d'abord s'il manque). Chaque problème est remonté à l'admin. */
    public static List<String> load() {
        List<String> problems = new ArrayList<>();
        try {
            Files.createDirectories(dir());
            Path f = dir().resolve(FICHIER);
            if (!Files.exists(f)) ecrireDefaut(f);
            JsonObject root = null;
            try {
                root = read(f);
            } catch (Exception e) {
                problems.add(FICHIER + " illisible (virgule, accolade ou guillemet manquant ?) : " + e.getMessage()
                        + " — les réglages en vigueur sont conservés");
            }
            if (root != null) {
                MarchandConfig cfg = lire(root, problems);
                // Published only once fully built.
                courant = cfg;
                LOGGER.info("[Dynasty Commerce] Marchand : {} presets, {} catégories chargés.",
                        cfg.presets.size(), cfg.categories.size());
            }
        } catch (Exception e) {
            problems.add("Lecture de " + FICHIER + " impossible : " + e.getMessage()
                    + " — les réglages en vigueur sont conservés");
            LOGGER.error("Configuration du marchand illisible", e);
        }
        problems.forEach(p -> LOGGER.warn("[Dynasty Commerce] {}", p));
        return problems;
    }

    /** Le marchand.json livré dans le mod, lu ; des réglages vides s'il est absent ou cassé. */
    private static MarchandConfig integre() {
        List<String> problems = new ArrayList<>();
        MarchandConfig cfg;
        try (InputStream in = MarchandConfig.class.getResourceAsStream(FICHIER)) {
            if (in == null) throw new IOException(FICHIER + " absent du mod");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                cfg = lire(JsonParser.parseReader(r).getAsJsonObject(), problems);
            }
        } catch (Exception e) {
            LOGGER.error("[Dynasty Commerce] " + FICHIER + " intégré illisible : marchand sans réglages", e);
            cfg = new MarchandConfig();
        }
        problems.forEach(p -> LOGGER.warn("[Dynasty Commerce] {} intégré : {}", FICHIER, p));
        return cfg;
    }

    /** Recopie à l'identique le fichier livré dans le mod. */
    private static void ecrireDefaut(Path f) throws IOException {
        try (InputStream in = MarchandConfig.class.getResourceAsStream(FICHIER)) {
            if (in == null) throw new IOException(FICHIER + " par défaut absent du mod");
            Files.copy(in, f);
        }
    }

    private static JsonObject read(Path f) throws Exception {
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            // A top-level value that is not a JSON object throws here and is reported like a
            // syntax error.
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // --- lecture ---

    /** Construit une nouvelle instance depuis le JSON ; les entrées fautives sont signalées et sautées. */
    private static MarchandConfig lire(JsonObject r, List<String> pb) {
        MarchandConfig c = new MarchandConfig();
        // Null while the built-in file is read, at class initialisation.
        MarchandConfig enVigueur = courant != null ? courant : c;
        String f = FICHIER;

        c.distanceMarchand = lireDouble(r, "distance_marchand", enVigueur.distanceMarchand, 1, 64, pb, f);
        c.distanceLaisse = lireInt(r, "distance_laisse", enVigueur.distanceLaisse, 1, 64, pb, f);
        c.achatMax = lireInt(r, "achat_max", enVigueur.achatMax, 1, 6400, pb, f);
        c.tauxRachat = lireDouble(r, "taux_rachat", enVigueur.tauxRachat, 0, 1, pb, f);
        c.margeVente = lireDouble(r, "marge_vente", enVigueur.margeVente, 0, 100, pb, f);
        c.margeAntiBoucle = lireDouble(r, "marge_anti_boucle", enVigueur.margeAntiBoucle, 0, 10, pb, f);
        c.margeFabrication = lireDouble(r, "marge_fabrication", enVigueur.margeFabrication, 0, 10, pb, f);
        c.valeurParNiveau = lireDouble(r, "valeur_par_niveau", enVigueur.valeurParNiveau, 0, PRIX_MAX, pb, f);
        c.bebeRatio = lireDouble(r, "ratio_bebe", enVigueur.bebeRatio, 0, 1, pb, f);
        // 0 turns the block floor off.
        c.blocSansPrix = lireDouble(r, "bloc_sans_prix", enVigueur.blocSansPrix, 0, PRIX_MAX, pb, f);
        c.rendementsActifs = lireBool(r, "rendements_actifs", enVigueur.rendementsActifs, pb, f);
        c.rendementsAnimaux = lireBool(r, "rendements_animaux", enVigueur.rendementsAnimaux, pb, f);
        c.primesTauxMinimum = lireDouble(r, "primes_taux_minimum", enVigueur.primesTauxMinimum, 0, 1, pb, f);

        JsonArray paliers = tableau(r, "paliers", pb, f);
        if (paliers != null) {
            int n = 0;
            for (JsonElement el : paliers) {
                n++;
                String ou = f + " : palier " + n;
                if (!el.isJsonObject()) {
                    pb.add(ou + " : { \"jusqua\": …, \"taux\": … } attendu, ignoré");
                    continue;
                }
                JsonObject p = el.getAsJsonObject();
                Double jusqua = nombre(p.get("jusqua"), 0, PRIX_MAX);
                Double taux = nombre(p.get("taux"), 0, 1);
                if (jusqua == null || taux == null) {
                    pb.add(ou + " : \"jusqua\" (nombre ≥ 0, 0 = sans limite) et \"taux\" (0–1) requis, ignoré");
                    continue;
                }
                c.paliers.add(new Palier(jusqua, taux));
            }
        }

        JsonObject cats = objet(r, "categories", pb, f);
        if (cats != null) {
            for (Map.Entry<String, JsonElement> e : cats.entrySet()) {
                String id = id(e.getKey());
                String ou = f + " : catégorie « " + id + " »";
                if (id.isEmpty() || !e.getValue().isJsonObject()) {
                    pb.add(ou + " : objet { … } avec un identifiant attendu, ignorée");
                    continue;
                }
                JsonObject o = e.getValue().getAsJsonObject();
                Categorie cat = new Categorie(id, texte(o, "nom", id, pb, ou), texte(o, "icone", null, pb, ou),
                        List.copyOf(motifs(o, "motifs", pb, ou)),
                        lireBool(o, "exclusif", false, pb, ou), lireBool(o, "oeufs", false, pb, ou),
                        lireBool(o, "livres", false, pb, ou), lireBool(o, "blocs_seulement", false, pb, ou),
                        lireBool(o, "estimes", false, pb, ou), ids(textes(o.get("metiers"), pb, ou + " : metiers")));
                c.categories.put(id, cat);
            }
        }

        JsonObject presets = objet(r, "presets", pb, f);
        if (presets != null) {
            for (Map.Entry<String, JsonElement> e : presets.entrySet()) {
                // Lower-cased: the commands look presets up in lower case.
                String id = id(e.getKey());
                String ou = f + " : preset « " + id + " »";
                if (id.isEmpty() || !e.getValue().isJsonObject()) {
                    pb.add(ou + " : objet { … } avec un identifiant attendu, ignoré");
                    continue;
                }
                JsonObject o = e.getValue().getAsJsonObject();
                Preset p = new Preset(id, texte(o, "nom", id, pb, ou),
                        texte(o, "profession", "minecraft:none", pb, ou),
                        ids(textes(o.get("categories"), pb, ou + " : categories")),
                        ids(textes(o.get("metiers_autorises"), pb, ou + " : metiers_autorises")),
                        lireBool(o, "rachete", true, pb, ou));
                c.presets.put(id, p);
            }
        }

        lireValeurs(r, "prix_fixes", 0, PRIX_MAX, pb, c.fixesExacts, c.fixesMotifs);
        lireValeurs(r, "prix_base", 0, PRIX_MAX, pb, c.baseExacte, c.baseMotifs);
        lireValeurs(r, "prix_par_defaut", 0, PRIX_MAX, pb, null, c.defauts);
        lireValeurs(r, "multiplicateurs", 0, 1000, pb, null, c.multiplicateurs);
        // 0 = espèce non traitée.
        lireValeurs(r, "animaux", 0, PRIX_MAX, pb, null, c.animaux);
        c.invendables.addAll(motifs(r, "invendables", pb, f));
        c.nonAchetables.addAll(motifs(r, "non_achetables", pb, f));

        JsonObject oeufs = objet(r, "oeufs", pb, f);
        if (oeufs != null) {
            for (Map.Entry<String, JsonElement> e : oeufs.entrySet()) {
                String metier = id(e.getKey());
                String ou = f + " : oeufs « " + metier + " »";
                if (metier.isEmpty() || !e.getValue().isJsonObject()) {
                    pb.add(ou + " : { \"identifiant de l'œuf\": prix } attendu, ignoré");
                    continue;
                }
                Map<String, Double> prix = c.oeufs.computeIfAbsent(metier, k -> new LinkedHashMap<>());
                for (Map.Entry<String, JsonElement> oeuf : e.getValue().getAsJsonObject().entrySet()) {
                    String item = id(oeuf.getKey());
                    if (class_2960.method_12829(item) == null) {
                        pb.add(ou + " : identifiant d'objet invalide « " + oeuf.getKey() + " »");
                        continue;
                    }
                    Double v = nombre(oeuf.getValue(), 0, PRIX_MAX);
                    if (v == null) {
                        pb.add(ou + " : « " + oeuf.getKey() + " » : prix entre 0 et " + nb(PRIX_MAX)
                                + " attendu, ignoré");
                        continue;
                    }
                    prix.put(item, v);
                }
            }
        }

        lirePrimes(r, "primes", pb, (trig, m) -> c.primes.add(new Prime(trig, List.copyOf(m))));
        lirePrimes(r, "primes_animaux", pb,
                (trig, m) -> c.primesAnimaux.computeIfAbsent(trig, k -> new ArrayList<>()).addAll(m));

        JsonObject metiers = objet(r, "metiers", pb, f);
        if (metiers != null) {
            for (Map.Entry<String, JsonElement> e : metiers.entrySet()) {
                // Lower-cased: Ponts.metier gives job ids in lower case.
                String metier = id(e.getKey());
                String ou = f + " : métier « " + metier + " »";
                if (metier.isEmpty() || !e.getValue().isJsonArray()) {
                    pb.add(ou + " : liste [ { … } ] de bonus attendue, ignoré");
                    continue;
                }
                int n = 0;
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    n++;
                    String ouB = ou + ", bonus " + n;
                    if (!el.isJsonObject()) {
                        pb.add(ouB + " : objet { … } attendu, ignoré");
                        continue;
                    }
                    JsonObject b = el.getAsJsonObject();
                    Bonus bonus = new Bonus(List.copyOf(motifs(b, "objets", pb, ouB)),
                            ids(textes(b.get("categories"), pb, ouB + " : categories")),
                            List.copyOf(motifs(b, "animaux", pb, ouB)),
                            lireDouble(b, "bonus_vente", 0, 0, 10, pb, ouB),
                            lireDouble(b, "reduction_achat", 0, 0, 1, pb, ouB),
                            lireBool(b, "seulement_en_ville", false, pb, ouB));
                    c.metiers.computeIfAbsent(metier, k -> new ArrayList<>()).add(bonus);
                }
            }
        }
        return c;
    }

    /**
     * Lit un objet { motif: nombre } dans l'ordre du fichier. Avec {@code exacts}, un motif exact y
     * est rangé sous son identifiant (le premier écrit l'emporte) ; sinon il va dans la liste.
     */
    private static void lireValeurs(JsonObject r, String cle, double min, double max, List<String> pb,
                                    Map<String, Double> exacts, List<Valeur> autres) {
        String ou = FICHIER + " : " + cle;
        JsonObject o = objet(r, cle, pb, FICHIER);
        if (o == null) return;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            Double v = nombre(e.getValue(), min, max);
            if (v == null) {
                pb.add(ou + " : « " + e.getKey() + " » : nombre entre " + nb(min) + " et " + nb(max)
                        + " attendu, ignoré");
                continue;
            }
            for (Motif m : Motif.parseAll(List.of(e.getKey()), pb, ou)) {
                if (exacts != null && m.estExact()) exacts.putIfAbsent(m.exact(), v);
                else autres.add(new Valeur(m, v));
            }
        }
    }

    /**
     * Lit un objet { déclencheur: [motifs] } ; les déclencheurs sont nettoyés et mis en majuscules,
     * comme dans categories.json.
     */
    private static void lirePrimes(JsonObject r, String cle, List<String> pb, BiConsumer<String, List<Motif>> ajout) {
        JsonObject o = objet(r, cle, pb, FICHIER);
        if (o == null) return;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String trig = e.getKey().trim().toUpperCase(Locale.ROOT);
            String ou = FICHIER + " : " + cle + " « " + trig + " »";
            if (trig.isEmpty()) {
                pb.add(ou + " : déclencheur vide, ignoré");
                continue;
            }
            ajout.accept(trig, Motif.parseAll(textes(e.getValue(), pb, ou), pb, ou));
        }
    }

    private static List<Motif> motifs(JsonObject o, String cle, List<String> pb, String ou) {
        String ici = ou + " : " + cle;
        return Motif.parseAll(textes(o.get(cle), pb, ici), pb, ici);
    }

    /** Une liste de textes ; absente = vide, une entrée qui n'est pas un texte est signalée. */
    private static List<String> textes(JsonElement el, List<String> pb, String ou) {
        List<String> out = new ArrayList<>();
        if (el == null || el.isJsonNull()) return out;
        if (!el.isJsonArray()) {
            pb.add(ou + " : liste [ \"…\" ] attendue, ignorée");
            return out;
        }
        for (JsonElement t : el.getAsJsonArray()) {
            if (t.isJsonPrimitive() && t.getAsJsonPrimitive().isString()) out.add(t.getAsString());
            else pb.add(ou + " : « " + t + " » n'est pas un texte, ignoré");
        }
        return out;
    }

    /** Identifiants comparés sans casse : espaces retirés, minuscules, vides écartés. */
    private static List<String> ids(List<String> bruts) {
        List<String> out = new ArrayList<>();
        for (String s : bruts) {
            String id = id(s);
            if (!id.isEmpty()) out.add(id);
        }
        return List.copyOf(out);
    }

    private static String id(String brut) {
        return brut.trim().toLowerCase(Locale.ROOT);
    }

    private static String texte(JsonObject o, String cle, String def, List<String> pb, String ou) {
        JsonElement el = o.get(cle);
        if (el == null || el.isJsonNull()) return def;
        if (!el.isJsonPrimitive()) {
            pb.add(ou + " : \"" + cle + "\" doit être un texte, " + (def == null ? "ignoré" : "« " + def + " » utilisé"));
            return def;
        }
        String s = el.getAsString().trim();
        return s.isEmpty() ? def : s;
    }

    private static JsonObject objet(JsonObject o, String cle, List<String> pb, String ou) {
        JsonElement el = o.get(cle);
        if (el == null || el.isJsonNull()) return null;
        if (!el.isJsonObject()) {
            pb.add(ou + " : \"" + cle + "\" doit être un objet { … }, ignoré");
            return null;
        }
        return el.getAsJsonObject();
    }

    private static JsonArray tableau(JsonObject o, String cle, List<String> pb, String ou) {
        JsonElement el = o.get(cle);
        if (el == null || el.isJsonNull()) return null;
        if (!el.isJsonArray()) {
            pb.add(ou + " : \"" + cle + "\" doit être une liste [ … ], ignoré");
            return null;
        }
        return el.getAsJsonArray();
    }

    /** Le nombre, s'il en est un dans les bornes (incluses) ; sinon null. */
    private static Double nombre(JsonElement el, double min, double max) {
        if (el == null || !el.isJsonPrimitive()) return null;
        try {
            double v = el.getAsDouble();
            // Written this way so NaN fails too.
            return v >= min && v <= max ? v : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static double lireDouble(JsonObject o, String cle, double def, double min, double max,
                                     List<String> pb, String ou) {
        if (!o.has(cle)) return def;
        JsonElement el = o.get(cle);
        if (!el.isJsonPrimitive() || nombre(el, -Double.MAX_VALUE, Double.MAX_VALUE) == null) {
            pb.add(ou + " : \"" + cle + "\" doit être un nombre, " + nb(def) + " utilisé");
            return def;
        }
        double v = el.getAsDouble();
        if (!(v >= min && v <= max)) {
            pb.add(ou + " : \"" + cle + "\" = " + nb(v) + " hors limites (" + nb(min) + "–" + nb(max) + "), "
                    + nb(def) + " utilisé");
            return def;
        }
        return v;
    }

    private static int lireInt(JsonObject o, String cle, int def, int min, int max, List<String> pb, String ou) {
        if (!o.has(cle)) return def;
        try {
            int v = o.get(cle).getAsInt();
            // Bounds are inclusive.
            if (v < min || v > max) {
                pb.add(ou + " : \"" + cle + "\" = " + v + " hors limites (" + min + "–" + max + "), " + def
                        + " utilisé");
                return def;
            }
            return v;
        } catch (Exception e) {
            pb.add(ou + " : \"" + cle + "\" doit être un nombre entier, " + def + " utilisé");
            return def;
        }
    }

    private static boolean lireBool(JsonObject o, String cle, boolean def, List<String> pb, String ou) {
        if (!o.has(cle)) return def;
        JsonElement el = o.get(cle);
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isBoolean()) return el.getAsBoolean();
        pb.add(ou + " : \"" + cle + "\" doit valoir true ou false, " + def + " utilisé");
        return def;
    }

    /** 5.0 s'écrit 5 dans les messages. */
    private static String nb(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }
}
