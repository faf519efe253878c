/*
 * Drives the merchant feature end to end through the ServeurTest harness. Each test scripts
 * players, money, jobs and entities with run, opens the merchant by right-clicking the villager,
 * clicks screen slots, and then checks titles, slot names, lore, chat, balances and inventory
 * counts. The helpers share the harness state, so marchand must run first: it creates the op
 * Admin, Bob with 100 and 5000 in the two currencies, and the merchant that ouvrir later looks up.
 * variante edits the merchant config on disk and reloads it, so a test can change a preset while a
 * session is open.
 */
package com.norralor.commerce.marchand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.commerce.ServeurTest;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class MarchandEcransTest extends ServeurTest {

    /**
     * Returns Bob after Admin has created a merchant from the given preset. Bob starts with 5000
     * solar, which every later balance check builds on (e.g. 5000 + 19 = 5019).
     */
    private class_3222 marchand(String preset) throws Exception {
        run("join Admin op", "join Bob", "money Bob 100 5000", "Admin: /marchand creer " + preset);
        return joueur("Bob");
    }

    /**
     * Right-clicks the villager returned by entite, which is the merchant marchand created. Tests
     * that need a retagged copy call useEntity themselves.
     */
    private void ouvrir(class_3222 p) {
        host.useEntity(p, entite("minecraft:villager"));
    }

    /**
     * Left-clicks the slots in order, so one call can walk a menu path such as buy, category,
     * item.
     */
    private void clic(class_3222 p, int... cases) {
        for (int c : cases) host.click(p, c, ClickType.MOUSE_LEFT);
    }

    /**
     * Reads the title of the player's open screen. Tests check for no screen with assertNull on
     * openFor rather than through this helper.
     */
    private static String titre(class_3222 p) {
        return SimpleGui.openFor(p).getTitle().getString();
    }

    /**
     * Returns the display name of a slot's stack. The tests read an empty string here as proof
     * that a button or category is hidden.
     */
    private static String nom(class_3222 p, int c) {
        return SimpleGui.openFor(p).getSlot(c).getItemStack().method_7964().getString();
    }

    /**
     * Joins the lore lines with " | " so a contains check can match any single line.
     */
    private static String lore(class_3222 p, int c) {
        return String.join(" | ", SimpleGui.openFor(p).getSlot(c).getLore().stream().map(class_2561::getString).toList());
    }

    /**
     * replaceFirst treats de as a regex, which is why one caller escapes a brace, and only the
     * first match changes. The reload is sent with no player as the sender.
     */
    private void variante(String de, String vers) throws Exception {
        Path f = dossier.resolve("config/dynasty_commerce/marchand.json");
        Files.writeString(f, Files.readString(f).replaceFirst(de, vers));
        cmd(null, "/marchand recharger");
    }

    @Test
    void leClicDroitVerifieReglagesDroitEtMetierAvantDOuvrirLeMenu() throws Exception {
        class_3222 bob = marchand("ferme");
        class_1297 v = entite("minecraft:villager");
        // retire puis ajoute une étiquette : le preset de ce marchand n'existe plus
        v.method_5738("dynasty_marchand:ferme");
        v.method_5780("dynasty_marchand:perdu");
        host.useEntity(bob, v);
        // A tag naming a missing preset is reported before the permission or job checks run.
        assertTrue(recu(bob).contains("« perdu » absent de marchand.json"));
        v.method_5738("dynasty_marchand:perdu");
        v.method_5780("dynasty_marchand:ferme");
        // With the tag restored, the permission check comes next and then the job check. The menu
        // opens only once Bob holds one of the listed jobs.
        run("perm Bob dynasty.marchand.utiliser false");
        host.useEntity(bob, v);
        assertTrue(recu(bob).contains("Tu n'as pas le droit de commercer avec les marchands."));
        run("perm Bob dynasty.marchand.utiliser true");
        host.useEntity(bob, v);
        assertTrue(recu(bob).contains("de ces métiers : fermier, eleveur."));
        // A job refusal leaves no screen open.
        assertNull(SimpleGui.openFor(bob));
        run("job Bob fermier");
        host.useEntity(bob, v);
        assertEquals("Marchand de la ferme", titre(bob));
        assertEquals("Vendre au marchand", nom(bob, 11));
    }

    @Test
    void lEcranDeVenteChiffreLeDepotPaieBonusEtPrimesAppliqueLesQuotasEtRendLesRefus() throws Exception {
        class_3222 bob = marchand("ville");
        // Barrier has no price and diamonds sell at a reduced rate, so one screen covers a paid
        // sale, a refused item and a discounted one.
        run("job Bob fermier VENTE_RECOLTE=5/10", "give Bob wheat 32", "give Bob barrier 1", "give Bob diamond 3");
        ouvrir(bob);
        clic(bob, 11);
        // Slot 0 is in the deposit area of the sell screen, and the total on button 49 updates as
        // items go in.
        run("put Bob 0 wheat 32");
        assertEquals("Vendre pour 19 SC", nom(bob, 49));
        run("put Bob 1 barrier 1");
        assertTrue(lore(bob, 49).contains("1 objet(s) sans prix"));
        // The sale pays 19 solar (5000 → 5019) and the salary goes to the other balance (100 + 15
        // = 115). The barrier is refused rather than taken.
        clic(bob, 49);
        String r = recu(bob);
        assertTrue(r.contains("Vendu 32 objets pour 19 SC"), r);
        assertTrue(r.contains("Salaire : +15"), r);
        assertTrue(r.contains("Refusé : Barrier"), r);
        assertEquals(5019, solar(bob));
        assertEquals(115, moon(bob));
        run("put Bob 2 diamond 3");
        assertEquals("Vendre pour 107 SC", nom(bob, 49));
        assertTrue(lore(bob, 49).contains("Prix réduit"));
        // The second sale brings solar to 5019 + 107 = 5126.
        clic(bob, 49);
        assertTrue(recu(bob).contains("prix réduit. Plein tarif demain !"));
        assertEquals(5126, solar(bob));
        // Closing hands back only the refused barrier; the sold wheat and diamonds are gone.
        run("close Bob");
        assertEquals(1, compte(bob, "minecraft:barrier"));
        assertEquals(0, compte(bob, "minecraft:wheat") + compte(bob, "minecraft:diamond"));
        // The journal records the sale with its marchand-rachat source.
        cmd(bob, "/vente journal");
        assertTrue(recu(bob).contains("Bob → Marchand ville : 32 × minecraft:wheat pour 19 ✦ (marchand-rachat)"));
    }

    @Test
    void lesEcransDAchatMontrentLesOeufsAuSeulEleveurEtLivrentContreDesSolarCoins() throws Exception {
        class_3222 bob = marchand("ville");
        ouvrir(bob);
        // Slot 15 opens the buy menu. The egg slot at 14 stays empty until Bob is an eleveur.
        clic(bob, 15);
        assertEquals("Acheter", titre(bob));
        assertEquals("Livres enchantés", nom(bob, 13));
        assertTrue(lore(bob, 13).contains("5 objet(s)"), lore(bob, 13));
        assertEquals("", nom(bob, 14));
        run("job Bob eleveur");
        // Going back with 18 and reopening with 15 shows the egg category for the new job.
        clic(bob, 18, 15);
        assertEquals("Œufs d'animaux", nom(bob, 14));
        assertTrue(lore(bob, 14).contains("5 objet(s)"));
        clic(bob, 12);
        assertEquals("Récoltes", titre(bob));
        assertEquals("Wheat", nom(bob, 7));
        clic(bob, 7);
        assertEquals("Confirmer l'achat", titre(bob));
        assertEquals("Acheter ×16 pour 24 SC", nom(bob, 49));
        // The first click on confirm charges nothing. After a wait of over half a second, a second
        // click completes the purchase: 5000 − 24 = 4976.
        clic(bob, 49);
        assertEquals(5000, solar(bob));
        Thread.sleep(550);
        clic(bob, 49);
        assertTrue(recu(bob).contains("Acheté"));
        assertEquals(4976, solar(bob));
        assertEquals(16, compte(bob, "minecraft:wheat"));
    }

    @Test
    void laRechercheParEnclumeOuParCommandeListeLesArticlesTrouves() throws Exception {
        class_3222 bob = marchand("ville");
        // Searching by command needs an open merchant session.
        run("Bob: /marchand chercher fer");
        assertTrue(recu(bob).contains("Ouvre d'abord un marchand (clic droit)."));
        ouvrir(bob);
        clic(bob, 22);
        assertEquals("Nom de l'objet", titre(bob));
        // Typing in the anvil and taking output slot 2 lists the matches under a title that quotes
        // the text.
        run("type Bob iron");
        clic(bob, 2);
        assertEquals("« iron »", titre(bob));
        assertEquals("Iron Ingot", nom(bob, 1));
        // With a session open, the command replaces the list. A query with no match sends a
        // message and leaves Bob on the buy screen.
        run("Bob: /marchand chercher diamond");
        assertEquals("Diamond", nom(bob, 0));
        run("Bob: /marchand chercher zzz");
        assertTrue(recu(bob).contains("Le marchand ne vend rien qui corresponde à « zzz »."));
        assertEquals("Acheter", titre(bob));
    }

    @Test
    void lAideDuMarchandNeMontreLaLigneStaffQuAuxAdmins() throws Exception {
        // No merchant is created here, because the help answers without one. Only the op sees the
        // Staff line.
        run("join Admin op", "join Bob", "Bob: /marchand", "Admin: /marchand");
        String b = recu(joueur("Bob"));
        assertTrue(b.contains("Fais un clic droit sur un marchand pour acheter ou vendre"));
        assertFalse(b.contains("Staff"));
        assertTrue(recu(joueur("Admin")).contains("Staff : /marchand oeuf|creer|preset <preset>"));
    }

    @Test
    void ouvrirUnPresetDemandeUnMarchandOuUnPnjEasyNpcProche() throws Exception {
        class_3222 bob = marchand("ville");
        // ouvrir opens a preset by name on the merchant near Bob. The ferme preset still needs the
        // fermier job, as with a right-click.
        run("job Bob fermier", "Bob: /marchand ouvrir ferme");
        assertEquals("Marchand de la ferme", titre(bob));
        run("Bob: /marchand ouvrir perdu");
        assertTrue(recu(bob).contains("Preset inconnu : perdu"));
        // At 30 64 30 the villager is out of range, but an easy_npc:humanoid spawned one block
        // away counts as a merchant.
        run("tp Bob 30 64 30", "Bob: /marchand ouvrir ville");
        assertTrue(recu(bob).contains("Il n'y a pas de marchand près de toi."));
        run("spawn easy_npc:humanoid 31 64 31", "Bob: /marchand ouvrir ville");
        assertEquals("Marchand de la ville", titre(bob));
    }

    @Test
    void vendreSesAnimauxEnLaissePaieLesAcceptesRendLesLaissesEtGardeLesRefuses() throws Exception {
        class_3222 bob = marchand("ville");
        // Four leashed animals are spawned: an adult and a baby cow that can be sold, plus a
        // saddled horse and a horse owned by another player, both refused.
        run("spawn cow 1 64 1 leash=Bob", "spawn cow 2 64 1 leash=Bob baby",
                "spawn horse 1 64 2 leash=Bob saddle", "spawn horse 2 64 2 leash=Bob owner=Alice");
        ouvrir(bob);
        String r = recu(bob);
        assertTrue(r.contains("Cow (petit) — 10 SC"), r);
        assertTrue(r.contains("Horse — retire d'abord la selle"), r);
        assertTrue(r.contains("Horse — il appartient à un autre joueur"), r);
        assertTrue(r.contains("[Vendre pour 30 SC] </marchand animaux vendre>"), r);
        // With leashed animals nearby, the right-click sends a chat offer with a clickable command
        // instead of opening a screen.
        assertNull(SimpleGui.openFor(bob));
        // Only the two cows sell: 10 for the calf and 20 for the adult, 30 in all (5000 → 5030).
        // Their two leads come back and both horses stay in the world.
        run("Bob: /marchand animaux vendre");
        assertTrue(recu(bob).contains("2 animaux vendus pour 30 SC — tes laisses te sont rendues."));
        assertEquals(5030, solar(bob));
        assertEquals(2, compte(bob, "minecraft:lead"));
        assertNull(entite("minecraft:cow"));
        assertEquals(2, host.server.getOverworld().getEntities().stream()
                .filter(e -> e.method_5864().toString().equals("minecraft:horse")).count());
    }

    @Test
    void choisirLaBoutiqueOuvreLeMenuEtAnnuleLOffreDAnimaux() throws Exception {
        class_3222 bob = marchand("ville");
        run("spawn cow 1 64 1 leash=Bob");
        ouvrir(bob);
        // Choosing the shop opens the menu and drops the pending offer, so the later sale finds
        // nothing and the cow stays.
        run("Bob: /marchand animaux boutique");
        assertEquals("Marchand de la ville", titre(bob));
        // Drains the chat so the next check sees only the reply to vendre.
        recu(bob);
        run("Bob: /marchand animaux vendre");
        assertTrue(recu(bob).contains("Aucune vente d'animaux en attente"));
        assertEquals(5000, solar(bob));
        assertNotNull(entite("minecraft:cow"));
    }

    @Test
    void seDeconnecterOublieLaSessionEtLOffreDAnimaux() throws Exception {
        class_3222 bob = marchand("ville");
        run("spawn cow 1 64 1 leash=Bob");
        ouvrir(bob);
        // Leaving and rejoining clears both the search session and the animal offer, and reopening
        // the merchant does not bring the offer back.
        host.leave(bob);
        bob = host.join("Bob", false);
        run("Bob: /marchand chercher x");
        assertTrue(recu(bob).contains("Ouvre d'abord un marchand"));
        ouvrir(bob);
        run("Bob: /marchand animaux vendre");
        assertTrue(recu(bob).contains("Aucune vente d'animaux en attente"));
        assertEquals(5000, solar(bob));
    }

    @Test
    void sEloignerDuMarchandCoupeLaSessionFermeLEcranEtRendLeDepot() throws Exception {
        class_3222 bob = marchand("ville");
        run("give Bob wheat 32");
        ouvrir(bob);
        clic(bob, 11);
        // Moving out of range before clicking sell closes the screen, returns the 32 wheat unpaid
        // and ends the session. The session stays ended after Bob comes back.
        run("put Bob 0 wheat 32", "tp Bob 30 64 30");
        clic(bob, 49);
        assertTrue(recu(bob).contains("Tu es trop loin du marchand."));
        assertNull(SimpleGui.openFor(bob));
        assertEquals(32, compte(bob, "minecraft:wheat"));
        assertEquals(5000, solar(bob));
        run("tp Bob 0.5 64 0.5", "Bob: /marchand chercher wheat");
        assertTrue(recu(bob).contains("Ouvre d'abord un marchand"));
    }

    @Test
    void leMarchandRefuseUnePileDeMoinsDUnSolarCoinEtNeRacheteRienSansRachat() throws Exception {
        class_3222 bob = marchand("ville");
        run("give Bob wheat_seeds 10", "give Bob wheat 32");
        ouvrir(bob);
        clic(bob, 11);
        // Ten seeds are worth under one solar, so the button shows 0 SC and the sale refuses them.
        run("put Bob 0 wheat_seeds 10");
        assertEquals("Vendre pour 0 SC", nom(bob, 49));
        assertTrue(lore(bob, 49).contains("10 objet(s) sans prix"));
        clic(bob, 49);
        assertTrue(recu(bob).contains("Le marchand ne prend pas : Wheat Seeds (trop peu, ajoute-en plus)."));
        run("put Bob 1 wheat 32");
        // Turning rachete off while the sell screen is open makes the next sale refuse everything.
        // Closing then returns both stacks, and on reopening the sell button at 11 is gone.
        variante("\"rachete\": true", "\"rachete\": false");
        clic(bob, 49);
        assertTrue(recu(bob).contains("Ce marchand ne rachète rien."));
        assertEquals(5000, solar(bob));
        run("close Bob");
        assertEquals(10, compte(bob, "minecraft:wheat_seeds"));
        assertEquals(32, compte(bob, "minecraft:wheat"));
        ouvrir(bob);
        assertEquals("", nom(bob, 11));
    }

    @Test
    void unAchatEstRefuseSansAssezDeSolarCoinsOuPourLOeufDUnAutreMetier() throws Exception {
        class_3222 bob = marchand("ville");
        // Bob has only 30 solar. He picks egg 0 as an eleveur, then switches to fermier before
        // confirming, so the job check runs at purchase time.
        run("money Bob 100 30", "job Bob eleveur");
        ouvrir(bob);
        clic(bob, 15, 14, 0);
        run("job Bob fermier");
        Thread.sleep(550);
        clic(bob, 47);
        assertTrue(recu(bob).contains("Cet œuf est réservé à un autre métier."));
        // Backs out to the crops and picks wheat. Slot 51 buys ×64 for 96, more than the 30 held,
        // so its lore warns and the click is refused with no charge.
        clic(bob, 45, 48, 12, 7);
        assertEquals("Solde insuffisant", lore(bob, 51));
        Thread.sleep(550);
        clic(bob, 51);
        assertTrue(recu(bob).contains("Il te faut 96 SC (tu as 30 SC)."));
        assertEquals(30, solar(bob));
        assertEquals(0, compte(bob, "minecraft:wheat") + compte(bob, "minecraft:cow_spawn_egg"));
    }

    @Test
    void laReductionDuFermierSurLesRecoltesNeValentQuEnVille() throws Exception {
        class_3222 bob = marchand("ville");
        run("job Bob fermier");
        ouvrir(bob);
        // Without a town the fermier sees no crop discount. After the ville command adds one, the
        // ×64 wheat drops from 96 to 87 SC.
        clic(bob, 15, 12);
        assertFalse(lore(bob, 7).contains("Réduction"));
        clic(bob, 7);
        assertEquals("Acheter ×64 pour 96 SC", nom(bob, 51));
        run("ville Centre 0 0 20");
        ouvrir(bob);
        clic(bob, 15, 12);
        assertTrue(lore(bob, 7).contains("Réduction de ton métier : −10 %"));
        clic(bob, 7);
        assertEquals("Acheter ×64 pour 87 SC", nom(bob, 51));
    }

    @Test
    void uneCategorieUniqueOuvreDirectementSaListePageParPage() throws Exception {
        class_3222 bob = marchand("ville");
        // Both edits run before opening. The category list is cut to one wildcard category, so the
        // buy button goes straight to its item list, and the brace in the second pattern is
        // escaped for the regex.
        variante("\"blocs\", \"minerais\", \"recoltes\", \"livres\", \"oeufs\"", "\"tout\"");
        variante("\"categories\": \\{", "\"categories\": { \"tout\": { \"nom\": \"Tout\", \"motifs\": [\"*\"], \"estimes\": true },");
        ouvrir(bob);
        clic(bob, 15);
        assertEquals("Tout (1/2)", titre(bob));
        // Slots 53 and 45 turn pages. Slot 44 holds an item on the full first page but is absent
        // on the last.
        clic(bob, 53);
        assertEquals("Tout (2/2)", titre(bob));
        assertNull(SimpleGui.openFor(bob).getSlot(44));
        clic(bob, 45);
        assertEquals("Tout (1/2)", titre(bob));
        assertNotNull(SimpleGui.openFor(bob).getSlot(44));
    }
}
