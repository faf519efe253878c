/*
 * Keeps the shops in memory, keyed by id, and mirrors them in a single JSON file under the world
 * folder. load() must run first: it sets the file path and the item codec ops, and until then
 * save() does nothing. Each create() and remove() rewrites the whole file at once. Ids stay unique
 * because nextId is raised past every id that was loaded and advances on each creation.
 */
package com.norralor.commerce;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Persistance JSON des boutiques (dossier du monde : dynasty_commerce/boutiques.json). */
public class ShopStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Shops");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Insertion order is kept, so the file, all(), ownedBy() and at() follow load order and then
     * creation order.
     */
    private final Map<Integer, Shop> shops = new LinkedHashMap<>();
    private int nextId = 1;
    /**
     * Null until load(), or after an unreadable file could not be moved aside; either way save()
     * is disabled.
     */
    private Path file;
    private DynamicOps<JsonElement> ops;

    public void load(MinecraftServer server, Path worldDir) {
        // Reset so that loading a second world keeps nothing from the previous one.
        shops.clear();
        nextId = 1;
        // The same ops decode the item in load() and encode it in save(), so the "objet" field
        // round-trips through one codec.
        this.ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        this.file = worldDir.resolve("dynasty_commerce").resolve("boutiques.json");

        // No file yet means an empty store, but file stays set so the first save() creates it.
        if (!Files.exists(file)) {
            return;
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            // Only a starting point: with prochainId 5 and a stored shop of id 9, the max below
            // ends at 10.
            if (root.has("prochainId")) nextId = root.get("prochainId").getAsInt();
            for (JsonElement el : root.getAsJsonArray("boutiques")) {
                // Per-entry catch: a bad entry is skipped and the rest still load, but skipped
                // entries are absent from the next save().
                try {
                    JsonObject o = el.getAsJsonObject();
                    Optional<class_1799> stack = class_1799.field_24671
                            .parse(ops, o.get("objet")).result();
                    if (stack.isEmpty()) {
                        LOGGER.warn("Boutique #{} : objet illisible (mod retiré ?), ignorée.",
                                o.get("id"));
                        continue;
                    }
                    Shop s = new Shop(
                            o.get("id").getAsInt(),
                            UUID.fromString(o.get("proprietaire").getAsString()),
                            o.get("proprietaireNom").getAsString(),
                            o.get("dimension").getAsString(),
                            new class_2338(o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt()),
                            stack.get().method_46651(1),
                            o.get("lot").getAsInt(),
                            o.get("prix").getAsInt(),
                            o.has("creeLe") ? o.get("creeLe").getAsLong() : 0L);
                    shops.put(s.id, s);
                    nextId = Math.max(nextId, s.id + 1);
                } catch (Exception e) {
                    LOGGER.warn("Boutique illisible ignorée : {}", el);
                }
            }
            LOGGER.info("{} boutiques chargées.", shops.size());
        } catch (Exception e) {
            LOGGER.error("Lecture de {} impossible", file, e);
            // Set aside, so the next save() does not overwrite the shops it holds.
            try {
                Files.move(file, file.resolveSibling("boutiques.json.illisible"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ex) {
                // The file could not be moved, so saving is turned off rather than overwriting it
                // with an empty list.
                file = null;
            }
        }
    }

    public void save() {
        if (file == null || ops == null) return;
        JsonObject root = new JsonObject();
        root.addProperty("prochainId", nextId);
        JsonArray arr = new JsonArray();

        for (Shop s : shops.values()) {
            Optional<JsonElement> item = class_1799.field_24671
                    .encodeStart(ops, s.template).result();
            // A shop whose item fails to encode is left out of the written file while staying in
            // memory.
            if (item.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("proprietaire", s.owner.toString());
            o.addProperty("proprietaireNom", s.ownerName);
            o.addProperty("dimension", s.dimension);
            o.addProperty("x", s.pos.method_10263());
            o.addProperty("y", s.pos.method_10264());
            o.addProperty("z", s.pos.method_10260());
            o.add("objet", item.get());
            o.addProperty("lot", s.lot);
            o.addProperty("prix", s.price);
            o.addProperty("creeLe", s.createdAt);
            arr.add(o);
        }
        root.add("boutiques", arr);

        try {
            Files.createDirectories(file.getParent());
            // The new content goes to a temporary file first and replaces the old one only once
            // fully written, so a failed write leaves the previous file in place.
            Path tmp = file.resolveSibling("boutiques.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.error("Sauvegarde de {} impossible", file, e);
        }
    }

    public Shop create(UUID owner, String ownerName, String dim, class_2338 pos,
                       class_1799 template, int lot, int price) {
        // Post-increment: with nextId 4 the shop gets id 4 and nextId becomes 5, and the immediate
        // save() stores both.
        Shop s = new Shop(nextId++, owner, ownerName, dim, pos.method_10062(),
                template.method_46651(1), lot, price, System.currentTimeMillis());
        shops.put(s.id, s);
        save();
        return s;
    }

    public Shop get(int id) { return shops.get(id); }

    public Shop at(String dim, class_2338 pos) {
        // Linear scan returning the first match in insertion order, or null when none is found.
        for (Shop s : shops.values()) if (s.isAt(dim, pos)) return s;
        return null;
    }

    public void remove(Shop s) {
        // Removal is by id, and the file is saved even if the id was absent.
        shops.remove(s.id);
        save();
    }

    public List<Shop> ownedBy(UUID owner) {
        List<Shop> out = new ArrayList<>();
        // Owner match uses UUID equality; the result is a new list, empty when nothing matches.
        for (Shop s : shops.values()) if (s.owner.equals(owner)) out.add(s);
        return out;
    }

    /**
     * A copy: changing the returned list does not change the store.
     */
    public List<Shop> all() { return new ArrayList<>(shops.values()); }
}
