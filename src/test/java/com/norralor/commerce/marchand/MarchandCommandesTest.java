/*
 * Tests the villager merchant: /marchand commands for prices, the price export, spawn eggs,
 * placing, changing and removing merchants, daily statistics, refunds and reloading marchand.json.
 * It also tests the Evaluateur price table and the Motif item patterns directly. Prices come from
 * the bundled marchand.json unless a test rewrites it through recharger. Purchases to refund are
 * either appended straight to the sales log by achat or made through the merchant's screen by
 * clicks on fixed slots. Some tests stop the server, edit files in the world folder and start it
 * again, so the files are read at start-up.
 */
package com.norralor.commerce.marchand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norralor.commerce.ServeurTest;
import com.norralor.salary.api.DynastySolar;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ShapelessRecipe;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8786;

import org.junit.jupiter.api.Test;

class MarchandCommandesTest extends ServeurTest {

    /**
     * Looks up an item in the registry by its path under the minecraft namespace.
     */
    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_12829("minecraft:" + id));
    }

    /**
     * Checks both where a price comes from and its value, with a 1e-9 tolerance for fractional
     * recipe prices; the item id is the failure message.
     */
    private static void prix(Evaluateur.Origine origine, double valeur, String id) {
        assertEquals(origine, Evaluateur.origine(item(id)), id);
        assertEquals(valeur, Evaluateur.valeur(item(id)), 1e-9, id);
    }

    /** Écrit marchand.json (les réglages livrés, changés) puis /marchand recharger ; rend ce que la console a reçu. */
    private String recharger(Consumer<JsonObject> changement) throws Exception {
        // Starts from the bundled marchand.json read from the classpath, so each test changes only
        // the keys its lambda touches.
        JsonObject c;
        try (var r = new InputStreamReader(MarchandConfig.class.getResourceAsStream("marchand.json"),
                StandardCharsets.UTF_8)) {
            c = JsonParser.parseReader(r).getAsJsonObject();
        }
        changement.accept(c);
        Files.writeString(dossier.resolve("config/dynasty_commerce/marchand.json"), c.toString());
        cmd(null, "/marchand recharger");
        return recu(null);
    }

    /** Un achat au marchand écrit au journal ; rend son id (son heure). */
    private long achat(String nom, String objet, int n, int prix, long t) throws Exception {
        // Writes a merchant purchase line the way the log stores them. The client uuid is derived
        // from the name so refunds find the player, and the time t doubles as the purchase id
        // given to the refund command.
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        o.addProperty("type", "marchand-vente");
        o.addProperty("vendeur", "00000000-0000-0000-0000-000000000000");
        o.addProperty("vendeurNom", "Marchand ville");
        o.addProperty("client", class_3222.offlineUuid(nom).toString());
        o.addProperty("clientNom", nom);
        o.addProperty("objet", objet);
        o.addProperty("quantite", n);
        o.addProperty("prix", prix);
        o.addProperty("declencheur", "SC");
        Path f = dossier.resolve("world/dynasty_commerce/journal.log");
        Files.createDirectories(f.getParent());
        // CREATE with APPEND lets this run before the log exists and keeps earlier lines.
        Files.writeString(f, o + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return t;
    }

    /**
     * Opens the merchant's screen, goes to slot 11, puts each pile in slots 0, 1, … in turn and
     * confirms with slot 49.
     */
    private void vendre(String... piles) throws Exception {
        class_3222 bob = joueur("Bob");
        host.useEntity(bob, entite("minecraft:villager"));
        host.click(bob, 11, ClickType.MOUSE_LEFT);
        for (int i = 0; i < piles.length; i++) run("put Bob " + i + " " + piles[i]);
        host.click(bob, 49, ClickType.MOUSE_LEFT);
    }

    @Test
    void prixDonneValeurRachatBonusEtPrixDeVenteEtLaLigneStaffAuxAdminsSeulement() throws Exception {
        // Wheat is worth 1 SC. The farmer bonus of +20 % raises the base buyback of 0.5 (the CSV
        // row shows diamond 100 bought back at 50) to 0.60, so a pile of 10 brings 6 SC.
        run("join Admin op", "join Bob", "job Bob fermier", "hold Bob wheat 10", "hold Admin wheat 10",
                "Bob: /marchand prix", "Admin: /marchand prix");
        String bob = recu(joueur("Bob"));
        assertTrue(bob.contains("Wheat — valeur de référence : 1 SC l'unité"), bob);
        assertTrue(bob.contains("Le marchand te le rachète : 0,60 l'unité, soit 6 SC pour ta pile de 10"), bob);
        assertTrue(bob.contains("Bonus de ton métier : +20 %"), bob);
        assertTrue(bob.contains("Il le vend : 2 SC l'unité (catégorie recoltes)"), bob);
        assertFalse(bob.contains("[Staff]"), bob);
        // Only the operator sees the staff line with the price origin and the bonus trigger.
        assertTrue(recu(joueur("Admin")).contains("[Staff] origine du prix : base · prime : VENTE_RECOLTE"));
    }

    @Test
    void prixExporterEcritLeTableauDesPrixCalcules() throws Exception {
        run("join Admin op", "Admin: /marchand prix exporter");
        assertTrue(recu(joueur("Admin")).contains("Tableau des prix écrit : prix-calcules.csv (config/dynasty_commerce)."));
        List<String> l = Files.readAllLines(dossier.resolve("config/dynasty_commerce/prix-calcules.csv"));
        // The file starts with a UTF-8 byte order mark, separates columns with semicolons and
        // writes decimals with commas.
        assertEquals("\uFEFFobjet;valeur;achat au marchand;rachat par le marchand;origine;vendu dans;rachete", l.get(0));
        // l'en-tête, puis une ligne par objet hors air
        assertEquals(class_7923.field_41178.method_10204(), l.size());
        // Items without a price keep empty numeric columns, and items outside every category leave
        // the category column empty.
        assertTrue(l.contains("minecraft:diamond;100,00;150,00;50,00;base;minerais;oui"));
        assertTrue(l.contains("minecraft:bedrock;1,00;1,50;0,50;estime;;non"));
        assertTrue(l.contains("minecraft:spyglass;;;;sans prix;;non"));
    }

    @Test
    void oeufDonneUnOeufQuiPoseCeMarchandAuClicDroit() throws Exception {
        run("join Admin op", "join Bob", "job Bob fermier", "Admin: /marchand oeuf ferme Bob");
        assertTrue(recu(joueur("Admin")).contains("Œuf de marchand « Marchand de la ferme » donné à 1 joueur(s)."));
        class_3222 bob = joueur("Bob");
        assertEquals(1, compte(bob, "minecraft:villager_spawn_egg"));
        // Puts a stone block under the target so using the egg has a face to place the merchant
        // on.
        run("block 0 63 2 stone", "look Bob 0 63 2 up");
        host.use(bob);
        var v = entite("minecraft:villager");
        assertTrue(v.method_5752().containsAll(List.of("dynasty_marchand", "dynasty_marchand:ferme")));
        assertEquals("Marchand de la ferme", v.method_5477().getString());
        // Placing the merchant uses up the egg, and interacting with the villager opens a screen
        // titled with the merchant's name.
        assertEquals(0, compte(bob, "minecraft:villager_spawn_egg"));
        host.useEntity(bob, v);
        assertEquals("Marchand de la ferme", SimpleGui.openFor(bob).getTitle().getString());
    }

    @Test
    void creerPoseUnVillageoisMarchandIci() throws Exception {
        run("join Admin op", "tp Admin 3.5 64 7.5", "Admin: /marchand creer ville");
        assertTrue(recu(joueur("Admin")).contains("Marchand de la ville installé ici."));
        class_1646 v = (class_1646) entite("minecraft:villager");
        assertTrue(v.method_5752().containsAll(List.of("dynasty_marchand", "dynasty_marchand:ville")));
        assertEquals("Marchand de la ville", v.method_5477().getString());
        // The preset also sets the villager's profession, and the merchant stands at the
        // operator's x and z.
        assertEquals("minecraft:cartographer", v.method_7231().profession().toString());
        assertEquals(3.5, v.method_19538().field_1352);
        assertEquals(7.5, v.method_19538().field_1350);
    }

    @Test
    void presetChangeLeMarchandLePlusProche() throws Exception {
        run("join Admin op", "Admin: /marchand creer ville", "Admin: /marchand preset ferme");
        class_3222 admin = joueur("Admin");
        assertTrue(recu(admin).contains("Ce marchand est maintenant : Marchand de la ferme."));
        class_1646 v = (class_1646) entite("minecraft:villager");
        assertTrue(v.method_5752().contains("dynasty_marchand:ferme"));
        assertFalse(v.method_5752().contains("dynasty_marchand:ville"));
        assertEquals("Marchand de la ferme", v.method_5477().getString());
        assertEquals("minecraft:farmer", v.method_7231().profession().toString());
        // An unknown preset returns 0. From 20, 20 no merchant is within 5 blocks, so the earlier
        // one keeps its tag.
        assertEquals(0, cmd(admin, "/marchand preset xyz"));
        assertTrue(recu(admin).contains("Preset inconnu : xyz"));
        run("tp Admin 20 64 20");
        assertEquals(0, cmd(admin, "/marchand preset ville"));
        assertTrue(recu(admin).contains("Aucun marchand à moins de 5 blocs."));
        assertTrue(v.method_5752().contains("dynasty_marchand:ferme"));
    }

    @Test
    void supprimerRetireLeMarchandLePlusProche() throws Exception {
        run("join Admin op", "Admin: /marchand creer ville");
        class_3222 admin = joueur("Admin");
        assertEquals(1, cmd(admin, "/marchand supprimer"));
        assertTrue(recu(admin).contains("Marchand retiré."));
        assertNull(entite("minecraft:villager"));
        assertEquals(0, cmd(admin, "/marchand supprimer"));
        assertTrue(recu(admin).contains("Aucun marchand à moins de 5 blocs."));
    }

    @Test
    void presetsListeLesMarchandsDeMarchandJson() throws Exception {
        run("join Admin op", "join Bob", "Admin: /marchand presets");
        String r = recu(joueur("Admin"));
        assertTrue(r.contains("Marchands (marchand.json) :"), r);
        assertTrue(r.contains("• ville — Marchand de la ville · blocs, minerais, recoltes, livres, oeufs\n"), r);
        assertTrue(r.contains("• ferme — Marchand de la ferme · recoltes, oeufs · réservé : fermier, eleveur"), r);
        // The preset list is for operators only; a plain player gets 0.
        assertEquals(0, cmd(joueur("Bob"), "/marchand presets"));
    }

    @Test
    void statsMontreLeJourEtLesSeptDerniersJoursArchives() throws Exception {
        // Stops the server first so the day and archive files written below are read at the next
        // start.
        host.stop();
        Path d = Files.createDirectories(dossier.resolve("world/dynasty_commerce"));
        // The day file is dated today in the Europe/Paris zone, so it loads as the current day
        // rather than being archived.
        Files.writeString(d.resolve("marchand-jour.json"), "{\"date\": \"" + LocalDate.now(ZoneId.of("Europe/Paris"))
                + "\", \"crees\": 300, \"detruits\": 120}");
        StringBuilder csv = new StringBuilder("date;solarCoins_crees_rachats;solarCoins_detruits_achats;solde_cree\n"
                + "2024-01-01;999;0;999\n");
        // Eight archived rows are written, and only the seven most recent are shown, so the oldest
        // row must not appear.
        for (int i = 2; i <= 8; i++) csv.append("2024-01-0").append(i).append(";10;5;5\n");
        Files.writeString(d.resolve("marchand-economie.csv"), csv);
        redemarrer();
        assertEquals(1, cmd(null, "/marchand stats"));
        String r = recu(null);
        assertTrue(r.contains("aujourd'hui : +300 SC créés (rachats) · −120 SC détruits (achats) · solde 180 SC"), r);
        assertTrue(r.contains("   2024-01-08 : +10 / −5  (solde 5)"), r);
        assertTrue(r.contains("   2024-01-02 : +10 / −5  (solde 5)"), r);
        assertFalse(r.contains("2024-01-01"), r);
        // The period total is the day's 300 − 120 = 180 plus 7 × 5 = 35, which makes 215 SC, shown
        // as about 2 MoonCoins at 100 SC each.
        assertTrue(r.contains("Sur la période : le marchand a créé 215 SC (≈ 2 MoonCoins)."), r);
    }

    @Test
    void rembourserListeLesAchatsFaitsAuxEcransAvecLeursBoutons() throws Exception {
        run("join Admin op", "join Bob", "money Bob 100 5000", "Admin: /marchand creer ville");
        class_3222 bob = joueur("Bob");
        host.useEntity(bob, entite("minecraft:villager"));
        // The clicks before the pause buy 16 wheat for 24 SC and the ones after it buy 1 more for
        // 2 SC, so the player ends with 17 wheat and 5000 − 26 = 4974 SC.
        host.click(bob, 15, ClickType.MOUSE_LEFT);
        host.click(bob, 12, ClickType.MOUSE_LEFT);
        // le blé, 8e des récoltes rangées par identifiant
        host.click(bob, 7, ClickType.MOUSE_LEFT);
        Thread.sleep(550);
        host.click(bob, 49, ClickType.MOUSE_LEFT);
        Thread.sleep(450);
        host.click(bob, 47, ClickType.MOUSE_LEFT);
        assertEquals(17, compte(bob, "minecraft:wheat"));
        assertEquals(4974, solar(bob));
        assertEquals(1, cmd(joueur("Admin"), "/marchand rembourser Bob"));
        String r = recu(joueur("Admin"));
        assertTrue(r.contains("Achats de Bob au marchand (72 h) : 2 achat(s), 26 SC dépensés, 26 SC pas encore remboursés."), r);
        // The listing carries two buttons per purchase, one to take the items back and one to
        // refund in full, each naming the purchase id.
        assertTrue(r.matches("(?s).*  • [^\n]*  16 × Wheat pour 24 SC \\[Reprendre et rembourser] "
                + "</marchand rembourser Bob achat \\d+> \\[Tout rendre] </marchand rembourser Bob achat \\d+ plein>.*"), r);
        assertTrue(r.matches("(?s).*  ⚡ [^\n]*  1 × Wheat pour 2 SC \\[Reprendre.*"), r);
    }

    @Test
    void rembourserUnAchatReprendLesObjetsEncorePortesEtRendLePrixAuProrata() throws Exception {
        run("join Admin op", "join Bob", "money Bob 0 0", "give Bob wheat 8");
        // The purchase of 16 wheat for 24 SC was made a minute ago, and the player now holds only
        // 8 of them.
        long t = achat("Bob", "minecraft:wheat", 16, 24, System.currentTimeMillis() - 60_000);
        class_3222 bob = joueur("Bob");
        assertEquals(1, cmd(joueur("Admin"), "/marchand rembourser Bob achat " + t));
        // Only the 8 objects still carried are taken back, and the price is paid pro rata: 24 × 8
        // / 16 = 12 SC.
        assertTrue(recu(joueur("Admin")).contains("Remboursé à Bob : 12 SC (achat de 16 × minecraft:wheat ; repris : 8)"));
        assertEquals(12, solar(bob));
        assertEquals(0, compte(bob, "minecraft:wheat"));
        assertTrue(recu(bob).contains("Le staff t'a remboursé 12 SC pour un achat involontaire chez le marchand"
                + " (objets repris : 8 × Wheat)."));
        assertTrue(Files.readString(dossier.resolve("world/dynasty_commerce/journal.log"))
                .contains("\"type\":\"marchand-remboursement\""));
    }

    @Test
    void unRemboursementPleinVaMemeHorsLigneUneSeuleFoisEtLesDemandesFautivesSontRefusees() throws Exception {
        run("join Admin op", "join Bob");
        class_3222 admin = joueur("Admin");
        // The first purchase belongs to an offline player two hours back; the second belongs to a
        // player who no longer carries any of what was bought.
        long t = achat("Carl", "minecraft:diamond", 2, 300, System.currentTimeMillis() - 7_200_000);
        long t2 = achat("Bob", "minecraft:wheat", 4, 6, System.currentTimeMillis() - 60_000);
        assertEquals(0, cmd(admin, "/marchand rembourser Carl achat " + t));
        assertTrue(recu(admin).contains("Carl est hors ligne : impossible de reprendre ses objets. "
                + "[Tout rendre quand même] </marchand rembourser Carl achat " + t + " plein>"));
        // The full refund works offline and pays all 300 SC; a second request for the same id is
        // refused and the balance stays put.
        assertEquals(1, cmd(admin, "/marchand rembourser Carl achat " + t + " plein"));
        assertEquals(300, DynastySolar.getBalance(class_3222.offlineUuid("Carl")));
        assertEquals(0, cmd(admin, "/marchand rembourser Carl achat " + t + " plein"));
        assertTrue(recu(admin).contains("✖ Cet achat a déjà été remboursé."));
        assertEquals(300, DynastySolar.getBalance(class_3222.offlineUuid("Carl")));
        // The number is a window in hours: 3 still includes the two-hour-old purchase, marked as
        // refunded, and 1 does not.
        cmd(admin, "/marchand rembourser Carl 3");
        assertTrue(recu(admin).contains("2 × Diamond pour 300 SC (déjà remboursé)"));
        cmd(admin, "/marchand rembourser Carl 1");
        assertTrue(recu(admin).contains("Carl n'a rien acheté au marchand ces 1 dernières heures."));
        assertEquals(0, cmd(admin, "/marchand rembourser Bob achat " + t2));
        assertTrue(recu(admin).contains("Bob n'a plus aucun de ces objets sur lui : rien n'a été repris."));
        // Purchase ids are looked up within the named player's log lines, so another player's id
        // is not found.
        assertEquals(0, cmd(admin, "/marchand rembourser Bob achat " + t));
        assertTrue(recu(admin).contains("Achat introuvable dans le journal (id " + t + ")."));
        assertEquals(0, cmd(admin, "/marchand rembourser Zed achat 5"));
        assertTrue(recu(admin).contains("Joueur inconnu : Zed."));
        assertEquals(0, solar(joueur("Bob")));
    }

    @Test
    void remboursementMontreUnApercuPuisVerseLaSommeConfirmee() throws Exception {
        run("join Admin op", "join Bob", "money Bob 100 0");
        class_3222 admin = joueur("Admin");
        class_3222 bob = joueur("Bob");
        // Without the confirmation word the command only shows a preview with a confirm button,
        // and the balance stays at 100.
        assertEquals(1, cmd(admin, "/marchand remboursement Bob 50MC"));
        assertTrue(recu(admin).contains("Verser 50 ☾ à Bob (remboursement marchand) ? "
                + "[Confirmer] </marchand remboursement Bob 50MC confirmer>"));
        assertEquals(100, moon(bob));
        assertEquals(1, cmd(admin, "/marchand remboursement Bob 50MC confirmer"));
        assertEquals(150, moon(bob));
        assertTrue(recu(admin).contains("Remboursé à Bob : 50 ☾"));
        assertTrue(recu(bob).contains("Le staff t'a remboursé 50 ☾ pour un achat involontaire chez le marchand."));
    }

    @Test
    void lesMontantsSeLisentEnMoonCoinsOuSolarCoinsEtLesMontantsInvalidesSontRefuses() throws Exception {
        run("join Admin op", "join Bob", "money Bob 0 0");
        class_3222 admin = joueur("Admin");
        class_3222 bob = joueur("Bob");
        // 500SC goes to the SolarCoin balance. A bare number counts as MoonCoins, and an
        // underscore digit separator is accepted, so the MoonCoin balance ends at 50 + 1000 =
        // 1050.
        cmd(admin, "/marchand remboursement Bob 500SC confirmer");
        cmd(admin, "/marchand remboursement Bob 50 confirmer");
        cmd(admin, "/marchand remboursement Bob 1_000 confirmer");
        assertEquals(500, solar(bob));
        assertEquals(1050, moon(bob));
        // Both a non-number and zero are refused with the same help text.
        for (String m : new String[]{"abc", "0"}) {
            assertEquals(0, cmd(admin, "/marchand remboursement Bob " + m + " confirmer"));
            assertTrue(recu(admin).contains("Montant invalide : " + m + ". Exemples : 50MC, 50 (= MoonCoins), 500SC."), m);
        }
        assertEquals(0, cmd(admin, "/marchand remboursement Zed 50MC confirmer"));
        assertTrue(recu(admin).contains("Joueur inconnu : Zed."));
        assertEquals(500, solar(bob));
        assertEquals(1050, moon(bob));
    }

    @Test
    void rechargerRelitMarchandJsonEtGardeLesReglagesSiLeFichierEstCasse() throws Exception {
        run("join Bob", "hold Bob diamond 1");
        // The valid changes still apply alongside the unreadable pattern, which is only reported.
        String r = recharger(c -> {
            c.getAsJsonObject("prix_base").addProperty("minecraft:diamond", 200);
            c.addProperty("taux_rachat", 0.8);
            c.getAsJsonArray("invendables").add("*_ingot");
            c.getAsJsonArray("invendables").add("#pas bon");
        });
        assertTrue(r.contains("Marchand rechargé : " + Evaluateur.nombre() + " objets ont un prix."), r);
        assertTrue(r.contains("invendables : motif illisible « #pas bon »"), r);
        class_3222 bob = joueur("Bob");
        cmd(bob, "/marchand prix");
        assertTrue(recu(bob).contains("valeur de référence : 200 SC"));
        run("hold Bob iron_ingot 1", "Bob: /marchand prix");
        assertTrue(recu(bob).contains("Le marchand ne le rachète pas."));
        // A marchand.json that does not parse leaves the previous settings in place, so the
        // diamond stays at 200 SC.
        Files.writeString(dossier.resolve("config/dynasty_commerce/marchand.json"), "{\"taux_rachat\": ");
        cmd(null, "/marchand recharger");
        assertTrue(recu(null).contains("marchand.json illisible"));
        run("hold Bob diamond 1", "Bob: /marchand prix");
        assertTrue(recu(bob).contains("valeur de référence : 200 SC"));
        // An out-of-range buyback rate falls back to the value in use, 0.8, not to the bundled
        // default.
        r = recharger(c -> c.addProperty("taux_rachat", 5));
        assertTrue(r.contains("\"taux_rachat\" = 5 hors limites (0–1), 0.8 utilisé"), r);
    }

    @Test
    void lesPrixSontEvaluesAuDemarrageEtApresChaqueRechargementDesDonnees() {
        prix(Evaluateur.Origine.FIXE, 10, "enchanted_book");
        prix(Evaluateur.Origine.BASE, 100, "diamond");
        // 2 planches à 2/4 × 1,1, pour 4 bâtons, × 1,1
        prix(Evaluateur.Origine.RECETTE, 0.3025, "stick");
        prix(Evaluateur.Origine.DEFAUT, 2, "cooked_beef");
        prix(Evaluateur.Origine.ESTIME, 1, "stone");
        // Two iron ingots at 10 each plus one stick, times the 1.1 margin, times a further 1.2.
        prix(Evaluateur.Origine.RECETTE, (20 + 0.3025) * 1.1 * 1.2, "iron_sword");
        for (String ingredient : new String[]{"diamond", "cobblestone"}) {
            // Adds two one-ingredient recipes that make stone, and the reload re-evaluates prices
            // against them. The cheaper one wins: 0.55 is below anything a diamond at 100 could
            // give.
            host.server.method_3772().method_8126().add(new class_8786<>(class_2960.method_12829("stone_" + ingredient),
                    new ShapelessRecipe(class_2371.of(class_1856.ofItems(item(ingredient))), new class_1799(item("stone")))));
        }
        host.reload();
        prix(Evaluateur.Origine.RECETTE, 0.55, "stone");
    }

    @Test
    void auDelaDuPremierPalierLeRachatDuJourEstAMoitiePrix() throws Exception {
        run("join Admin op", "join Bob", "money Bob 0 0", "give Bob diamond 2", "Admin: /marchand creer ville");
        // The player has no job, so each diamond brings 50 SC.
        vendre("diamond 2");
        class_3222 bob = joueur("Bob");
        assertTrue(recu(bob).contains("Vendu 2 objets pour "));
        // Les paliers comptent la valeur rachetée du jour : 64 SC au plein tarif, les 36 suivants à moitié.
        assertEquals(82, solar(bob));
        run("close Bob", "hold Bob diamond 1", "Bob: /marchand prix");
        assertTrue(recu(bob).contains("il est racheté à 50 % de son prix (plein tarif demain)"));
    }

    @Test
    void lesQuotasDuJourSontSauvesToutesLes100TicksEtArchivesAuChangementDeJour() throws Exception {
        run("join Admin op", "join Bob", "money Bob 0 0", "give Bob iron_ingot 2", "Admin: /marchand creer ville");
        // Two iron ingots worth 10 each at half buyback give 10 SC.
        vendre("iron_ingot 2");
        assertEquals(10, solar(joueur("Bob")));
        Path jour = dossier.resolve("world/dynasty_commerce/marchand-jour.json");
        // The day file is saved on the 100th tick, not before.
        host.tick(99);
        assertFalse(Files.exists(jour));
        host.tick(1);
        String sauve = Files.readString(jour);
        assertTrue(sauve.contains("\"crees\": 10") && sauve.contains(joueur("Bob").method_5667().toString()), sauve);
        host.stop();
        // An older date in the day file makes the next start archive that day as one CSV row, with
        // balance 70 − 30 = 40, and begin today at zero.
        Files.writeString(jour, "{\"date\": \"2020-01-01\", \"crees\": 70, \"detruits\": 30}");
        demarrerServeur();
        assertEquals(List.of("date;solarCoins_crees_rachats;solarCoins_detruits_achats;solde_cree", "2020-01-01;70;30;40"),
                Files.readAllLines(dossier.resolve("world/dynasty_commerce/marchand-economie.csv")));
        cmd(null, "/marchand stats");
        assertTrue(recu(null).contains("aujourd'hui : +0 SC créés"));
    }

    @Test
    void lesRecettesPropagentLesPrixSansEcraserLaBaseEtLesDefautsDebloquentDesRecettes() throws Exception {
        // A 0.5 manufacturing margin multiplies recipe costs by 1.5, and wheat moves from the base
        // prices to the default prices.
        recharger(c -> {
            c.addProperty("marge_fabrication", 0.5);
            c.getAsJsonObject("prix_base").addProperty("minecraft:oak_log", 20);
            c.getAsJsonObject("prix_base").remove("minecraft:wheat");
            c.getAsJsonObject("prix_par_defaut").addProperty("minecraft:wheat", 2);
        });
        // One log at 20 makes 4 planks: 20 / 4 × 1.5 = 7.5.
        prix(Evaluateur.Origine.RECETTE, 7.5, "oak_planks");
        // les planches les moins chères (bouleau : 2/4 × 1,5) : 2 × 0,75 / 4 × 1,5
        prix(Evaluateur.Origine.RECETTE, 0.5625, "stick");
        // Nine ingots: 9 × 10 × 1.5 = 135. The ingot itself keeps its base price even though a
        // recipe could price it.
        prix(Evaluateur.Origine.RECETTE, 135, "iron_block");
        prix(Evaluateur.Origine.BASE, 10, "iron_ingot");
        prix(Evaluateur.Origine.DEFAUT, 2, "wheat");
        // défaut nourriture (2) remplacé par la recette 3 × 2 × 1,5
        prix(Evaluateur.Origine.RECETTE, 9, "bread");
    }

    @Test
    void laValeurSuitEnchantementsEtUsureEtLePrixDeVenteNeDescendPasSousRachatPlusPrime() throws Exception {
        run("join Bob", "job Bob fermier VENTE_RECOLTE=1/2", "hold Bob iron_sword 1 sharpness=3 damage=125",
                "Bob: /marchand prix");
        class_3222 bob = joueur("Bob");
        // The sword's base of 26.80 is (20 + 0.3025) × 1.1 × 1.2 from the price test above, and
        // buyback is half of the 20.9 value: 10.45.
        String epee = recu(bob);
        // (26,80 + 3 niveaux × 5) × (1 − 125/250)
        assertTrue(epee.contains("valeur de référence : 21 SC"), epee);
        assertTrue(epee.contains("te le rachète : 10,45 l'unité"), epee);
        run("hold Bob enchanted_book 1 sharpness=5", "Bob: /marchand prix");
        // A fixed 10 plus 5 sharpness levels × 5 gives 35.
        assertTrue(recu(bob).contains("valeur de référence : 35 SC"));
        run("hold Bob wheat 1", "Bob: /marchand prix");
        // plancher : (rachat 0,6 + prime 1/2 MoonCoin = 50 SC) × 1,1 = 55,66
        assertTrue(recu(bob).contains("Il le vend : 56 SC l'unité"));
    }

    /**
     * Parses the pattern and tests it against the stack; the String overload builds a plain
     * one-item stack with no enchantments.
     */
    private static boolean accepte(String motif, class_1799 stack) {
        return Motif.parse(motif).test(stack);
    }

    private static boolean accepte(String motif, String id) {
        return accepte(motif, new class_1799(item(id)));
    }

    @Test
    void lesMotifsReconnaissentIdentifiantJokerTagEtSuffixes() throws Exception {
        run("join Bob", "hold Bob iron_sword 1 sharpness=3");
        // The held sword carries sharpness from the hold line, so it is the enchanted stack the
        // suffix tests need.
        class_1799 enchantee = joueur("Bob").method_6047();
        // A bare id takes the minecraft namespace, * is a wildcard and # names an item tag.
        // Suffixes after + add conditions, and an unknown suffix such as +inconnu adds none.
        assertTrue(accepte("diamond", "diamond") && !accepte("minecraft:diamond", "emerald"));
        assertTrue(accepte("*_ingot", "iron_ingot") && !accepte("*_ingot", "iron_block"));
        assertTrue(accepte("#c:crops", "wheat") && !accepte("#c:crops", "apple"));
        assertTrue(accepte("*+bloc", "stone") && !accepte("*+bloc", "diamond"));
        assertTrue(accepte("*+nourriture", "apple") && !accepte("*+nourriture", "wheat"));
        assertTrue(accepte("*_sword+enchante", enchantee) && !accepte("*_sword+enchante", "iron_sword"));
        assertTrue(accepte("*+non_enchante", "iron_sword") && !accepte("*+non_enchante", enchantee));
        assertTrue(accepte("minecraft:*+vanilla", "diamond") && !accepte("*+modde", "diamond"));
        assertTrue(accepte("diamond+inconnu", "diamond"));
        // A tag containing a space, or a blank pattern, parses to null instead of to a pattern.
        assertNull(Motif.parse("#pas bon"));
        assertNull(Motif.parse("  "));
    }
}
