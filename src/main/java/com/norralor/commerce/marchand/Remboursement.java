package com.norralor.commerce.marchand;

import com.norralor.commerce.Journal;
import com.norralor.commerce.MoonBank;
import com.norralor.commerce.Msg;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Remboursement staff d'un achat chez le marchand.
 *
 *  - {@code /rembourser <joueur> [heures]} : liste ses achats récents, avec des boutons.
 *    {@code /rembourser <joueur> achat <id>} reprend les objets qu'il a encore sur lui
 *    (il doit être connecté) et rend le prix au prorata ; avec {@code plein}, tout le prix
 *    est rendu, même hors ligne.
 *  - {@code /remboursement <joueur> <montant> [confirmer]} : verse une somme libre, en
 *    MoonCoins ou en SolarCoins. Ne reprend rien.
 *
 * Chaque remboursement est journalisé et annoncé au joueur s'il est connecté.
 */
public final class Remboursement {
    private Remboursement() {}

    /** Fenêtre du marqueur ⚡ : deux achats à moins de 10 s = probablement la molette. */
    private static final long RAFALE_MS = 10_000L;

    /** {@code /rembourser <joueur> [heures]} et {@code /rembourser <joueur> achat <id> [plein]}. */
    static LiteralArgumentBuilder<class_2168> commande() {
        return class_2170.method_9247("rembourser")
                .then(class_2170.method_9244("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> class_2172.method_9253(
                                ctx.getSource().method_9211().method_3858(), b))
                        .executes(c -> lister(c, HEURES_DEFAUT))
                        .then(class_2170.method_9244("heures", IntegerArgumentType.integer(1, 90 * 24))
                                .executes(c -> lister(c, IntegerArgumentType.getInteger(c, "heures"))))
                        .then(class_2170.method_9247("achat")
                                .then(class_2170.method_9244("id", LongArgumentType.longArg(0))
                                        .executes(c -> rembourser(c, false))
                                        .then(class_2170.method_9247("plein").executes(c -> rembourser(c, true))))));
    }

    /** Somme libre en MC ou SC : {@code /remboursement <joueur> 50MC}, à confirmer d'un clic. */
    static LiteralArgumentBuilder<class_2168> commandeArgent() {
        return class_2170.method_9247("remboursement")
                .then(class_2170.method_9244("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> class_2172.method_9253(
                                ctx.getSource().method_9211().method_3858(), b))
                        .then(class_2170.method_9244("montant", StringArgumentType.word())
                                .suggests((ctx, b) -> class_2172.method_9253(
                                        new String[]{"100MC", "1000SC"}, b))
                                .executes(c -> verser(c, false))
                                .then(class_2170.method_9247("confirmer").executes(c -> verser(c, true)))));
    }

    /** Plafond d'affichage : au-delà, on garde le total mais on ne liste que les plus récents. */
    private static final int LIGNES_MAX = 30;
    /** Fenêtre par défaut de la liste des achats, en heures. */
    private static final int HEURES_DEFAUT = 72;
    /**
     * Number of journal entries read per lookup. Totals, refund checks and name lookup all depend
     * on it.
     */
    private static final int LECTURE_MAX = 50_000;

    /**
     * Times are shown in the server's default zone.
     */
    private static final DateTimeFormatter HEURE =
            DateTimeFormatter.ofPattern("dd/MM HH:mm:ss").withZone(ZoneId.systemDefault());

    private record Somme(long montant, boolean solarcoins) {
        String texte() {
            return solarcoins ? Ponts.format(montant) : MoonBank.format(montant);
        }
    }

    /** Lit {@code 50MC}, {@code 50}, {@code 500SC}… — à défaut d'unité : MoonCoins. */
    private static Somme lireSomme(String brut) {
        // Separators are stripped, so 1_000, 1.000 and "1 000" all read as 1000.
        String t = brut.trim().toUpperCase(Locale.ROOT)
                .replace("_", "").replace(".", "").replace(" ", "");
        boolean sc = false;
        // An SC suffix means SolarCoins. MC or no suffix means MoonCoins.
        if (t.endsWith("SC")) {
            sc = true;
            t = t.substring(0, t.length() - 2);
        } else if (t.endsWith("MC")) {
            t = t.substring(0, t.length() - 2);
        }
        try {
            long n = Long.parseLong(t);
            // The amount must be positive and fit in an int, because the journal stores it as an
            // int price. For example, 2147483648 is rejected.
            return n > 0 && n <= Integer.MAX_VALUE ? new Somme(n, sc) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Credits a free amount without taking any items back. Without confirmer, nothing is credited:
     * only a preview with a button is shown.
     */
    private static int verser(CommandContext<class_2168> c, boolean confirme) {
        class_2168 src = c.getSource();
        String nom = StringArgumentType.getString(c, "joueur");
        String brut = StringArgumentType.getString(c, "montant");

        Somme somme = lireSomme(brut);
        if (somme == null) {
            src.method_9213(class_2561.method_43470("Montant invalide : " + brut
                    + ". Exemples : 50MC, 50 (= MoonCoins), 500SC."));
            return 0;
        }
        Journal j = MarchandService.get().journal();
        UUID id = trouver(src.method_9211(), nom, j);
        if (id == null) {
            src.method_9213(class_2561.method_43470("Joueur inconnu : " + nom + "."));
            return 0;
        }

        if (!confirme) {
            src.method_9226(() -> Msg.info("Verser ")
                    .method_10852(class_2561.method_43470(somme.texte()).method_27692(class_124.field_1065))
                    .method_10852(Msg.gray(" à " + nom + " (remboursement marchand) ? "))
                    .method_10852(Msg.button("Confirmer",
                            "/marchand remboursement " + nom + " " + brut + " confirmer",
                            "Crée et verse " + somme.texte() + " sur le compte de " + nom + ".",
                            class_124.field_1060)), false);
            return 1;
        }

        // Crediting comes before journaling, so a refused credit leaves no journal entry.
        boolean ok = somme.solarcoins()
                ? Ponts.crediter(id, somme.montant(), "remboursement marchand (staff)")
                : MoonBank.deposit(id, somme.montant(), "remboursement marchand (staff)");
        if (!ok) {
            src.method_9213(class_2561.method_43470("La banque a refusé le versement : rien n'a été fait."));
            return 0;
        }
        // Le montant va dans "price", l'unité (mooncoins ou solarcoins) dans "item".
        class_3222 cible = src.method_9211().method_3760().method_14602(id);
        String nomJoueur = cible != null ? cible.method_5477().getString() : nom;
        // The kind and the trigger differ from a purchase refund, so rembourses() never counts
        // this entry against a purchase.
        j.add(new Journal.Entry(System.currentTimeMillis(), "marchand-remboursement-argent",
                MarchandService.MARCHAND_UUID, "Marchand (remboursé par " + src.method_9214() + ")",
                id, nomJoueur, somme.solarcoins() ? "solarcoins" : "mooncoins", 0,
                (int) somme.montant(), "manuel"));

        src.method_9226(() -> Msg.ok("Remboursé à " + nomJoueur + " : ")
                .method_10852(class_2561.method_43470(somme.texte()).method_27692(class_124.field_1065)), true);
        if (cible != null) {
            Msg.send(cible, Msg.ok("Le staff t'a remboursé ")
                    .method_10852(class_2561.method_43470(somme.texte()).method_27692(class_124.field_1065))
                    .method_10852(Msg.gray(" pour un achat involontaire chez le marchand.")));
        }
        return 1;
    }

    /**
     * Vue d'un joueur : ses achats des N dernières heures (les plus récents, affichés du
     * plus ancien au plus récent), avec des boutons de remboursement et un marqueur quand
     * deux achats se suivent de près.
     */
    private static int lister(CommandContext<class_2168> c, int heures) {
        class_2168 src = c.getSource();
        String nom = StringArgumentType.getString(c, "joueur");
        Journal j = MarchandService.get().journal();
        UUID id = trouver(src.method_9211(), nom, j);
        if (id == null) {
            src.method_9213(class_2561.method_43470("Joueur inconnu : " + nom
                    + " (aucun achat au marchand à ce nom)."));
            return 0;
        }

        // Only the last LECTURE_MAX entries are read. A purchase or refund older than that is not
        // seen.
        List<Journal.Entry> tout = j.last(id, LECTURE_MAX);
        Set<Long> rembourses = rembourses(tout, id);
        // Hours are widened to long before multiplying: the maximum of 2160 h gives 7 776 000 000
        // ms, which would overflow an int.
        long depuis = System.currentTimeMillis() - heures * 3_600_000L;

        // Les totaux comptent tous les achats de la fenêtre ; seuls les LIGNES_MAX premiers
        // sont gardés pour l'affichage.
        List<Journal.Entry> achats = new ArrayList<>();
        int total = 0;
        long depense = 0;
        long aRendre = 0;
        for (Journal.Entry e : tout) {
            if (!estAchat(e, id) || e.time() < depuis) continue;
            total++;
            depense += e.price();
            if (!rembourses.contains(e.time())) aRendre += e.price();
            // Totals keep counting after the list is full. The first LIGNES_MAX matches are the
            // ones kept for display.
            if (achats.size() < LIGNES_MAX) achats.add(e);
        }
        if (achats.isEmpty()) {
            src.method_9226(() -> Msg.info(nom + " n'a rien acheté au marchand ces " + heures + " dernières heures."), false);
            return 1;
        }
        // The kept entries are put in chronological order for display and for the burst check.
        Collections.reverse(achats);

        int fTotal = total;
        long fDep = depense;
        long fRendre = aRendre;
        src.method_9226(() -> Msg.info("Achats de " + nom + " au marchand (" + heures + " h) : "
                + fTotal + " achat(s), " + Ponts.format(fDep) + " dépensés, "
                + Ponts.format(fRendre) + " pas encore remboursés"
                + (fTotal > LIGNES_MAX ? " — " + LIGNES_MAX + " plus récents affichés" : "") + "."), false);
        src.method_9226(() -> Msg.gray("  ⚡ = acheté moins de " + (RAFALE_MS / 1000)
                + " s après le précédent (probablement la molette)."), false);

        long precedent = -1;
        for (Journal.Entry e : achats) {
            // This is computed after the reverse, so each line is compared with the purchase just
            // before it in time. The first line is never flagged. Example: 12:00:03 then 12:00:09
            // is 6000 ms, which is under 10 000, so it gets ⚡.
            boolean rafale = precedent >= 0 && (e.time() - precedent) < RAFALE_MS;
            precedent = e.time();

            class_5250 ligne = class_2561.method_43470("  " + (rafale ? "⚡ " : "• "))
                    .method_27692(rafale ? class_124.field_1065 : class_124.field_1063)
                    .method_10852(class_2561.method_43470(HEURE.format(Instant.ofEpochMilli(e.time()))
                            + "  ").method_27692(class_124.field_1080))
                    .method_10852(Msg.item(pile(e.item()), e.quantity()))
                    .method_10852(Msg.gray(" pour "))
                    .method_10852(class_2561.method_43470(Ponts.format(e.price())).method_27692(class_124.field_1065))
                    .method_10852(class_2561.method_43470(" "));

            if (rembourses.contains(e.time())) {
                ligne.method_10852(class_2561.method_43470("(déjà remboursé)")
                        .method_27695(class_124.field_1077, class_124.field_1056));
            } else {
                // L'identifiant d'un achat est son horodatage en ms.
                String base = "/marchand rembourser " + nom + " achat " + e.time();
                ligne.method_10852(Msg.button("Reprendre et rembourser", base,
                                "Reprend les objets qu'il a encore sur lui et rend le prix au prorata.\n" +
                                "Il doit être connecté.", class_124.field_1060))
                        .method_10852(class_2561.method_43470(" "))
                        .method_10852(Msg.button("Tout rendre", base + " plein",
                                "Rend tout le prix (" + Ponts.format(e.price()) + "), même s'il n'a plus les objets.\n" +
                                "S'il est connecté, ce qu'il a encore est repris.", class_124.field_1054));
            }
            src.method_9226(() -> ligne, false);
        }
        return 1;
    }

    /**
     * Looks up the purchase by its timestamp, takes back what the player still holds, and credits
     * the full price or a prorated share. Refunds are refused for a timestamp already refunded in
     * the journal.
     */
    private static int rembourser(CommandContext<class_2168> c, boolean plein) {
        class_2168 src = c.getSource();
        String nom = StringArgumentType.getString(c, "joueur");
        long t = LongArgumentType.getLong(c, "id");
        Journal j = MarchandService.get().journal();
        UUID id = trouver(src.method_9211(), nom, j);
        if (id == null) {
            src.method_9213(class_2561.method_43470("Joueur inconnu : " + nom + "."));
            return 0;
        }

        List<Journal.Entry> tout = j.last(id, LECTURE_MAX);
        // L'identifiant est l'horodatage de l'achat.
        Journal.Entry achat = null;
        for (Journal.Entry e : tout) {
            // Only this player's purchases match, so an id belonging to another player's purchase
            // is not found.
            if (estAchat(e, id) && e.time() == t) {
                achat = e;
                break;
            }
        }
        if (achat == null) {
            src.method_9213(class_2561.method_43470("Achat introuvable dans le journal (id " + t + ")."));
            return 0;
        }
        // Revérifié au moment de servir, pas seulement à l'affichage : deux clics ne sont
        // pas deux remboursements.
        if (rembourses(tout, id).contains(t)) {
            src.method_9213(class_2561.method_43470("Cet achat a déjà été remboursé."));
            return 0;
        }

        class_3222 cible = src.method_9211().method_3760().method_14602(id);
        if (!plein && cible == null) {
            // Hors ligne, ses objets ne peuvent pas être repris : seul « plein » rend le prix.
            src.method_9226(() -> Msg.error(nom + " est hors ligne : impossible de reprendre ses objets. ")
                    .method_10852(Msg.button("Tout rendre quand même",
                            "/marchand rembourser " + nom + " achat " + t + " plein",
                            "Rend tout le prix sans reprendre les objets.", class_124.field_1054)), false);
            return 0;
        }

        class_1792 item = objet(achat.item());
        // Nothing is taken back when the player is offline or when the journaled item id no longer
        // resolves. In that case repris stays 0.
        int repris = cible != null && item != null
                ? reprendre(cible.method_31548(), item, achat.quantity()) : 0;
        // Prorata des objets repris, pas de la pile d'origine : il a pu en déposer au coffre.
        long rendu = plein ? achat.price()
                : (long) Math.floor((double) achat.price() * repris / Math.max(1, achat.quantity()));

        // This also happens when some items were taken but the share rounds down to 0, for example
        // price 1 with 1 of 3 taken back.
        if (rendu <= 0) {
            // Rien à rembourser : on lui rend ce qui a pu être repris, sans rien écrire au journal.
            if (cible != null && item != null) rendre(cible, item, repris);
            src.method_9226(() -> Msg.error(nom
                            + " n'a plus aucun de ces objets sur lui : rien n'a été repris. ")
                    .method_10852(Msg.button("Tout rendre quand même",
                            "/marchand rembourser " + nom + " achat " + t + " plein",
                            "Rend tout le prix sans reprendre les objets.", class_124.field_1054)), false);
            return 0;
        }

        Journal.Entry a = achat;
        // Items are taken before crediting so that the amount reflects what was actually
        // recovered. If the credit is refused, those items are handed back.
        if (!Ponts.crediter(id, rendu, "remboursement marchand : " + a.quantity() + " × " + a.item())) {
            // Versement refusé : on rend les objets repris, pour ne pas les reprendre sans payer.
            if (cible != null && item != null) rendre(cible, item, repris);
            src.method_9213(class_2561.method_43470("La banque (Dynasty Salary) a refusé le versement : rien n'a été fait."));
            return 0;
        }

        // L'id d'origine va dans le déclencheur : c'est lui qui rend l'opération idempotente.
        String staff = src.method_9214();
        // The journal is written only after a successful credit. The quantity stored is the number
        // taken back, not the original quantity. The price is clamped to int.
        j.add(new Journal.Entry(System.currentTimeMillis(), "marchand-remboursement",
                MarchandService.MARCHAND_UUID, "Marchand (remboursé par " + staff + ")",
                id, a.buyerName(), a.item(), repris,
                (int) Math.min(Integer.MAX_VALUE, rendu), "t:" + t));

        src.method_9226(() -> Msg.ok("Remboursé à " + nom + " : ")
                .method_10852(class_2561.method_43470(Ponts.format(rendu)).method_27692(class_124.field_1065))
                .method_10852(Msg.gray(" (achat de " + a.quantity() + " × " + a.item()
                        + " ; repris : " + repris + ")")), true);
        if (cible != null) {
            class_5250 m = Msg.ok("Le staff t'a remboursé ")
                    .method_10852(class_2561.method_43470(Ponts.format(rendu)).method_27692(class_124.field_1065))
                    .method_10852(Msg.gray(" pour un achat involontaire chez le marchand"));
            if (repris > 0 && item != null) {
                m.method_10852(Msg.gray(" (objets repris : ")).method_10852(Msg.item(new class_1799(item), repris)).method_10852(Msg.gray(")"));
            }
            Msg.send(cible, m.method_10852(Msg.gray(".")));
        }
        return 1;
    }

    // ── Lecture du journal ───────────────────────────────────────────────

    /** Un achat du joueur chez le marchand. */
    private static boolean estAchat(Journal.Entry e, UUID joueur) {
        return "marchand-vente".equals(e.kind()) && joueur.equals(e.buyer());
    }

    /** Horodatages (ids) des achats déjà remboursés au joueur — lus dans le journal, donc
     * qui survivent aux redémarrages. */
    private static Set<Long> rembourses(List<Journal.Entry> tout, UUID joueur) {
        Set<Long> out = new HashSet<>();
        for (Journal.Entry e : tout) {
            // Only refunds to this player count, and money-only refunds use a different kind.
            if ("marchand-remboursement".equals(e.kind()) && joueur.equals(e.buyer())) {
                String d = e.trigger();
                if (d != null && d.startsWith("t:")) {
                    try {
                        out.add(Long.parseLong(d.substring(2)));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return out;
    }

    /** Retrouve l'UUID d'un joueur par son pseudo : en ligne d'abord, puis dans le cache
     * de profils du serveur, puis parmi les acheteurs du journal. */
    private static UUID trouver(MinecraftServer server, String nom, Journal j) {
        class_3222 en = server.method_3760().method_14566(nom);
        if (en != null) return en.method_5667();
        class_3312 cache = server.method_3793();
        if (cache != null) {
            Optional<GameProfile> g = cache.method_14515(nom);
            // A cached profile without an id is treated as not found, so the journal is tried
            // next.
            if (g.isPresent() && g.get().getId() != null) return g.get().getId();
        }
        for (Journal.Entry e : j.last(null, LECTURE_MAX)) {
            if ("marchand-vente".equals(e.kind()) && e.buyerName().equalsIgnoreCase(nom)) {
                return e.buyer();
            }
        }
        return null;
    }

    /**
     * Returns null when the id does not parse or is not registered.
     */
    private static class_1792 objet(String id) {
        class_2960 i = class_2960.method_12829(id);
        return i != null && class_7923.field_41178.method_10250(i) ? class_7923.field_41178.method_10223(i) : null;
    }

    private static class_1799 pile(String id) {
        class_1792 i = objet(id);
        // Unknown ids fall back to a fixed default item, so the line still renders.
        return new class_1799(i == null ? class_1802.field_8077 : i);
    }

    /** Retire jusqu'à {@code max} objets de l'inventaire, et dit combien il en a eu. */
    private static int reprendre(class_1661 inv, class_1792 item, int max) {
        int reste = max;
        for (int i = 0; i < inv.method_5439() && reste > 0; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960() || st.method_7909() != item) continue;
            int n = Math.min(reste, st.method_7947());
            st.method_7934(n);
            reste -= n;
        }
        // Called only when at least one item was taken.
        if (reste != max) inv.method_5431();
        return max - reste;
    }

    /** Rend des objets dans l'inventaire (au sol s'il est plein), par piles de taille normale. */
    private static void rendre(class_3222 p, class_1792 item, int n) {
        // Items are split into stacks of the item's maximum size. For example, 70 items with a
        // maximum of 64 give 64 + 6. The max(1, …) guarantees that the loop ends.
        int max = Math.max(1, new class_1799(item).method_7914());
        while (n > 0) {
            int k = Math.min(max, n);
            p.method_31548().method_7398(new class_1799(item, k));
            n -= k;
        }
    }

}
