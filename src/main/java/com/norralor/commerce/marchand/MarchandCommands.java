/*
 * Builds the `/marchand` command tree and runs each branch against the merchant service, the
 * config presets, the pricing and quota helpers and the evaluator. Player branches open a
 * merchant, search an open session, sell leashed animals or inspect the held item's prices. Staff
 * branches hand out eggs, place, retype or remove merchants, list presets, show daily money flow,
 * export prices, refund and reload. Almost every handler reads `MarchandConfig.get()` at call
 * time, so a reload changes later commands with no re-registration. Most preset branches go
 * through `preset`, which reports an unknown id and makes the handler return 0.
 */
package com.norralor.commerce.marchand;

import com.norralor.commerce.Msg;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** {@code /marchand} — ouvrir, chercher, oeuf/création staff, présets. */
public final class MarchandCommands {

    private MarchandCommands() {
    }

    /**
     * Suggestions read the current preset keys on each request, so presets added by `/marchand
     * recharger` show up in tab completion at once.
     */
    private static final SuggestionProvider<class_2168> PRESETS = (ctx, b) ->
            class_2172.method_9265(MarchandConfig.get().presets.keySet(), b);

    /**
     * With the lucko permissions API, the boolean overload returns `true` when no permission
     * provider decides, so every source passes the root node by default.
     */
    private static Predicate<class_2168> joueur() {
        return src -> Permissions.check(src, MarchandService.PERM_UTILISER, true);
    }

    /**
     * The integer overload falls back to vanilla permission level 2 when no provider decides, so
     * operators get staff branches without any permission plugin.
     */
    private static Predicate<class_2168> admin() {
        return src -> Permissions.check(src, MarchandService.PERM_ADMIN, 2);
    }

    /**
     * `registerAll` runs each time the callback fires rather than once here, so the tree is
     * rebuilt on every dispatcher registration.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((d, access, env) -> registerAll(d));
    }

    private static void registerAll(CommandDispatcher<class_2168> d) {
        // The root `requires(joueur())` gates the whole tree, and each staff child adds `admin()`
        // on top, so a staff command needs both checks. Handlers that call `method_9207` throw
        // `CommandSyntaxException` when the source is not a player, and Brigadier reports that as
        // a command error.
        d.register(class_2170.method_9247("marchand").requires(joueur())
                .executes(MarchandCommands::aide)
                .then(class_2170.method_9247("ouvrir")
                        .then(class_2170.method_9244("preset", StringArgumentType.word()).suggests(PRESETS)
                                .executes(MarchandCommands::ouvrir)))
                .then(class_2170.method_9247("chercher")
                        .then(class_2170.method_9244("texte", StringArgumentType.greedyString())
                                .executes(MarchandCommands::chercher)))
                // /marchand animaux vendre|boutique
                .then(class_2170.method_9247("animaux")
                        .then(class_2170.method_9247("vendre").executes(c -> {
                            // The service acts on the executing player alone and the handler
                            // always returns 1, so success or failure is reported only by the
                            // service.
                            MarchandService.get().vendreAnimaux(c.getSource().method_9207());
                            return 1;
                        }))
                        .then(class_2170.method_9247("boutique").executes(c -> {
                            MarchandService.get().ouvrirBoutiqueApresAnimaux(
                                    c.getSource().method_9207());
                            return 1;
                        })))
                // /marchand prix [exporter]
                .then(class_2170.method_9247("prix").executes(MarchandCommands::prix)
                        .then(class_2170.method_9247("exporter").requires(admin())
                                .executes(MarchandCommands::exporter)))
                // staff
                .then(class_2170.method_9247("oeuf").requires(admin())
                        .then(class_2170.method_9244("preset", StringArgumentType.word()).suggests(PRESETS)
                                .executes(c -> oeuf(c, List.of(c.getSource().method_9207())))
                                .then(class_2170.method_9244("joueurs", class_2186.method_9308())
                                        .executes(c -> oeuf(c, class_2186.method_9312(c, "joueurs"))))))
                .then(class_2170.method_9247("creer").requires(admin())
                        .then(class_2170.method_9244("preset", StringArgumentType.word()).suggests(PRESETS)
                                .executes(MarchandCommands::creer)))
                .then(class_2170.method_9247("preset").requires(admin())
                        .then(class_2170.method_9244("preset", StringArgumentType.word()).suggests(PRESETS)
                                .executes(MarchandCommands::changerPreset)))
                .then(class_2170.method_9247("supprimer").requires(admin()).executes(MarchandCommands::supprimer))
                .then(class_2170.method_9247("presets").requires(admin()).executes(MarchandCommands::presets))
                .then(class_2170.method_9247("stats").requires(admin()).executes(MarchandCommands::stats))
                // rembourser <joueur> [heures]
                .then(Remboursement.commande().requires(admin()))
                // remboursement <joueur> <montant>MC|SC
                .then(Remboursement.commandeArgent().requires(admin()))
                .then(class_2170.method_9247("recharger").requires(admin()).executes(MarchandCommands::recharger)));
    }

    /**
     * The id is lower-cased before lookup, so `Forgeron` finds a key `forgeron`, but a key stored
     * with capitals can never match. On a miss the error is already sent, and callers just return
     * 0.
     */
    private static MarchandConfig.Preset preset(CommandContext<class_2168> c) {
        String id = StringArgumentType.getString(c, "preset").toLowerCase();
        MarchandConfig.Preset p = MarchandConfig.get().presets.get(id);
        if (p == null) {
            c.getSource().method_9213(class_2561.method_43470("Preset inconnu : " + id + " (voir /marchand presets)."));
        }
        return p;
    }

