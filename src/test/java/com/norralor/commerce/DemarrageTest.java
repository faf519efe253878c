/*
 * Boots a fresh server on an empty game folder and checks what start-up leaves on disk and what a
 * stop and restart on the same folder keeps. The first test looks at the written configuration
 * files, the price table and an empty sales log. The second builds shop, salary, merchant-sale and
 * daily-cap state, restarts, and reads that state back through the messages the returning players
 * receive.
 */
package com.norralor.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.commerce.marchand.Evaluateur;

import eu.pb4.sgui.api.ClickType;

import java.nio.file.Files;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class DemarrageTest extends ServeurTest {

    @Test
    void leDemarrageEcritLesReglagesEnregistreLesCommandesEtEvalueLesPrix() {
        // The file name is the assertion message, so a failure says which of the three files is
        // missing.
        for (String f : new String[]{"config.json", "categories.json", "marchand.json"}) {
            assertTrue(Files.exists(dossier.resolve("config/dynasty_commerce/" + f)), f);
        }
        // More than 50 items already have a price after boot, so prices are evaluated during
        // start-up without any reload command.
        assertTrue(Evaluateur.nombre() > 50);
        assertEquals(1, cmd(null, "/vente admin journal"));
        assertTrue(recu(null).contains("Aucune vente enregistrée."));
    }

    @Test
    void unRedemarrageRetrouveBoutiquesGainsEnAttentePlafondEtQuotas() throws Exception {
        // Raises the daily cap on counted objects to 20, and the reload applies it to the running
        // server, so the quota left after the restart can be measured.
        config(CONFIG.replace("\"plafond_objets_comptes_par_jour\": 0", "\"plafond_objets_comptes_par_jour\": 20"));
        cmd(null, "/vente admin recharger");
        // The seller sells wheat in lots of 16 for 2 from a chest and goes offline before the
        // buyer takes lot 1, so the 2 ☾ wait as pending earnings and the 16 objects count toward
        // salary at 1/1.
        run("join Alice", "join Bob", "join Admin op", "money Bob 100 0", "job Alice fermier VENTE_RECOLTE=1/1",
                "block 2 64 0 chest", "fill 2 64 0 wheat 64", "hold Alice wheat 1", "look Alice 2 64 0",
                "Alice: /boutique creer 2 16", "leave Alice", "tp Bob 1 64 0", "Bob: /boutique acheter 1 1",
                "Admin: /marchand creer ville", "give Bob diamond 2");
        // Opens the merchant's screen, puts 2 diamonds in slot 0 and confirms with slot 49, so
        // merchant sales are on record before the stop.
        class_3222 bob = joueur("Bob");
        host.useEntity(bob, entite("minecraft:villager"));
        host.click(bob, 11, ClickType.MOUSE_LEFT);
        run("put Bob 0 diamond 2");
        host.click(bob, 49, ClickType.MOUSE_LEFT);

        // Only state written to the game folder survives this stop and start.
        redemarrer();
        class_3222 alice = host.join("Alice", false);
        String recuAlice = recu(alice);
        assertTrue(recuAlice.contains("Pendant ton absence, tes boutiques t'ont rapporté 2 ☾"));
        assertTrue(recuAlice.contains("Salaire : +16 ☾"));
        run("Alice: /boutique liste");
        assertTrue(recu(alice).contains("#1 16 × Wheat pour 2 ☾"));
        run("join Bob", "money Bob 100 0", "block 2 64 0 chest", "fill 2 64 0 wheat 64", "tp Bob 1 64 0",
                "Bob: /boutique acheter 1 1", "hold Bob diamond 1", "Bob: /marchand prix");
        // The second lot of 16 meets the kept quota: 20 − 16 already counted = 4.
        assertTrue(recu(alice).contains("seuls 4 objets comptent pour ton salaire"));
        // The merchant's per-player daily record also survived the restart.
        assertTrue(recu(joueur("Bob")).contains("Tu en as déjà beaucoup vendu aujourd'hui"));
    }
}
