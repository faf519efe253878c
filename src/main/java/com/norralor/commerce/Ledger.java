/*
 * Keeps, in memory, the coins and the per-trigger sale counts owed to each player, plus today's
 * per-seller counts for a daily cap, and persists all of it as one JSON file under the world
 * directory. load must be called first: it clears every map, fixes the file path and reads the
 * file if it exists, and save does nothing until that path is set. Callers add pending entries and
 * later take a player's whole entry out in one call. reserveDaily checks and raises the daily
 * counts against CommerceConfig.dailySalaryCap, starting afresh whenever the local date string
 * changes.
 */
package com.norralor.commerce;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Le registre des gains et ventes en attente ({@code dynasty_commerce/en_attente.json})
 * et du plafond quotidien. Sauvé par écriture atomique (fichier temporaire puis
 * remplacement).
 */
public class Ledger {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Ledger");
    /**
     * One shared pretty-printing instance, used only by save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Moons à verser au prochain login ({@code gainsHorsLigne}). */
    private final Map<UUID, Integer> pendingCoins = new HashMap<>();
    /** Ventes à compter au prochain login : joueur → (métier → unités). */
    private final Map<UUID, Map<String, Integer>> pendingSales = new HashMap<>();

    // ── Plafond quotidien (jour, puis joueur → (métier → unités comptées)) ─────
    private String day = LocalDate.now().toString();
    /**
     * Keyed by seller, then trigger. It is valid only for the date in day, and reserveDaily
     * empties it when the date moves on.
     */
    private final Map<UUID, Map<String, Integer>> countedToday = new HashMap<>();

    /**
     * Null until load runs, so save is a no-op before then.
     */
    private Path file;

    /**
     * The maps are cleared before reading, so a missing file gives empty state. day is not reset,
     * though, so a file without "jour" keeps the current value. A parse error partway through
     * leaves the entries read so far, and is only logged.
     */
    public void load(Path worldDir) {
        pendingCoins.clear();
        pendingSales.clear();
        countedToday.clear();
        file = worldDir.resolve("dynasty_commerce").resolve("en_attente.json");
        if (!Files.exists(file)) return;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Throws if the root is not an object; the catch below turns that into a logged error.
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            if (root.has("gainsHorsLigne")) {
                root.getAsJsonObject("gainsHorsLigne").entrySet()
                        .forEach(e -> pendingCoins.put(UUID.fromString(e.getKey()), e.getValue().getAsInt()));
            }
            readNested(root, "ventesACompter", pendingSales);
            if (root.has("jour")) day = root.get("jour").getAsString();
            readNested(root, "compteesAujourdhui", countedToday);
        } catch (Exception e) {
            LOGGER.error("Lecture de {} impossible", file, e);
        }
    }

    public void save() {
        if (file == null) return;
        JsonObject root = new JsonObject();

        JsonObject coins = new JsonObject();
        pendingCoins.forEach((k, v) -> coins.addProperty(k.toString(), v));
        root.add("gainsHorsLigne", coins);

        root.add("ventesACompter", writeNested(pendingSales));
        root.addProperty("jour", day);
        root.add("compteesAujourdhui", writeNested(countedToday));

        try {
            Files.createDirectories(file.getParent());
            // The temporary file sits beside the target. If writing fails, the previous
            // en_attente.json is left as it was, and the move then overwrites it only after a full
            // write.
            Path tmp = file.resolveSibling("en_attente.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.error("Sauvegarde de {} impossible", file, e);
        }
    }

    public void addPendingCoins(UUID player, int amount) {
        // Zero and negative amounts are ignored. Repeated calls add up: 5 then 3 leaves 8.
        if (amount > 0) pendingCoins.merge(player, amount, Integer::sum);
    }

    public int takePendingCoins(UUID player) {
        // Removing the entry means a later call returns 0, so each amount is handed out once.
        Integer v = pendingCoins.remove(player);
        return v == null ? 0 : v;
    }

    public void addPendingSales(UUID player, String trigger, int count) {
        if (count <= 0) return;
        pendingSales.computeIfAbsent(player, k -> new HashMap<>()).merge(trigger, count, Integer::sum);
    }

    public Map<String, Integer> takePendingSales(UUID player) {
        Map<String, Integer> v = pendingSales.remove(player);
        // Returns the removed map itself, or an immutable empty map when the player had nothing.
        return v == null ? Map.of() : v;
    }

    /**
     * Réserve des unités sous le plafond quotidien et retourne celles
     * qui comptent encore pour les salaires.
     *
     * @return le nombre d'unités accordées (peut être 0 : plafond atteint).
     */
    public int reserveDaily(UUID seller, String trigger, int wanted) {
        // A cap of zero or less disables the limit.
        int cap = CommerceConfig.dailySalaryCap;
        String today = LocalDate.now().toString();
        if (!today.equals(day)) {
            day = today;
            countedToday.clear();
        }
        Map<String, Integer> m = countedToday.computeIfAbsent(seller, k -> new HashMap<>());
        int already = m.getOrDefault(trigger, 0);
        // For example, with cap 64 and already 50, wanting 20 grants min(20, 14) = 14; with
        // already 70 it grants max(0, -6) = 0. With no cap, wanted is returned unchanged.
        int granted = cap <= 0 ? wanted : Math.max(0, Math.min(wanted, cap - already));
        // Only positive grants are recorded, so a refused request leaves the count as it was.
        if (granted > 0) m.put(trigger, already + granted);
        return granted;
    }

    /**
     * Each UUID key replaces any existing entry. A malformed UUID or non-object value throws,
     * which load catches.
     */
    private static void readNested(JsonObject root, String key, Map<UUID, Map<String, Integer>> into) {
        if (!root.has(key)) return;
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject(key).entrySet()) {
            Map<String, Integer> m = new HashMap<>();
            e.getValue().getAsJsonObject().entrySet()
                    .forEach(x -> m.put(x.getKey(), x.getValue().getAsInt()));
            into.put(UUID.fromString(e.getKey()), m);
        }
    }

    private static JsonObject writeNested(Map<UUID, Map<String, Integer>> map) {
        JsonObject o = new JsonObject();
        map.forEach((k, v) -> {
            JsonObject inner = new JsonObject();
            v.forEach(inner::addProperty);
            o.add(k.toString(), inner);
        });
        return o;
    }
}
