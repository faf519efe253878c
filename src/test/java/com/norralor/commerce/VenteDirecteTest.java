/*
 * Tests direct sales between two online players through /vente: offers are sent, bought, refused,
 * cancelled, replaced and expired. It also checks the personal and staff sale logs, reloading of
 * config.json and categories.json, tab completion, tax and the daily salary cap. Offer ids count
 * up from 1 on each server, so the commands in each test name offers by the order in which they
 * were made. Every test reads the messages a player has received through recu, which empties them,
 * so each check sees only what arrived since the previous read.
 */
package com.norralor.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class VenteDirecteTest extends ServeurTest {
    private class_3222 alice;
    private class_3222 bob;

    /**
     * Common setup: the seller holds 32 wheat and the buyer has 100 ☾, which every later balance
     * and stack count is measured from.
     */
    private void aliceEtBob() throws Exception {
        run("join Alice", "join Bob", "hold Alice wheat 32", "money Bob 100 0");
        alice = joueur("Alice");
        bob = joueur("Bob");
    }

    /**
     * The sales log is one JSON object per line under the world folder, read back directly by
     * several tests.
     */
    private Path journal() {
        return dossier.resolve("world/dynasty_commerce/journal.log");
    }

    /**
     * Each help variant is checked before and after the sell permission is removed, and the loop's
     * message names the command that failed.
     */
    @Test
    void laideDeVenteEtDeBoutiqueDependDeLaPermissionDeVendre() throws Exception {
        run("join Bob");
        class_3222 bob = joueur("Bob");
        for (String c : List.of("/vente", "/vente aide", "/boutique", "/boutique aide")) {
            assertEquals(1, cmd(bob, c));
            String r = recu(bob);
            assertTrue(r.contains("/vente <@client> <quantité> <prix>") && r.contains("/boutique creer <prix> [lot]"), c);
            assertFalse(r.contains("réservé aux rangs supérieurs"), c);
        }
        run("perm Bob dynasty.commerce.vendre false");
        for (String c : List.of("/vente", "/vente aide", "/boutique", "/boutique aide")) {
            cmd(bob, c);
            String r = recu(bob);
            assertTrue(r.contains("Vendre et ouvrir une boutique : réservé aux rangs supérieurs."), c);
            assertFalse(r.contains("/vente <@client>"), c);
        }
    }

    /**
     * The offer alone moves nothing: the seller keeps 32 wheat and the buyer keeps 100 ☾ until a
     * purchase.
     */
    @Test
    void proposerEnvoieLOffreAuClientAvecSesBoutonsSansRienDeplacer() throws Exception {
        aliceEtBob();
        assertEquals(1, cmd(alice, "/vente @Bob 10 20"));
        assertTrue(recu(alice).contains("Offre envoyée à Bob : 10 × Wheat pour 20 ☾ [Annuler] </vente annuler 1>"));
        String r = recu(bob);
        assertTrue(r.contains("Alice te propose 10 × Wheat pour 20 ☾."));
        assertTrue(r.contains("[Acheter] </vente acheter 1>  [Refuser] </vente refuser 1>  — ton solde : 100 ☾ — valable 120 s"));
        assertEquals(32, compte(alice, "minecraft:wheat"));
        assertEquals(100, moon(bob));
    }

    /**
     * The job line VENTE_RECOLTE=5/10 gives 5 ☾ for the 10 objects sold, so the seller ends at 20
     * + 5 = 25.
     */
    @Test
    void acheterPaieLeVendeurLivreLesObjetsCompteLeSalaireEtJournalise() throws Exception {
        aliceEtBob();
        run("job Alice fermier VENTE_RECOLTE=5/10", "Alice: /vente @Bob 10 20");
        // Drains the offer message so the next read holds only the purchase messages.
        recu(alice);
        assertEquals(1, cmd(bob, "/vente acheter"));
        assertEquals(80, moon(bob));
        assertEquals(25, moon(alice));
        assertEquals(10, compte(bob, "minecraft:wheat"));
        assertEquals(22, compte(alice, "minecraft:wheat"));
        assertTrue(recu(bob).contains("Achat effectué : 10 × Wheat pour 20 ☾. Solde : 80 ☾"));
        String r = recu(alice);
        assertTrue(r.contains("Bob a acheté 10 × Wheat : +20 ☾"));
        assertTrue(r.contains("Salaire : +5 ☾ (VENTE_RECOLTE)"));
        String ligne = Files.readAllLines(journal()).get(0);
        assertTrue(ligne.contains("\"type\":\"direct\"") && ligne.contains("\"vendeurNom\":\"Alice\"")
                && ligne.contains("\"clientNom\":\"Bob\"") && ligne.contains("\"prix\":20")
                && ligne.contains("\"declencheur\":\"VENTE_RECOLTE\""), ligne);

        // A second offer gets id 2, and the capitalised subcommand with an explicit id is
        // accepted: 80 − 7 = 73 ☾ and 10 + 2 = 12 wheat, with one more log line.
        run("Alice: /vente @Bob 2 7");
        assertEquals(1, cmd(bob, "/vente Acheter 2"));
        assertEquals(73, moon(bob));
        assertEquals(12, compte(bob, "minecraft:wheat"));
        assertEquals(2, Files.readAllLines(journal()).size());
    }

    @Test
    void refuserFermeLOffreEtPrevientLeVendeur() throws Exception {
        aliceEtBob();
        run("Alice: /vente @Bob 10 20");
        // A buyer with a single received offer can refuse it without giving an id.
        assertEquals(1, cmd(bob, "/vente refuser"));
        assertTrue(recu(bob).contains("Offre de Alice refusée."));
        assertTrue(recu(alice).contains("Bob a refusé ton offre."));
        run("Alice: /vente @Bob 5 5");
        assertEquals(1, cmd(bob, "/vente Refuser 2"));
        assertTrue(recu(alice).contains("Bob a refusé ton offre."));
        // A refused offer is gone, so buying it returns 0 and leaves the balance at 100.
        assertEquals(0, cmd(bob, "/vente acheter 2"));
        assertTrue(recu(bob).contains("Offre introuvable ou expirée."));
        assertEquals(100, moon(bob));
    }

    @Test
    void annulerRetireLOffreEtPrevientLeClient() throws Exception {
        aliceEtBob();
        run("Alice: /vente @Bob 10 20");
        assertEquals(1, cmd(alice, "/vente annuler"));
        assertTrue(recu(alice).contains("Offre à Bob retirée."));
        assertTrue(recu(bob).contains("Alice a retiré son offre."));
        // Offer 2 belongs to the seller, so the buyer cannot cancel it; only its sender can.
        run("Alice: /vente @Bob 5 5");
        cmd(bob, "/vente Annuler 2");
        assertTrue(recu(bob).contains("Ce n'est pas ton offre."));
        assertEquals(1, cmd(alice, "/vente Annuler 2"));
        assertTrue(recu(alice).contains("Offre à Bob retirée."));
        // With every offer withdrawn, buying without an id returns 0.
        assertEquals(0, cmd(bob, "/vente acheter"));
        assertTrue(recu(bob).contains("Aucune offre reçue."));
    }

    @Test
    void offresListeLesOffresRecuesEtEnvoyeesAvecLeursBoutons() throws Exception {
        aliceEtBob();
        // Each player sends one offer, so the seller's list shows offer 2 as received and offer 1
        // as sent, each with its own buttons.
        run("join Carl", "hold Bob carrot 4", "Alice: /vente @Bob 10 20", "Bob: /vente @Alice 2 4");
        recu(alice);
        assertEquals(1, cmd(alice, "/vente offres"));
        String r = recu(alice);
        assertTrue(r.contains("Reçue de Bob : 2 × Carrot pour 4 ☾ [Acheter] </vente acheter 2> [Refuser] </vente refuser 2>"));
        assertTrue(r.contains("Envoyée à Bob : 10 × Wheat pour 20 ☾ [Annuler] </vente annuler 1>"));
        cmd(joueur("Carl"), "/vente offres");
        assertTrue(recu(joueur("Carl")).contains("Aucune offre en cours."));
    }

    @Test
    void lesOffresExpirentALAchatEtAuTickEtLeVendeurEstPrevenu() throws Exception {
        // CONFIG contains "120" only as the offer lifetime, so this replace shortens offers to 10
        // s.
        config(CONFIG.replace("120", "10"));
        cmd(null, "/vente admin recharger");
        aliceEtBob();
        run("join Carl", "Alice: /vente @Bob 1 1", "Alice: /vente @Carl 1 1");
        // Waits just past the 10 s so both offers have expired by the time they are used.
        Thread.sleep(10_100);
        recu(alice);
        // Buying an expired offer still returns 1 but only reports the expiry; no money moves.
        assertEquals(1, cmd(bob, "/vente acheter 1"));
        assertTrue(recu(bob).contains("Cette offre a expiré."));
        assertEquals(100, moon(bob));
        // Expired offers are swept on a tick count: nothing at tick 99 and a notice at tick 100.
        // Only the offer to the third player is announced, because the buyer's attempt already
        // closed the other one.
        host.tick(99);
        assertFalse(recu(alice).contains("a expiré"));
        host.tick(1);
        String r = recu(alice);
        assertTrue(r.contains("Ton offre à Carl a expiré."));
        assertFalse(r.contains("Ton offre à Bob"));
        assertEquals(0, cmd(joueur("Carl"), "/vente acheter 2"));
    }

    @Test
    void journalMontreLesVentesDuJoueurSeulement() throws Exception {
        aliceEtBob();
        // Two sales exist, but the log of a player not involved in either stays empty.
        run("join Carl", "Alice: /vente @Bob 10 20", "Bob: /vente acheter");
        assertEquals(1, cmd(bob, "/vente journal"));
        String r = recu(bob);
        assertTrue(r.contains("Dernières ventes (1)"));
        assertTrue(r.contains("Alice → Bob : 10 × Wheat pour 20 ☾ (direct)"));
        cmd(joueur("Carl"), "/vente journal");
        assertTrue(recu(joueur("Carl")).contains("Aucune vente enregistrée."));
    }

    @Test
    void leJournalAdminTrouveUnJoueurHorsLigneParLeCacheDeProfils() throws Exception {
        aliceEtBob();
        // The seller leaves before the query, so the staff log must resolve the offline name
        // through the profile cache. Only the seller's one sale is listed, not the third player's.
        run("join Admin op", "join Carl", "hold Carl carrot 3", "Alice: /vente @Bob 10 20", "Bob: /vente acheter",
                "Carl: /vente @Bob 3 3", "Bob: /vente acheter", "leave Alice");
        class_3222 admin = joueur("Admin");
        assertEquals(1, cmd(admin, "/vente admin journal Alice"));
        String r = recu(admin);
        assertTrue(r.contains("Dernières ventes (1)") && r.contains("Alice → Bob : 10 × Wheat"));
        assertFalse(r.contains("Carl"));
        cmd(admin, "/vente admin journal");
        assertTrue(recu(admin).contains("Dernières ventes (2)"));
        // An unknown name returns 0, and a player who is not an operator gets 0 from the staff
        // command.
        assertEquals(0, cmd(admin, "/vente admin journal Inconnu"));
        assertTrue(recu(admin).contains("Joueur inconnu : Inconnu"));
        assertEquals(0, cmd(bob, "/vente admin journal"));
    }

    @Test
    void rechargerAppliqueLesReglagesEtGardeLesPrecedentsEnCasDeProbleme() throws Exception {
        aliceEtBob();
        Path cats = dossier.resolve("config/dynasty_commerce/categories.json");
        // The category sets a minimum of 2 per object, so 10 wheat need at least 20 ☾ and an offer
        // of 19 is refused.
        Files.writeString(cats, "{\"categories\": [{\"nom\": \"Blé\", \"declencheur\": \"VENTE_RECOLTE\","
                + " \"objets\": [\"minecraft:wheat\"], \"prix_minimum_par_objet\": 2}]}");
        config(CONFIG.replace("120", "30"));
        assertEquals(1, cmd(null, "/vente admin recharger"));
        assertTrue(recu(null).contains("Configuration du commerce rechargée."));
        cmd(alice, "/vente @Bob 10 19");
        assertTrue(recu(alice).contains("Prix trop bas pour « Blé » : minimum 20 ☾ pour 10 objet(s)."));

        // Breaks categories.json and puts two bad values in config.json. The reload still returns
        // 1, reports 3 problems, and keeps the previous values: the 30 s lifetime, the 16-block
        // distance and the 2 per object minimum.
        Files.writeString(cats, "{\"categories\": [");
        config(CONFIG.replace("120", "5").replace("16", "\"loin\""));
        assertEquals(1, cmd(null, "/vente admin recharger"));
        String r = recu(null);
        assertTrue(r.contains("Rechargée avec 3 problème(s) :"));
        assertTrue(r.contains("\"expiration_offre_secondes\" = 5 hors limites (10–3600), 30 utilisé"));
        assertTrue(r.contains("\"distance_max_vente_directe\" doit être un nombre entier, 16 utilisé"));
        assertTrue(r.contains("categories.json illisible"));
        cmd(alice, "/vente @Bob 10 19");
        assertTrue(recu(alice).contains("Prix trop bas pour « Blé »"));
        cmd(alice, "/vente @Bob 10 20");
        assertTrue(recu(bob).contains("valable 30 s"));

        // A config.json that does not parse does not keep categories.json from being read.
        Files.writeString(cats, "{\"categories\": [{\"nom\": \"Blé\", \"declencheur\": \"VENTE_RECOLTE\","
                + " \"objets\": [\"minecraft:wheat\"], \"prix_minimum_par_objet\": 3}]}");
        // An unparsable config.json: the new minimum of 3 per object still applies, so 10 objects
        // need 30 ☾.
        config("{");
        cmd(null, "/vente admin recharger");
        assertTrue(recu(null).contains("config.json illisible"));
        cmd(alice, "/vente @Bob 10 20");
        assertTrue(recu(alice).contains("minimum 30 ☾ pour 10 objet(s)."));
    }

    @Test
    void laCompletionProposeLesAutresJoueursPuisQuantiteEtPrix() throws Exception {
        aliceEtBob();
        run("join Carl");
        // Suggestions list the other online players with an @ prefix and never the sender. A
        // lowercase start matches the name regardless of case, and the quantity and price slots
        // both suggest 1.
        assertEquals(List.of("@Bob", "@Carl"), completer(alice, "vente @"));
        assertEquals(List.of("@Carl"), completer(alice, "vente c"));
        assertEquals(List.of("1"), completer(alice, "vente @Bob "));
        assertEquals(List.of("1"), completer(alice, "vente @Bob 3 "));
        assertEquals(List.of(), completer(alice, "vente @Bob 3 5"));
    }

    /**
     * Parses the partial input as the given player on the server's own dispatcher, waits for the
     * suggestions and keeps their texts in order.
     */
    private List<String> completer(class_3222 p, String debut) {
        CommandDispatcher<class_2168> d = host.server.getCommandManager().getDispatcher();
        return d.getCompletionSuggestions(d.parse(debut, new class_2168(host.server, p))).join().getList().stream()
                .map(Suggestion::getText).toList();
    }

    @Test
    void laTaxeEstArrondieAuProfitDuVendeurEtLePlafondLimiteLesUnitesComptees() throws Exception {
        // A 10 % tax and a daily cap of 12 counted objects.
        config(CONFIG.replace("\"taxe_pourcent\": 0", "\"taxe_pourcent\": 10").replace("jour\": 0", "jour\": 12"));
        cmd(null, "/vente admin recharger");
        aliceEtBob();
        // The buyer pays the full 15. The seller gets 15 − 1.5 = 13.5, rounded up to 14, plus 10 ☾
        // salary for 10 objects at 1/1, which makes 24.
        run("job Alice fermier VENTE_RECOLTE=1/1", "Alice: /vente @Bob 10 15", "Bob: /vente acheter");
        assertEquals(85, moon(bob));
        assertEquals(24, moon(alice));
        assertTrue(recu(alice).contains("Bob a acheté 10 × Wheat : +14 ☾ (après taxe)"));
        // Only 12 − 10 = 2 of the 5 objects still count, so 24 + 14 + 2 = 40.
        run("Alice: /vente @Bob 5 15", "Bob: /vente acheter");
        assertEquals(40, moon(alice));
        assertTrue(recu(alice).contains("Plafond journalier atteint (Récoltes) : seuls 2 objets comptent pour ton salaire."));
        // The cap is used up, so this sale adds only the net 14: 40 + 14 = 54.
        run("Alice: /vente @Bob 1 15", "Bob: /vente acheter");
        assertEquals(54, moon(alice));
        assertTrue(recu(alice).contains("cette vente ne compte plus pour ton salaire aujourd'hui"));
    }

    @Test
    void proposerRefuseChaqueOffreInvalide() throws Exception {
        run("join Alice", "join Bob");
        alice = joueur("Alice");
        // Each row is either one console line that changes the setup, or a command followed by
        // text its reply must contain. The rows run in order, so the holding and give lines leave
        // the seller with 5 + 3 = 8 identical objects before the quantity-9 check.
        String[][] cas = {
                {"/vente @Bob 1 1", "Tiens en main l'objet à vendre."},
                {"hold Alice wheat 5"},
                {"give Alice wheat 3"},
                {"/vente @Alice 1 1", "Tu ne peux pas te vendre quelque chose à toi-même."},
                {"/vente @Bob 9 1", "Tu n'as que 8 objet(s) identique(s)"},
                {"/vente @Bob 1", "Usage : /vente <@client> <quantité> <prix total>"},
                {"/vente @Bob un 1", "La quantité et le prix doivent être des nombres entiers."},
                {"/vente @Bob 0 1", "Quantité invalide."},
                {"/vente @Bob 1 0", "Le prix doit être d'au moins 1 ☾."},
                {"/vente @Carl 1 1", "Carl n'est pas connecté : la vente directe se fait entre joueurs présents."},
                {"tp Bob 17 64 0.5"},
                {"/vente Bob 1 1", "Bob est trop loin (16 blocs maximum)."},
                {"tp Bob 0 64 0 the_nether"},
                {"/vente @Bob 1 1", "Bob est trop loin"},
                {"tp Bob 16.5 64 0.5 overworld"},
                {"/vente @Bob 1 1", "Offre envoyée à Bob"},
        };
        for (String[] c : cas) {
            if (c.length == 1) {
                run(c[0]);
                continue;
            }
            cmd(alice, c[0]);
            String r = recu(alice);
            assertTrue(r.contains(c[1]), c[0] + " → " + r);
            // Only the last row may actually send an offer, which shows that no earlier rejected
            // case slipped through.
            assertEquals(c[1].startsWith("Offre envoyée"), r.contains("Offre envoyée"), c[0]);
        }
    }

    @Test
    void acheterVerifieLeClientLeSoldeLaDistanceLesObjetsEtLaPresenceDuVendeur() throws Exception {
        aliceEtBob();
        // Checks run in order: wrong recipient, then the balance (10 < 20), then distance, then
        // whether the seller still holds the objects, then whether the seller is still online.
        run("join Carl", "money Bob 10 0", "Alice: /vente @Bob 10 20");
        cmd(joueur("Carl"), "/vente acheter 1");
        assertTrue(recu(joueur("Carl")).contains("Cette offre ne t'est pas destinée."));
        cmd(bob, "/vente acheter 1");
        assertTrue(recu(bob).contains("Solde insuffisant : il te faut 20 ☾, tu as 10 ☾."));
        run("money Bob 100 0", "tp Bob 30 64 0");
        cmd(bob, "/vente acheter 1");
        assertTrue(recu(bob).contains("Rapproche-toi de Alice pour conclure la vente."));
        // The seller now holds only 9 wheat, fewer than the 10 offered, so the purchase cancels
        // the offer and tells both sides; the same id then returns 0.
        run("tp Bob 1 64 0", "hold Alice wheat 9");
        recu(alice);
        cmd(bob, "/vente acheter 1");
        assertTrue(recu(bob).contains("Alice n'a plus les objets : offre annulée."));
        assertTrue(recu(alice).contains("Vente à Bob annulée : tu n'as plus les objets."));
        assertEquals(0, cmd(bob, "/vente acheter 1"));
        // The new offer is id 2. Once its seller has left it is cancelled, and no money or wheat
        // ever moves in this test.
        run("Alice: /vente @Bob 9 20", "leave Alice");
        cmd(bob, "/vente acheter 2");
        assertTrue(recu(bob).contains("Alice s'est déconnecté : offre annulée."));
        assertEquals(100, moon(bob));
        assertEquals(0, compte(bob, "minecraft:wheat"));
    }

    @Test
    void uneNouvelleOffreAuMemeClientRemplaceLaPrecedente() throws Exception {
        aliceEtBob();
        // The seller's second offer to the same buyer replaces the first, so the buyer holds offer
        // 2 from the seller and offer 3 from the third player, and offer 1 no longer exists.
        run("join Carl", "hold Carl carrot 4", "Alice: /vente @Bob 10 20", "Alice: /vente @Bob 5 8",
                "Carl: /vente @Bob 2 2");
        recu(bob);
        // With two live offers, buying without an id is ambiguous and returns 0.
        assertEquals(0, cmd(bob, "/vente acheter"));
        assertTrue(recu(bob).contains("Plusieurs offres en cours : voir /vente offres"));
        assertEquals(0, cmd(bob, "/vente acheter 1"));
        cmd(bob, "/vente offres");
        String r = recu(bob);
        assertTrue(r.contains("Reçue de Alice : 5 × Wheat pour 8 ☾") && r.contains("</vente acheter 3>"));
        assertFalse(r.contains("10 × Wheat"));
        // Buys the replacing offer: 100 − 8 = 92 ☾ and 5 wheat.
        cmd(bob, "/vente acheter 2");
        assertEquals(92, moon(bob));
        assertEquals(5, compte(bob, "minecraft:wheat"));
    }

    @Test
    void leJournalSeRelitApresRedemarrageEnSautantUneLigneCorrompue() throws Exception {
        aliceEtBob();
        run("Alice: /vente @Bob 10 20", "Bob: /vente acheter");
        redemarrer();
        // The corrupt line is appended after the restart, so the log has to be re-read on this
        // query, and the unparsable line is skipped instead of failing it.
        Files.writeString(journal(), "{pas du json\n", StandardOpenOption.APPEND);
        assertEquals(1, cmd(null, "/vente admin journal"));
        String r = recu(null);
        assertTrue(r.contains("Dernières ventes (1)"));
        assertTrue(r.contains("Alice → Bob : 10 × Wheat pour 20 ☾ (direct)"));
    }
}