    private static int aide(CommandContext<class_2168> c) {
        c.getSource().method_9226(() -> Msg.info(
                "Fais un clic droit sur un marchand pour acheter ou vendre (en SolarCoins)."), false);
        c.getSource().method_9226(() -> Msg.gray(
                "  Tiens tes animaux en laisse pour les lui vendre. "
                        + "/marchand prix : valeur de l'objet en main."), false);
        // This is the same check as `admin()`, so only sources that can run the staff branches see
        // this help line.
        if (Permissions.check(c.getSource(), MarchandService.PERM_ADMIN, 2)) {
            c.getSource().method_9226(() -> Msg.gray("  Staff : /marchand oeuf|creer|preset <preset>, "
                    + "supprimer, presets, stats, prix exporter, recharger, "
                    + "rembourser <joueur> [heures], remboursement <joueur> <montant>MC|SC"), false);
        }
        return 1;
    }

    /**
     * The preset is checked before any merchant is searched for, so a bad id never scans entities.
     */
    private static int ouvrir(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        MarchandConfig.Preset preset = preset(c);
        if (preset == null) {
            return 0;
        }
        // The search radius comes from config, and the merchant's position together with the
        // player's world is passed to the service, not the player's own position.
        class_1297 pnj = MarchandService.marchandOuPnjProche(p, MarchandConfig.get().distanceMarchand);
        if (pnj == null) {
            Msg.send(p, Msg.error("Il n'y a pas de marchand près de toi."));
            return 0;
        }
        MarchandService.get().ouvrir(p, preset.id(), pnj.method_19538(), p.method_37908());
        return 1;
    }

    /**
     * Search text is greedy, so spaces are kept, and it is applied to an existing session only;
     * without one nothing is opened.
     */
    private static int chercher(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        MarchandService.Session s = MarchandService.get().session(p);
        if (s == null) {
            Msg.send(p, Msg.error("Ouvre d'abord un marchand (clic droit)."));
            return 0;
        }
        MarchandGui.chercher(p, s, StringArgumentType.getString(c, "texte"));
        return 1;
    }

