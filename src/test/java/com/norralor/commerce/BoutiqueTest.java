/*
 * Drives a scripted test server inherited from ServeurTest through the lifecycle of chest shops:
 * creation, editing, deletion, purchase, break and hopper protection, payment of an offline
 * seller, the public API, and reloading the saved shop file. Steps are given as command strings to
 * run or cmd, clicks and breaks go through host, and recu collects the messages a player received.
 * Most tests start from boutique(), Alice's shop #1, and acheteur, which gives Bob a balance.
 */
package com.norralor.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.commerce.api.CommerceAPI;
import com.norralor.home.api.DynastyHomeAPI;
import com.norralor.salary.api.DynastyEconomy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1269;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class BoutiqueTest extends ServeurTest {

    /**
     * Builds shop #1: a chest at 2 64 0 holding 64 wheat, sold 16 at a time for 2 ☾, so the shop
     * holds 64 / 16 = 4 lots, which the later assertions rely on.
     */
    private class_3222 boutique() throws Exception {
        run("join Alice", "block 2 64 0 chest", "fill 2 64 0 wheat 64", "hold Alice wheat 1", "look Alice 2 64 0",
                "Alice: /boutique creer 2 16");
        // Alice's messages are read here, so the creation confirmation stays out of what the
        // calling test later checks with recu.
        recu(joueur("Alice"));
        return joueur("Alice");
    }

    /**
     * The balance is passed as a string because it is spliced straight into the "money" script
     * command.
     */
    private class_3222 acheteur(String argent) throws Exception {
        run("join Bob", "money Bob " + argent + " 0");
        return joueur("Bob");
    }

    /**
     * Rewrites categories.json and reloads it with the console command (null sender), so the new
     * categories apply before the shop is created or used.
     */
    private void categories(String json) throws Exception {
        Files.writeString(dossier.resolve("config/dynasty_commerce/categories.json"), json);
        cmd(null, "/vente admin recharger");
    }

    /**
     * Compares the registry id of the block at the position with the expected id, such as
     * "minecraft:air" when a hopper placement was refused.
     */
    private static boolean bloc(class_1937 w, int x, int y, int z, String id) {
        return class_7923.field_41175.method_10221(w.method_8320(new class_2338(x, y, z)).method_26204())
                .toString().equals(id);
    }

    @Test
    void creerUneBoutiqueSurUnCoffreOuUnTonneauEnTenantLObjet() throws Exception {
        // The second creation uses the accented "créer" spelling and gives no lot size, which the
        // message shows as a lot of 1.
        run("join Alice", "block 2 64 0 chest", "hold Alice wheat 1", "look Alice 2 64 0", "Alice: /boutique creer 2 16",
                "block 0 64 3 barrel", "hold Alice carrot 1", "look Alice 0 64 3", "Alice: /boutique créer 5");
        String r = recu(joueur("Alice"));
        assertTrue(r.contains("Boutique #1 créée : 16 × Wheat pour 2 ☾ (catégorie : Récoltes)."), r);
        assertTrue(r.contains("Boutique #2 créée : 1 × Carrot pour 5 ☾"), r);
        String f = Files.readString(dossier.resolve("world/dynasty_commerce/boutiques.json"));
        // Checks that creation was written to the world's boutiques.json.
        assertTrue(f.contains("minecraft:carrot") && f.contains("\"prix\": 2"), f);
    }

    @Test
    void modifierChangeLePrixEtLeLotVusParLesClients() throws Exception {
        class_3222 alice = boutique();
        class_3222 bob = acheteur("100");
        // With 64 wheat in the chest, a 32-item lot gives 64 / 32 = 2 lots, which is what Bob's
        // click shows.
        run("Alice: /boutique modifier 5 32", "look Bob 2 64 0");
        assertTrue(recu(alice).contains("Boutique #1 : 32 × Wheat pour 5 ☾."));
        host.use(bob);
        assertTrue(recu(bob).contains("32 × Wheat pour 5 ☾ — stock : 2 lots"));
    }

    @Test
    void supprimerRendLeCoffreOrdinaire() throws Exception {
        class_3222 alice = boutique();
        // supprimer acts on the shop Alice is looking at, which boutique() left aimed at 2 64 0.
        run("Alice: /boutique supprimer", "Alice: /boutique liste");
        String r = recu(alice);
        assertTrue(r.contains("Boutique #1 supprimée. Le coffre redevient un coffre normal."), r);
        assertTrue(r.contains("Tu n'as aucune boutique."), r);
        assertFalse(CommerceAPI.estBoutique(host.server.getOverworld(), new class_2338(2, 64, 0)));
    }

    @Test
    void laListeDonneLeStockDeChaqueBoutique() throws Exception {
        class_3222 alice = boutique();
        // The carrot barrel is empty, so its stock is 0, while the wheat shop still lists 4 lots.
        run("block 0 64 3 barrel", "hold Alice carrot 1", "look Alice 0 64 3", "Alice: /boutique creer 3 2",
                "Alice: /boutique liste");
        String r = recu(alice);
        assertTrue(r.contains("Tes boutiques (2)"), r);
        assertTrue(r.contains("#1 16 × Wheat pour 2 ☾ — stock 4 — 2 64 0"), r);
        assertTrue(r.contains("#2 2 × Carrot pour 3 ☾ — stock 0 — 0 64 3"), r);
    }

    @Test
    void leClicDroitMontreLaBoutiqueAuxAutresEtOuvreLeCoffreAuProprietaire() throws Exception {
        class_3222 alice = boutique();
        class_3222 bob = acheteur("7");
        // Admin is an operator, so it can be checked both as a client and, when sneaking, as
        // someone who opens the chest.
        run("join Admin op", "look Bob 2 64 0", "look Admin 2 64 0");
        assertEquals(class_1269.field_5812, host.use(bob));
        String r = recu(bob);
        assertTrue(r.contains("Boutique de Alice (#1)"), r);
        assertTrue(r.contains("16 × Wheat pour 2 ☾ — stock : 4 lots"), r);
        // Buy buttons stop at the 4 lots in stock, so no ×16 button appears.
        assertTrue(r.contains("[Acheter ×1] </boutique acheter 1 1>") && r.contains("[Acheter ×4] </boutique acheter 1 4>"), r);
        assertFalse(r.contains("×16"), r);
        assertTrue(r.contains("ton solde : 7 ☾"), r);
        class_3222 admin = joueur("Admin");
        host.use(admin);
        assertTrue(recu(admin).contains("Boutique de Alice"));
        // While sneaking, Admin's click gets the same result as Bob's but no shop view, as does
        // the owner's click.
        run("sneak Admin on");
        assertEquals(class_1269.field_5812, host.use(admin));
        assertFalse(recu(admin).contains("Boutique de"));
        assertEquals(class_1269.field_5812, host.use(alice));
        assertFalse(recu(alice).contains("Boutique de"));
    }

    @Test
    void acheterPaieLeVendeurEtLivreLAcheteur() throws Exception {
        class_3222 alice = boutique();
        class_3222 bob = acheteur("100");
        // Two lots cost 2 × 2 = 4 ☾ for 32 wheat: Bob goes from 100 to 96, Alice gains 4 and the
        // stock drops from 4 lots to 2.
        run("Bob: /boutique acheter 1 2", "Alice: /boutique liste");
        assertTrue(recu(bob).contains("Achat effectué : 32 × Wheat pour 4 ☾. Solde : 96 ☾"));
        assertEquals(96, moon(bob));
        assertEquals(32, compte(bob, "minecraft:wheat"));
        assertEquals(4, moon(alice));
        String r = recu(alice);
        assertTrue(r.contains("Bob a acheté 32 × Wheat : +4 ☾") && r.contains("— stock 2 —"), r);
    }

    @Test
    void seulLeProprietaireOuUnAdminCasseEtLeDoubleCoffreEstUneSeuleBoutique() throws Exception {
        // The two halves form one double chest, so creating a second shop on the right half is
        // refused; Alice is moved so she can aim at 3 64 0 and then moved back.
        run("join Alice", "join Admin op", "block 2 64 0 chest left north", "block 3 64 0 chest right north",
                "hold Alice wheat 1", "look Alice 2 64 0", "Alice: /boutique creer 2 16",
                "tp Alice 5.5 64 0.5", "look Alice 3 64 0", "Alice: /boutique creer 3 16", "tp Alice 0.5 64 0.5");
        class_3222 alice = joueur("Alice");
        assertTrue(recu(alice).contains("Ce coffre est déjà une boutique."));
        class_3222 bob = acheteur("0");
        class_1937 w = host.server.getOverworld();
        // A stranger cannot break either half of the shop.
        assertFalse(host.breakBlock(bob, new class_2338(3, 64, 0)));
        assertTrue(recu(bob).contains("C'est la boutique de Alice : tu ne peux pas la casser."));
        // Bob aims at the top face of the stone under the right half, so the hopper would go at 3
        // 63 0; the bloc check proves it stayed air.
        run("block 2 62 0 stone", "block 3 62 0 stone", "hold Bob hopper 1", "tp Bob 5.5 64 0.5", "look Bob 3 62 0 up");
        assertEquals(class_1269.field_5814, host.use(bob));
        assertTrue(recu(bob).contains("Impossible de poser un entonnoir sous la boutique de Alice."));
        assertTrue(bloc(w, 3, 63, 0, "minecraft:air"));
        // The owner may put a hopper under the shop and break one half; the other half remains a
        // shop until an admin breaks it.
        run("hold Alice hopper 1", "look Alice 2 62 0 up");
        host.use(alice);
        assertTrue(bloc(w, 2, 63, 0, "minecraft:hopper"));
        assertTrue(host.breakBlock(alice, new class_2338(3, 64, 0)));
        assertTrue(CommerceAPI.estBoutique(w, new class_2338(2, 64, 0)));
        class_3222 admin = joueur("Admin");
        assertTrue(host.breakBlock(admin, new class_2338(2, 64, 0)));
        assertTrue(recu(admin).contains("Boutique #1 supprimée (coffre cassé)."));
        assertFalse(CommerceAPI.estBoutique(w, new class_2338(2, 64, 0)));
    }

    @Test
    void unVendeurAbsentEstPayeTaxeRecoitUneLettreEtSesVentesPlafonneesCompteAuRetour() throws Exception {
        // A 10 % tax turns the 20 ☾ price into 18 ☾ for the seller, who has left, so the payment
        // also sends a letter.
        config("{\"taxe_pourcent\": 10, \"plafond_objets_comptes_par_jour\": 12}");
        cmd(null, "/vente admin recharger");
        run("join Alice", "block 2 64 0 chest", "fill 2 64 0 wheat 64", "hold Alice wheat 1", "look Alice 2 64 0",
                "Alice: /boutique creer 20 16", "job Alice fermier VENTE_RECOLTE=5/4", "leave Alice");
        class_3222 bob = acheteur("100");
        run("Bob: /boutique acheter 1 1");
        UUID id = class_3222.offlineUuid("Alice");
        assertEquals(18, DynastyEconomy.getBalance(id));
        List<DynastyHomeAPI.Lettre> lettres = DynastyHomeAPI.lettres(id);
        assertEquals(1, lettres.size());
        assertEquals("Ta boutique", lettres.get(0).expediteur());
        assertTrue(lettres.get(0).lignes().contains("Prix : 20 MoonCoins (18 après taxe)"), lettres.toString());
        class_3222 alice = host.join("Alice", false);
        String r = recu(alice);
        assertTrue(r.contains("Pendant ton absence, tes boutiques t'ont rapporté 18 ☾"), r);
        assertTrue(r.contains("Salaire"), r);
        // 18 is the taxed sale; 3 * 5 is the salary credited when Alice rejoins, counted from the
        // sold items capped at 12 by the config.
        assertEquals(18 + 3 * 5, moon(alice));
    }

    @Test
    void lApiPubliqueDitSiUnBlocEstUneBoutique() throws Exception {
        // Both halves of the double chest count as the shop, while a separate chest and an empty
        // position do not.
        run("join Alice", "block 2 64 0 chest left north", "block 3 64 0 chest right north", "block 0 64 3 chest",
                "hold Alice wheat 1", "look Alice 2 64 0", "Alice: /boutique creer 2 16");
        class_1937 w = host.server.getOverworld();
        assertTrue(CommerceAPI.estBoutique(w, new class_2338(2, 64, 0)));
        assertTrue(CommerceAPI.estBoutique(w, new class_2338(3, 64, 0)));
        assertFalse(CommerceAPI.estBoutique(w, new class_2338(0, 64, 3)));
        assertFalse(CommerceAPI.estBoutique(w, new class_2338(4, 64, 0)));
    }

    @Test
    void laCreationEtLaGestionRefusentLimitesPrixMinimumMauvaisBlocEtAutrui() throws Exception {
        // One shop per player, and a category minimum of 2 per item, so 16 wheat need at least 32
        // ☾.
        config("{\"boutiques_max_par_joueur\": 1}");
        categories("{\"categories\": [{\"nom\": \"Récoltes\", \"declencheur\": \"VENTE_RECOLTE\","
                + " \"objets\": [\"minecraft:wheat\"], \"prix_minimum_par_objet\": 2}]}");
        run("join Alice", "join Admin op", "block 2 64 0 chest", "block 0 64 -2 chest", "block -2 64 0 chest",
                "block 0 64 3 stone", "Alice: /boutique creer 40 16", "hold Alice wheat 1", "look Alice 0 64 3",
                "Alice: /boutique creer 40 16", "look Alice 2 64 0", "Alice: /boutique creer 31 16",
                "Alice: /boutique creer 32 16", "Alice: /boutique creer 40 16", "Alice: /boutique modifier 10 16",
                "look Alice 0 64 -2", "Alice: /boutique creer 40 16");
        String r = recu(joueur("Alice"));
        assertTrue(r.contains("Tiens en main l'objet à vendre"), r);
        assertTrue(r.contains("Regarde un coffre ou un tonneau (à 5 blocs maximum)."), r);
        // Two refusals are expected: creating at 31 and editing to 10, while 32 meets the
        // inclusive minimum and creates the shop.
        assertEquals(2, r.split("Prix trop bas pour « Récoltes » : minimum 32 ☾ pour 16 objet\\(s\\)\\.", -1).length - 1, r);
        assertTrue(r.contains("Boutique #1 créée"), r);
        assertTrue(r.contains("Ce coffre est déjà une boutique."), r);
        assertTrue(r.contains("Tu as déjà 1 boutiques."), r);
        // The operator is not held to the per-player limit and creates shops #2 and #3.
        run("hold Admin wheat 1", "look Admin 0 64 -2", "Admin: /boutique creer 40 16", "look Admin -2 64 0",
                "Admin: /boutique creer 40 16");
        String a = recu(joueur("Admin"));
        assertTrue(a.contains("Boutique #2 créée") && a.contains("Boutique #3 créée"), a);
        class_3222 bob = acheteur("0");
        // Bob's edit and delete on Alice's shop are both refused; 0 66 3 has no shop, giving the
        // aiming message instead.
        run("look Bob 2 64 0", "Bob: /boutique modifier 50 16", "Bob: /boutique supprimer", "look Bob 0 66 3",
                "Bob: /boutique supprimer");
        r = recu(bob);
        assertEquals(2, r.split("Ce n'est pas ta boutique.", -1).length - 1, r);
        assertTrue(r.contains("Regarde une boutique (à 5 blocs maximum)."), r);
    }

    @Test
    void lAchatRefuseSaBoutiqueInconnueTropLoinStockSoldeEtCoffreDisparu() throws Exception {
        class_3222 alice = boutique();
        class_3222 bob = acheteur("5");
        // Each command hits one refusal: own shop, unknown #9, 10 blocks away, another dimension,
        // 5 lots against 4 in stock, and 3 lots costing 6 ☾ against 5.
        run("Alice: /boutique acheter 1 1", "Bob: /boutique acheter 9 1", "tp Bob 12 64 0", "Bob: /boutique acheter 1 1",
                "tp Bob 2 64 1 the_nether", "Bob: /boutique acheter 1 1", "tp Bob 2 64 1 overworld",
                "Bob: /boutique acheter 1 5", "Bob: /boutique acheter 1 3");
        assertTrue(recu(alice).contains("Tu ne peux pas acheter dans ta propre boutique."));
        String r = recu(bob);
        assertTrue(r.contains("Cette boutique n'existe plus."), r);
        // Distance counts as too far both at 12 64 0 and at the same coordinates in the Nether.
        assertEquals(2, r.split("Tu es trop loin de la boutique \\(8 blocs maximum\\)\\.", -1).length - 1, r);
        assertTrue(r.contains("Stock insuffisant."), r);
        assertTrue(r.contains("Solde insuffisant : il te faut 6 ☾, tu as 5 ☾."), r);
        assertEquals(5, moon(bob));
        assertEquals(0, compte(bob, "minecraft:wheat"));
        // With the chest gone, the replies are that the shop has vanished and then that it no
        // longer exists.
        run("block 2 64 0 air", "Bob: /boutique acheter 1 1", "Bob: /boutique acheter 1 1");
        r = recu(bob);
        assertTrue(r.contains("Cette boutique a disparu.") && r.contains("Cette boutique n'existe plus."), r);
    }

    @Test
    void leFichierDesBoutiquesEstReluSansLesEntreesAbimeesEtSansReutiliserLesNumeros() throws Exception {
        run("join Alice", "hold Alice wheat 1");
        // Creates shops #1 to #4 with the default lot of 1; the following supprimer removes #4,
        // the one Alice looks at last.
        for (String p : new String[]{"2 64 0", "0 64 2", "-2 64 0", "0 64 -2"}) {
            run("block " + p + " chest", "look Alice " + p, "Alice: /boutique creer 2");
        }
        run("Alice: /boutique supprimer");
        host.stop();
        Path f = dossier.resolve("world/dynasty_commerce/boutiques.json");
        // The first wheat entry gets an unknown item, and shop 2 loses its owner name, so both
        // entries are dropped on reload.
        String json = Files.readString(f).replaceFirst("\"minecraft:wheat\"", "\"minecraft:inconnu\"")
                .replaceFirst("(\"id\": 2,[^}]*?)\"proprietaireNom\": \"Alice\",", "$1");
        Files.writeString(f, json);
        demarrerServeur();
        run("join Alice", "Alice: /boutique liste");
        String r = recu(joueur("Alice"));
        // Only #3 survives, and the next shop is #5: deleted and dropped numbers are not reused.
        assertTrue(r.contains("Tes boutiques (1)") && r.contains("#3 1 × Wheat pour 2 ☾ — stock ? — -2 64 0"), r);
        run("block 2 64 0 chest", "hold Alice wheat 1", "look Alice 2 64 0", "Alice: /boutique creer 2");
        assertTrue(recu(joueur("Alice")).contains("Boutique #5 créée"));

        // A file that does not parse is set aside, not overwritten by the next save.
        host.stop();
        // A truncated JSON file is moved to boutiques.json.illisible, and numbering starts again
        // at #1.
        Files.writeString(f, "{\"boutiques\": [");
        demarrerServeur();
        run("join Alice", "block 0 64 2 chest", "hold Alice wheat 1", "look Alice 0 64 2",
                "Alice: /boutique creer 2");
        assertTrue(recu(joueur("Alice")).contains("Boutique #1 créée"));
        assertEquals("{\"boutiques\": [", Files.readString(f.resolveSibling("boutiques.json.illisible")));
    }

    @Test
    void unObjetListeDansUneCategorieLEmporteSurUnTagDUneCategoriePrecedente() throws Exception {
        // Category A matches by tag and comes first; B lists wheat by name, so wheat falls in B
        // while carrots fall in A.
        categories("{\"categories\": [{\"nom\": \"A\", \"declencheur\": \"VENTE_RECOLTE\", \"tags\": [\"c:crops\"]},"
                + " {\"nom\": \"B\", \"declencheur\": \"VENTE_AUTRE\", \"objets\": [\"minecraft:wheat\"]}]}");
        class_3222 alice = boutique();
        run("job Alice fermier VENTE_RECOLTE=5/1", "block 0 64 3 barrel", "hold Alice carrot 1", "look Alice 0 64 3",
                "Alice: /boutique creer 3");
        assertTrue(recu(alice).contains("(catégorie : A)"));
        acheteur("100");
        run("Bob: /boutique acheter 1 1");
        String r = recu(alice);
        // Alice's job pays only VENTE_RECOLTE, so the wheat sale in B earns no salary and she ends
        // with just the 2 ☾ price.
        assertTrue(r.contains("Cette vente (B) n'est pas payée par ton métier actuel."), r);
        assertFalse(r.contains("Salaire"), r);
        assertEquals(2, moon(alice));
    }
}
