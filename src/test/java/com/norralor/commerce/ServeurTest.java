package com.norralor.commerce;

import com.norralor.salary.api.DynastyEconomy;
import com.norralor.salary.api.DynastySolar;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.Host;
import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Un serveur neuf par test : le mod chargé depuis fabric.mod.json par la console de remplacement, sur un dossier de jeu
 * vierge. Les réglages du commerce sont réécrits à leurs valeurs par défaut avant chaque démarrage (le mod les garde
 * dans des champs statiques, qu'un test précédent a pu changer).
 */
public abstract class ServeurTest {
    private static final PrintStream MUET = new PrintStream(OutputStream.nullOutputStream());
    protected static final String CONFIG = "{\"expiration_offre_secondes\": 120, \"distance_max_vente_directe\": 16,"
            + " \"distance_max_achat_boutique\": 8, \"boutiques_max_par_joueur\": 10, \"taxe_pourcent\": 0,"
            + " \"plafond_objets_comptes_par_jour\": 0}";

    @TempDir
    protected Path dossier;
    protected Host host;
    private Main console;

    @BeforeEach
    void demarrer() throws Exception {
        config(CONFIG);
        demarrerServeur();
    }

    @AfterEach
    void arreter() {
        host.stop();
    }

    /** Écrit config/dynasty_commerce/config.json. */
    protected void config(String json) throws Exception {
        Path f = dossier.resolve("config/dynasty_commerce/config.json");
        Files.createDirectories(f.getParent());
        Files.writeString(f, json);
    }

    /** Arrêt puis nouveau démarrage sur le même dossier. */
    protected void redemarrer() throws Exception {
        host.stop();
        demarrerServeur();
    }

    /** Démarre un serveur sur le dossier (après un host.stop() suivi de retouches aux fichiers). */
    protected void demarrerServeur() throws Exception {
        host = Host.start(dossier, MUET);
        console = new Main(host, MUET);
    }

    /** Lignes de console (voir le README). */
    protected void run(String... lignes) throws Exception {
        for (String l : lignes) console.dispatch(l);
    }

    protected class_3222 joueur(String nom) {
        return host.player(nom);
    }

    /** Ce que le joueur (la console si null) a reçu depuis la dernière lecture, en une chaîne. */
    protected String recu(class_3222 p) {
        return String.join("\n", host.sent(p));
    }

    protected List<String> lignes(class_3222 p) {
        return host.sent(p);
    }

    protected int cmd(class_3222 p, String commande) {
        return host.command(p, commande);
    }

    protected static long moon(class_3222 p) {
        return DynastyEconomy.getBalance(p.method_5667());
    }

    protected static long solar(class_3222 p) {
        return DynastySolar.getBalance(p.method_5667());
    }

    /** La dernière entité de ce type posée dans l'overworld (ex. "minecraft:villager"), sinon null. */
    protected class_1297 entite(String type) {
        class_1297 trouvee = null;
        for (class_1297 e : host.server.getOverworld().getEntities()) {
            if (e.method_5864().toString().equals(type)) trouvee = e;
        }
        return trouvee;
    }

    /** Nombre d'objets de cet identifiant dans l'inventaire du joueur. */
    protected static int compte(class_3222 p, String item) {
        int n = 0;
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (class_7923.field_41178.method_10221(s.method_7909()).equals(class_2960.method_12829(item))) {
                n += s.method_7947();
            }
        }
        return n;
    }
}