    /**
     * Reports reference value, buyback, job bonus, daily reduction, sale price and, for staff,
     * price origin, each block only when it applies.
     */
    private static int prix(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        var st = p.method_6047();
        if (st.method_7960()) {
            Msg.send(p, Msg.error("Tiens un objet en main."));
            return 0;
        }
        Tarifs.Contexte ctx = Tarifs.contexte(p, true);
        double v = Tarifs.valeur(st);
        // A negative value marks an item with no known price; this still returns 1 because the
        // query itself succeeded.
        if (v < 0) {
            Msg.send(p, Msg.info(st.method_7964().getString() + " : le marchand n'en connaît pas le prix."));
            return 1;
        }
        Msg.send(p, Msg.info(st.method_7964().getString() + " — valeur de référence : ")
                .method_10852(MarchandService.solaire(Math.round(v))).method_10852(Msg.gray(" l'unité")));
        if (Tarifs.rachetable(st)) {
            // The unit buyback is shown with two decimals in French format, e.g. 3.5 prints as
            // `3,50`, while the stack total goes through `solaire`.
            double r = Tarifs.rachatUnitaire(ctx, st);
            Msg.send(p, Msg.gray("  Le marchand te le rachète : ")
                    .method_10852(class_2561.method_43470(String.format(Locale.FRANCE, "%.2f", r))
                            .method_27692(class_124.field_1054))
                    .method_10852(Msg.gray(" l'unité, soit "))
                    .method_10852(MarchandService.solaire(Tarifs.rachatTotal(ctx, st)))
                    .method_10852(Msg.gray(" pour ta pile de " + st.method_7947())));
            double bonus = Tarifs.bonusVente(ctx, st);
            if (bonus > 0) {
                Msg.send(p, class_2561.method_43470("  Bonus de ton métier : +"
                        + MarchandService.pourcent(bonus)).method_27692(class_124.field_1060));
            }
        } else {
            Msg.send(p, Msg.gray("  Le marchand ne le rachète pas."));
        }
        // rachat dégressif selon les quantités déjà vendues aujourd'hui
        if (Tarifs.rachetable(st) && MarchandConfig.get().rendementsActifs) {
            String id = class_7923.field_41178.method_10221(st.method_7909()).toString();
            // The unit price is floored at 1e-6 so `calculer` never receives zero or a negative
            // price. For example, a `tauxMin` of 0.4 prints as `40 %` through `%.0f`.
            var r = Quotas.calculer(p.method_5667(), id,
                    Math.max(1e-6, Tarifs.rachatUnitaire(ctx, st)), 0.0);
            if (r.reduit()) {
                Msg.send(p, class_2561.method_43470(String.format(Locale.FRANCE,
                                "  Tu en as déjà beaucoup vendu aujourd'hui : il est "
                                        + "racheté à %.0f %% de son prix (plein tarif demain).",
                                r.tauxMin() * 100))
                        .method_27692(class_124.field_1054));
            }
        }
        // A sale price is shown only when the item belongs to at least one catalogue category.
        var cats = Catalogue.categoriesDe(st.method_7909());
        if (!cats.isEmpty()) {
            // The article is built from the held stack with count argument 1 and the evaluator's
            // base value. The purchase price is rounded up, e.g. 12.3 shows as 13.
            var a = new Catalogue.Article(st.method_46651(1), Evaluateur.valeur(st.method_7909()), null);
            Msg.send(p, Msg.gray("  Il le vend : ")
                    .method_10852(MarchandService.solaire((long) Math.ceil(Tarifs.achatUnitaire(ctx, a))))
                    .method_10852(Msg.gray(" l'unité (catégorie " + String.join(", ", cats) + ")")));
        }
        // This diagnostic line is for staff only. A missing origin shows `?` and a missing trigger
        // shows `aucune`.
        if (Permissions.check(p, MarchandService.PERM_ADMIN, 2)) {
            Evaluateur.Origine o = Evaluateur.origine(st.method_7909());
            String trig = Tarifs.declencheur(st);
            Msg.send(p, Msg.gray("  [Staff] origine du prix : " + (o == null ? "?" : o.name().toLowerCase())
                    + " · prime : " + (trig == null ? "aucune" : trig)));
        }
        return 1;
    }

    /**
     * Any exception from the export, not only I/O, becomes a chat error and a return of 0. Only
     * the file name is echoed back.
     */
    private static int exporter(CommandContext<class_2168> c) {
        try {
            Path f = Evaluateur.exporter(
                    FabricLoader.getInstance().getConfigDir()
                            .resolve("dynasty_commerce"));
            c.getSource().method_9226(() -> Msg.ok("Tableau des prix écrit : " + f.getFileName()
                    + " (config/dynasty_commerce)."), false);
            return 1;
        } catch (Exception e) {
            c.getSource().method_9213(class_2561.method_43470("Export impossible : " + e.getMessage()));
            return 0;
        }
    }

    /**
     * This serves both forms of `/marchand oeuf`. Without the player argument the target is the
     * executor alone. It returns the number of targets, and `true` also broadcasts the message to
     * operators.
     */
    private static int oeuf(CommandContext<class_2168> c,
                            Collection<class_3222> cibles) {
        MarchandConfig.Preset preset = preset(c);
        if (preset == null) {
            return 0;
        }
        for (class_3222 p : cibles) {
            p.method_31548().method_7398(MarchandService.oeuf(preset));
        }
        c.getSource().method_9226(() -> Msg.ok("Œuf de marchand « " + preset.nom()
                + " » donné à " + cibles.size() + " joueur(s)."), true);
        return cibles.size();
    }

    private static int creer(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        MarchandConfig.Preset preset = preset(c);
        if (preset == null) {
            return 0;
        }
        // The rotation passed is the player's rotation plus 180, e.g. 90 becomes 270, so the
        // merchant is turned half a turn from the player. A null result returns 0 with no message
        // from this handler.
        var v = MarchandService.creer(p.method_51469(), preset, p.method_19538(),
                p.method_36454() + 180f);
        if (v == null) {
            return 0;
        }
        c.getSource().method_9226(() -> Msg.ok(preset.nom() + " installé ici."), true);
        return 1;
    }

