/*
 * Keeps a permanent transaction history as one JSON object per line in a file inside the world
 * folder. load only sets the file path, and until it is called add writes nothing and last returns
 * an empty list. add builds the JSON and appends it immediately, logging errors instead of
 * throwing. last reads the whole file backwards to return the newest matching entries and describe
 * formats one entry for chat.
 */
package com.norralor.commerce;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Journal append-only de toutes les transactions, une ligne JSON par entrée.
 */
public class Journal {

    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyCommerce/Journal");
    /**
     * Uses day/month and hours:minutes with no year, in the server's time zone.
     */
    private static final DateTimeFormatter FMT =
            DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(ZoneId.systemDefault());

    /**
     * Stays null until load runs.
     */
    private Path file;

    public record Entry(long time, String kind, UUID seller, String sellerName,
                        UUID buyer, String buyerName, String item, int quantity,
                        int price, String trigger) {

        public String describe() {
            // Kinds starting with "marchand" get the ✦ sign and every other kind gets ☾.
            return FMT.format(Instant.ofEpochMilli(time))
                    + " — " + sellerName + " → " + buyerName
                    + " : " + quantity + " × " + item + " pour " + price
                    + (kind.startsWith("marchand") ? " ✦" : " ☾")
                    + " (" + kind + ")";
        }
    }

    public void load(Path worldDir) {
        // Only sets the path; the folder and file are created by the first add.
        file = worldDir.resolve("dynasty_commerce").resolve("journal.log");
    }

    public void add(Entry e) {
        // Calls made before load are dropped.
        if (file == null) return;
        // The property names here must match the ones last reads back, or those lines will be
        // skipped as unreadable.
        JsonObject o = new JsonObject();
        o.addProperty("t", e.time());
        o.addProperty("type", e.kind());
        o.addProperty("vendeur", e.seller().toString());
        o.addProperty("vendeurNom", e.sellerName());
        o.addProperty("client", e.buyer().toString());
        o.addProperty("clientNom", e.buyerName());
        o.addProperty("objet", e.item());
        o.addProperty("quantite", e.quantity());
        o.addProperty("prix", e.price());
        o.addProperty("declencheur", e.trigger());
        try {
            // The folder is created on every write, so it is recreated if it was deleted while the
            // server was running.
            Files.createDirectories(file.getParent());
            // CREATE with APPEND starts the file when it is missing and never overwrites earlier
            // lines.
            Files.writeString(file, o + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ex) {
            // A write failure is only logged, so a sale that is already done is not undone by it.
            LOGGER.error("Écriture du journal impossible", ex);
        }
    }

    /** Les {@code limit} dernières transactions, optionnellement filtrées sur un joueur. */
    public List<Entry> last(UUID player, int limit) {
        List<Entry> out = new ArrayList<>();
        // A missing file means no history yet, and the result is an empty list, not an error.
        if (file == null || !Files.exists(file)) return out;

        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            // Reading from the last line backwards gives newest first and stops after limit
            // matches; a limit of 0 or less returns nothing.
            for (int i = lines.size() - 1; i >= 0 && out.size() < limit; i--) {
                String line = lines.get(i).trim();
                if (line.isEmpty()) continue;
                try {
                    JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                    Entry e = new Entry(
                            o.get("t").getAsLong(),
                            o.get("type").getAsString(),
                            UUID.fromString(o.get("vendeur").getAsString()),
                            o.get("vendeurNom").getAsString(),
                            UUID.fromString(o.get("client").getAsString()),
                            o.get("clientNom").getAsString(),
                            o.get("objet").getAsString(),
                            o.get("quantite").getAsInt(),
                            o.get("prix").getAsInt(),
                            o.get("declencheur").getAsString());
                    // A null player returns every entry; otherwise an entry counts if the player
                    // was the seller or the buyer.
                    if (player == null
                            || e.seller().equals(player)
                            || e.buyer().equals(player)) {
                        out.add(e);
                    }
                } catch (Exception ignored) {
                    // Une ligne corrompue ne doit pas cacher tout l'historique.
                }
            }
        } catch (Exception ex) {
            // If the whole file cannot be read, the entries already gathered are still returned.
            LOGGER.error("Lecture du journal impossible", ex);
        }
        return out;
    }
}
