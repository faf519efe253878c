package com.norralor.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.commerce.marchand.Evaluateur;

import java.nio.file.Files;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class DemarrageTest extends ServeurTest {

    @Test
    void leDemarrageEcritLesReglagesEnregistreLesCommandesEtEvalueLesPrix() {
        for (String f : new String[]{"config.json", "categories.json", "marchand.json"}) {
            assertTrue(Files.exists(dossier.resolve("config/dynasty_commerce/" + f)), f);
        }
        assertTrue(Evaluateur.nombre() > 50);
        assertEquals(1, cmd(null, "/vente admin journal"));
        assertTrue(recu(null).contains("Aucune vente enregistrée."));
    }

    @Test
    void unRedemarrageRetrouveBoutiquesGainsEnAttenteEtQuotas() throws Exception {
        run("join Alice", "join Bob", "join Admin op", "money Bob 100 0",
                "block 2 64 0 chest", "fill 2 64 0 wheat 64", "hold Alice wheat 1", "look Alice 2 64 0",
                "Alice: /boutique creer 2 16", "leave Alice", "tp Bob 1 64 0", "Bob: /boutique acheter 1 1",
                "tp Admin 0.5 64 3.5", "Admin: /marchand creer ville", "useentity Bob #3");
        host.stop();
        run("hold Bob wheat 64");
        redemarrer();
        class_3222 alice = host.join("Alice", false);
        assertTrue(recu(alice).contains("Pendant ton absence, tes boutiques t'ont rapporté 2 ☾"));
        run("Alice: /boutique liste");
        assertTrue(recu(alice).contains("#1 16 × Wheat pour 2 ☾"));
    }
}