    private static int changerPreset(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        MarchandConfig.Preset preset = preset(c);
        if (preset == null) {
            return 0;
        }
        // The radius is fixed at 5 blocks here and in `supprimer`, unlike `ouvrir`, which uses the
        // configured distance.
        var v = MarchandService.marchandProche(p, 5.0);
        if (v == null) {
            Msg.send(p, Msg.error("Aucun marchand à moins de 5 blocs."));
            return 0;
        }
        MarchandService.changerPreset(v, preset);
        c.getSource().method_9226(() -> Msg.ok("Ce marchand est maintenant : " + preset.nom() + "."), true);
        return 1;
    }

    private static int supprimer(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        var v = MarchandService.marchandProche(p, 5.0);
        if (v == null) {
            Msg.send(p, Msg.error("Aucun marchand à moins de 5 blocs."));
            return 0;
        }
        // The merchant entity found is removed directly; nothing else about it is cleaned up in
        // this handler.
        v.method_31472();
        c.getSource().method_9226(() -> Msg.ok("Marchand retiré."), true);
        return 1;
    }

    private static int presets(CommandContext<class_2168> c) {
        c.getSource().method_9226(() -> Msg.info("Marchands (marchand.json) :"), false);
        // The job restriction is appended only when the preset lists allowed jobs.
        for (MarchandConfig.Preset p : MarchandConfig.get().presets.values()) {
            c.getSource().method_9226(() -> class_2561.method_43470("  • " + p.id() + " — " + p.nom()
                    + " · " + String.join(", ", p.categories())
                    + (p.metiersAutorises().isEmpty() ? "" : " · réservé : " + String.join(", ", p.metiersAutorises())))
                    .method_27692(class_124.field_1080), false);
        }
        return 1;
    }

    /**
     * Created counts come from buybacks and destroyed counts from purchases, as the labels say. A
     * positive balance (more created than destroyed) gets a different colour from zero or a
     * negative balance.
     */
    private static int stats(CommandContext<class_2168> c) {
        long cr = Quotas.creesAujourdhui();
        long de = Quotas.detruitsAujourdhui();
        c.getSource().method_9226(() -> Msg.info("Marchands — aujourd'hui : ")
                .method_10852(class_2561.method_43470("+" + Ponts.format(cr) + " créés").method_27692(class_124.field_1060))
                .method_10852(Msg.gray(" (rachats) · "))
                .method_10852(class_2561.method_43470("−" + Ponts.format(de) + " détruits").method_27692(class_124.field_1061))
                .method_10852(Msg.gray(" (achats) · solde "))
                .method_10852(class_2561.method_43470(Ponts.format(cr - de))
                        .method_27692(cr - de > 0 ? class_124.field_1054 : class_124.field_1060)), false);
        // The totals start from today's counts, and then each history row adds its own. Each row
        // is read as label, created, destroyed at indexes 0, 1 and 2.
        long totC = cr, totD = de;
        for (String[] l : Quotas.historique(7)) {
            long a = Long.parseLong(l[1]), b = Long.parseLong(l[2]);
            totC += a;
            totD += b;
            c.getSource().method_9226(() -> class_2561.method_43470(
                    "   " + l[0] + " : +" + a + " / −" + b + "  (solde " + (a - b) + ")"
            ).method_27692(class_124.field_1080), false);
        }
        // bilan net sur la période
        long fc = totC, fd = totD;
        c.getSource().method_9226(() -> Msg.gray("  Sur la période : le marchand a "
                + (fc >= fd ? "créé " : "détruit ") + Ponts.format(Math.abs(fc - fd))
                + " (≈ " + (Math.abs(fc - fd) / Math.max(1L, Ponts.solairesParMoonCoin()))
                + " MoonCoins). Idéal : proche de zéro ou légèrement négatif."), false);
        return 1;
    }

    private static int recharger(CommandContext<class_2168> c) {
        // The config is loaded before the evaluator recomputes, so prices are rebuilt from the new
        // presets. Load problems are listed after the success line, one red line each.
        List<String> problemes = MarchandConfig.load();
        Evaluateur.calculer(c.getSource().method_9211());
        c.getSource().method_9226(() -> Msg.ok("Marchand rechargé : "
                + Evaluateur.nombre() + " objets ont un prix."), true);
        for (String pb : problemes) {
            c.getSource().method_9226(() -> class_2561.method_43470("  • " + pb).method_27692(class_124.field_1061), false);
        }
        return 1;
    }
}
