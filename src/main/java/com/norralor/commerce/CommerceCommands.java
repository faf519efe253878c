/*
 * Registers two chat command trees with Brigadier through the Fabric registration callback and
 * turns each parsed command into a call on DirectSaleService, ShopService or Journal. register()
 * only hooks the callback; registerVente and registerBoutique build the trees each time it fires.
 * The /vente tree covers direct sales between online players, offer and journal views, and a staff
 * branch for the whole journal and a config reload. The /boutique tree forwards shop creation,
 * editing, listing, deletion and purchase to ShopService. Shared helpers read typed arguments and
 * the sending player, and withOffer chooses which pending offer an accept, refuse or cancel acts
 * on.
 */
package com.norralor.commerce;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3312;

/**
 * The whole trade vocabulary in two roots:
 *
 * <pre>
 *   /vente &lt;@client&gt; &lt;quantité&gt; &lt;prix&gt;   propose it to someone (held item)
 *   /vente acheter                       pay the offer waiting for you
 *   /vente refuser | annuler             decline, or withdraw your offer
 *   /vente offres | journal              what's open, what just sold
 *   /vente admin journal                 the whole market
 *
 *   /boutique creer &lt;prix&gt; [lot]           sign a chest you're looking at
 *   /boutique acheter &lt;id&gt; &lt;lots&gt;          buy by number
 *   /boutique liste | modifier | supprimer
 * </pre>
 *
 * The /vente verbs acheter, refuser and annuler also accept a capitalised
 * twin: {@code /vente Acheter <id>}.
 */
public class CommerceCommands {

    /**
     * Set once at construction; the command lambdas registered below reach them through this
     * instance whenever a command runs.
     */
    private final DirectSaleService direct;
    private final ShopService shops;
    private final Journal journal;

    public CommerceCommands(DirectSaleService direct, ShopService shops, Journal journal) {
        this.direct = direct;
        this.shops = shops;
        this.journal = journal;
    }

    /**
     * Nothing is built here: the lambda runs whenever Fabric fires the registration event, and
     * each firing builds both trees into the dispatcher it is given.
     */
    public void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            registerVente(dispatcher);
            registerBoutique(dispatcher);
        });
    }

    // --- /vente ---------------------------------------------------------------

    void registerVente(CommandDispatcher<class_2168> dispatcher) {
        // Bare /vente and /vente aide both print help. Both offres and journal need ACHETER, and
        // journal passes the sender's own UUID with admin false, so it asks for at most 10
        // entries.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("vente")
                .executes(this::helpVente)
                .then(class_2170.method_9247("aide").executes(this::helpVente))
                .then(class_2170.method_9247("offres").requires(CommercePerms.joueur(CommercePerms.ACHETER))
                        .executes(this::cmdOffers))
                .then(class_2170.method_9247("journal").requires(CommercePerms.joueur(CommercePerms.ACHETER))
                        .executes(ctx -> cmdJournal(ctx, player(ctx).method_5667(), false)));

        // Capitalised twins: /vente Acheter, /vente Refuser, /vente Annuler.
        // No args = the one and only open offer of yours; with an id, that offer.
        for (String kw : List.of("acheter", "Acheter")) {
            // asBuyer is true, so the no-argument form searches offers the sender received. The
            // parser rejects ids below 1 before withOffer runs.
            root.then(class_2170.method_9247(kw).requires(CommercePerms.joueur(CommercePerms.ACHETER))
                    .executes(ctx -> withOffer(ctx, null, true, o -> direct.accept(player(ctx), o)))
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> withOffer(ctx, id(ctx), true,
                                    o -> direct.accept(player(ctx), o)))));
        }
        // Refusing mirrors accepting: it needs ACHETER and searches received offers when no id is
        // given.
        for (String kw : List.of("refuser", "Refuser")) {
            root.then(class_2170.method_9247(kw).requires(CommercePerms.joueur(CommercePerms.ACHETER))
                    .executes(ctx -> withOffer(ctx, null, true, o -> direct.refuse(player(ctx), o)))
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> withOffer(ctx, id(ctx), true,
                                    o -> direct.refuse(player(ctx), o)))));
        }
        // Cancel is the seller's verb: it needs VENDRE and passes asBuyer false, so the
        // no-argument form looks among offers the sender made.
        for (String kw : List.of("annuler", "Annuler")) {
            root.then(class_2170.method_9247(kw).requires(CommercePerms.joueur(CommercePerms.VENDRE))
                    .executes(ctx -> withOffer(ctx, null, false, o -> direct.cancel(player(ctx), o)))
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> withOffer(ctx, id(ctx), false,
                                    o -> direct.cancel(player(ctx), o)))));
        }

        // The admin branch needs the staff ADMIN permission. Journal with no name passes null as
        // the player with admin true, asking for up to 20 entries.
        root.then(class_2170.method_9247("admin").requires(CommercePerms.staff(CommercePerms.ADMIN))
                .then(class_2170.method_9247("journal")
                        .executes(ctx -> cmdJournal(ctx, null, true))
                        .then(class_2170.method_9244("joueur", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "joueur");
                                    // resolveUuid accepts either a connected player or a name the
                                    // server only has in its profile cache.
                                    UUID id = resolveUuid(ctx, name);
                                    // An unresolved name is reported and returns 0, so this path
                                    // never calls cmdJournal with a null id.
                                    if (id == null) {
                                        ctx.getSource().method_9213(Msg.error("Joueur inconnu : " + name));
                                        return 0;
                                    }
                                    return cmdJournal(ctx, id, true);
                                })))
                .then(class_2170.method_9247("recharger").executes(ctx -> {
                    // load returns problem descriptions. An empty list gets the short
                    // confirmation; otherwise the count is shown, followed by one red line per
                    // problem.
                    List<String> problems = CommerceConfig.load();
                    if (problems.isEmpty()) {
                        ctx.getSource().method_9226(() -> Msg.ok("Configuration du commerce rechargée."), true);
                    } else {
                        ctx.getSource().method_9226(() -> Msg.info(
                                "Rechargée avec " + problems.size() + " problème(s) :"), true);
                        for (String p : problems) {
                            ctx.getSource().method_9226(() -> class_2561.method_43470("  • " + p)
                                    .method_27692(class_124.field_1061), false);
                        }
                    }
                    // Returns 1 even when problems were listed, because the reload itself ran.
                    return 1;
                })));

        // The selling form: /vente @Alex 30 15. The greedy tail is parsed by
        // cmdSell and completed by suggestSale (players, then amount and price).
        root.then(class_2170.method_9244("details", StringArgumentType.greedyString())
                .requires(CommercePerms.joueur(CommercePerms.VENDRE))
                .suggests(this::suggestSale)
                .executes(this::cmdSell));
        dispatcher.register(root);
    }

    private int cmdSell(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 seller = player(ctx);
        // Trimming first keeps a leading space from producing an empty first token, and '\\s+'
        // merges runs of spaces, so '@Alex  30   15' still gives three parts.
        String[] parts = StringArgumentType.getString(ctx, "details").trim().split("\\s+");
        if (parts.length != 3) {
            seller.method_7353(Msg.error(
                    "Usage : /vente <@client> <quantité> <prix total>  (ex. /vente @Alex 30 15)"), false);
            return 0;
        }
        // The @ is optional and only one is stripped, so '@@Alex' looks up '@Alex'.
        String name = parts[0].startsWith("@") ? parts[0].substring(1) : parts[0];
        int quantity;
        int price;
        try {
            // Inputs like '1.5', 'dix' or numbers beyond the int range throw
            // NumberFormatException, which the catch below turns into a message.
            quantity = Integer.parseInt(parts[1]);
            price = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            seller.method_7353(Msg.error("La quantité et le prix doivent être des nombres entiers."), false);
            return 0;
        }
        // parseInt accepts a minus sign, so negatives and zero must be caught here; the accepted
        // range is 1 to 100000 inclusive.
        if (quantity < 1 || quantity > 100_000) {
            seller.method_7353(Msg.error("Quantité invalide."), false);
            return 0;
        }
        // The price is the total for the whole quantity, accepted from 1 to 1000000 inclusive.
        if (price < 1 || price > 1_000_000) {
            seller.method_7353(Msg.error("Le prix doit être d'au moins 1 ☾."), false);
            return 0;
        }
        // The buyer is looked up by name among connected players; a null result is treated as not
        // connected.
        class_3222 buyer = ctx.getSource().method_9211().method_3760().method_14566(name);
        if (buyer == null) {
            seller.method_7353(Msg.error(name + " n'est pas connecté : la vente directe se fait entre "
                    + "joueurs présents."), false);
            return 0;
        }
        // The held item is not read here; propose receives only the two players and the two
        // numbers.
        direct.propose(seller, buyer, quantity, price);
        return 1;
    }

    /**
     * Lists the offers the sender received, each with buy and refuse buttons, then the offers the
     * sender made, each with a cancel button. The buttons run the id form of the verb, so they
     * still work when several offers are pending, where the no-argument form would stop.
     */
    private int cmdOffers(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = player(ctx);
        List<DirectSaleService.Offer> received = direct.forBuyer(p.method_5667());
        List<DirectSaleService.Offer> sent = direct.fromSeller(p.method_5667());
        // The empty message appears only when both lists are empty, and it still counts as
        // success.
        if (received.isEmpty() && sent.isEmpty()) {
            p.method_7353(Msg.info("Aucune offre en cours."), false);
            return 1;
        }
        for (DirectSaleService.Offer o : received) {
            p.method_7353(Msg.prefix()
                    .method_10852(Msg.gray("Reçue de " + o.sellerName + " : "))
                    .method_10852(Msg.item(o.template, o.quantity))
                    .method_10852(Msg.gray(" pour "))
                    .method_10852(Msg.coins(o.price))
                    .method_10852(class_2561.method_43470(" "))
                    .method_10852(Msg.button("Acheter", "/vente acheter " + o.id,
                            "Payer " + o.price + " ☾", class_124.field_1060))
                    .method_10852(class_2561.method_43470(" "))
                    .method_10852(Msg.button("Refuser", "/vente refuser " + o.id,
                            "Refuser", class_124.field_1061)), false);
        }
        for (DirectSaleService.Offer o : sent) {
            p.method_7353(Msg.prefix()
                    .method_10852(Msg.gray("Envoyée à " + o.buyerName + " : "))
                    .method_10852(Msg.item(o.template, o.quantity))
                    .method_10852(Msg.gray(" pour "))
                    .method_10852(Msg.coins(o.price))
                    .method_10852(class_2561.method_43470(" "))
                    .method_10852(Msg.button("Annuler", "/vente annuler " + o.id,
                            "Retirer l'offre", class_124.field_1061)), false);
        }
        return 1;
    }

    /**
     * player may be null, as on the staff market-wide path. Staff views ask Journal for 20 entries
     * and player views for 10. The header shows how many came back, for example 'Dernières ventes
     * (3)', then one gray line per entry.
     */
    private int cmdJournal(CommandContext<class_2168> ctx, UUID player, boolean admin) {
        List<Journal.Entry> entries = journal.last(player, admin ? 20 : 10);
        if (entries.isEmpty()) {
            ctx.getSource().method_9226(() -> Msg.info("Aucune vente enregistrée."), false);
            return 1;
        }
        ctx.getSource().method_9226(() -> Msg.prefix()
                .method_10852(Msg.hl("Dernières ventes (" + entries.size() + ")")), false);
        for (Journal.Entry e : entries) {
            // A new e is bound on each iteration, so each message supplier captures its own entry.
            ctx.getSource().method_9226(() -> class_2561.method_43470(" " + e.describe())
                    .method_27692(class_124.field_1080), false);
        }
        return 1;
    }

    /**
     * Both roots use this help. It tests the same VENDRE predicate that guards the selling
     * commands, so sellers get the sell and shop lines, and everyone else gets one line saying
     * those are reserved for higher ranks.
     */
    private int helpVente(CommandContext<class_2168> ctx) {
        boolean seller = CommercePerms.joueur(CommercePerms.VENDRE).test(ctx.getSource());
        List<String> lines = new ArrayList<>();
        // The § sequences are Minecraft legacy formatting codes that colour the text that follows
        // them.
        lines.add("§6── Commerce ──");
        lines.add("§bAcheter§7 : clic droit sur une boutique, ou §f/vente acheter§7 / §f/vente refuser§7 pour une offre reçue");
        lines.add("§bSuivi§7 : §f/vente offres§7, §f/vente journal");
        if (seller) {
            lines.add("§bVendre§7 (objet en main) : §f/vente <@client> <quantité> <prix>§7 — prix total en ☾, §f/vente annuler");
            lines.add("§bBoutique§7 : objet en main, regarde un coffre : §f/boutique creer <prix> [lot]");
            lines.add("§7          §f/boutique modifier§7, §f/boutique supprimer§7, §f/boutique liste");
        } else {
            lines.add("§7Vendre et ouvrir une boutique : réservé aux rangs supérieurs.");
        }
        for (String l : lines) {
            ctx.getSource().method_9226(() -> class_2561.method_43470(l), false);
        }
        return 1;
    }

    // --- /boutique -------------------------------------------------------------

    void registerBoutique(CommandDispatcher<class_2168> dispatcher) {
        // Bare /boutique and aide reuse the /vente help. Both liste and supprimer take no
        // arguments and pass only the sender to ShopService, so which shop is affected is decided
        // there.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("boutique")
                .executes(this::helpVente)
                .then(class_2170.method_9247("aide").executes(this::helpVente))
                .then(class_2170.method_9247("liste").requires(CommercePerms.joueur(CommercePerms.VENDRE))
                        .executes(ctx -> {
                            shops.list(player(ctx));
                            return 1;
                        }))
                .then(class_2170.method_9247("supprimer").requires(CommercePerms.joueur(CommercePerms.VENDRE))
                        .executes(ctx -> {
                            shops.delete(player(ctx));
                            return 1;
                        }))
                // /boutique acheter <id> <lots> — buy by shop number.
                .then(class_2170.method_9247("acheter").requires(CommercePerms.joueur(CommercePerms.ACHETER))
                        .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                                .then(class_2170.method_9244("lots", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> {
                                            // The parser has already limited the shop id to at
                                            // least 1 and lots to 1 to 64.
                                            shops.buy(player(ctx), id(ctx),
                                                    IntegerArgumentType.getInteger(ctx, "lots"));
                                            return 1;
                                        }))));

        // creer / modifier carry an absent-argument node so a missing price is
        // a usage line, not a vanilla dead end.
        for (String kw : List.of("creer", "créer")) {
            // The plain and the accented spelling get identical subtrees. With no price the node
            // prints usage and returns 0. A price alone gives a lot of 1, and lot may be 1 to
            // 1728, so '/boutique creer 2 16' calls create(player, 2, 16).
            root.then(class_2170.method_9247(kw).requires(CommercePerms.joueur(CommercePerms.VENDRE))
                    .executes(ctx -> usage(ctx, "/boutique creer <prix> [lot]  — ex. /boutique creer 2 16 : 16 objets pour 2 ☾"))
                    .then(class_2170.method_9244("prix", IntegerArgumentType.integer(1, 1_000_000))
                            .executes(ctx -> {
                                shops.create(player(ctx), prix(ctx), 1);
                                return 1;
                            })
                            .then(class_2170.method_9244("lot", IntegerArgumentType.integer(1, 1728))
                                    .executes(ctx -> {
                                        shops.create(player(ctx), prix(ctx), lot(ctx));
                                        return 1;
                                    }))));
        }
        // Same shape and bounds as creer, calling modify instead, with a lot of 1 when none is
        // given. Only the unaccented spelling is registered.
        root.then(class_2170.method_9247("modifier").requires(CommercePerms.joueur(CommercePerms.VENDRE))
                .executes(ctx -> usage(ctx, "/boutique modifier <prix> [lot]  (en regardant ta boutique)"))
                .then(class_2170.method_9244("prix", IntegerArgumentType.integer(1, 1_000_000))
                        .executes(ctx -> {
                            shops.modify(player(ctx), prix(ctx), 1);
                            return 1;
                        })
                        .then(class_2170.method_9244("lot", IntegerArgumentType.integer(1, 1728))
                                .executes(ctx -> {
                                    shops.modify(player(ctx), prix(ctx), lot(ctx));
                                    return 1;
                                }))));
        dispatcher.register(root);
    }

    // --- helpers ----------------------------------------------------------------

    /** Resolves an offer from an explicit id, or takes the single one the sender has. */
    private int withOffer(CommandContext<class_2168> ctx, Integer id, boolean asBuyer,
                          OfferAction action) throws CommandSyntaxException {
        class_3222 p = player(ctx);
        DirectSaleService.Offer o;
        // An explicit id is looked up directly, and a missing or expired offer stops with a
        // message and 0.
        if (id != null) {
            o = direct.get(id);
            if (o == null) {
                p.method_7353(Msg.error("Offre introuvable ou expirée."), false);
                return 0;
            }
        } else {
            // With no id, asBuyer picks the list: received offers for accept and refuse, sent
            // offers for cancel.
            List<DirectSaleService.Offer> list = asBuyer ? direct.forBuyer(p.method_5667()) : direct.fromSeller(p.method_5667());
            if (list.isEmpty()) {
                p.method_7353(Msg.error(asBuyer ? "Aucune offre reçue." : "Aucune offre envoyée."), false);
                return 0;
            }
            // More than one pending offer is ambiguous, so nothing runs and the sender is pointed
            // at /vente offres, whose buttons carry explicit ids.
            if (list.size() > 1) {
                p.method_7353(Msg.info("Plusieurs offres en cours : voir /vente offres"), false);
                return 0;
            }
            o = list.get(0);
        }
        // A CommandSyntaxException from the action propagates to Brigadier; the method returns 1
        // only after the action completes.
        action.run(o);
        return 1;
    }

    /**
     * A plain Consumer could not throw the checked CommandSyntaxException that player(ctx), called
     * inside each action, may raise.
     */
    private interface OfferAction {
        void run(DirectSaleService.Offer o) throws CommandSyntaxException;
    }

    /** Suggests online players (not yourself), then quantity and price
     *  placeholders as each argument is reached. */
    private CompletableFuture<Suggestions> suggestSale(CommandContext<class_2168> ctx,
                                                       SuggestionsBuilder builder) {
        // getRemaining holds the text typed so far for the greedy argument. Splitting on single
        // spaces with limit -1 keeps a trailing empty part, so 'Al' gives one part, '@Alex ' two
        // with the last empty, and '@Alex 30 ' three.
        String remaining = builder.getRemaining();
        String[] parts = remaining.split(" ", -1);
        if (parts.length == 1) {
            // Matching ignores case and the @, so both 'al' and '@Al' suggest '@Alex'.
            String typed = parts[0].toLowerCase(Locale.ROOT).replace("@", "");
            // The sender is skipped by UUID so nobody is offered a sale to themselves.
            UUID me = ctx.getSource().method_44023() != null ? ctx.getSource().method_44023().method_5667() : null;
            // The sender is compared by UUID. A sender that is not a player leaves me null, and
            // equals(null) is false, so no one is skipped.
            for (class_3222 p : ctx.getSource().method_9211().method_3760().method_14571()) {
                if (p.method_5667().equals(me)) continue;
                String name = p.method_5477().getString();
                if (name.toLowerCase(Locale.ROOT).startsWith(typed)) {
                    builder.suggest("@" + name);
                }
            }
            return builder.buildFuture();
        }
        // Later suggestions start right after the last space, so accepting one replaces only the
        // current token. For example, with start 6 and remaining '@Alex ', the offset is 6 + 5 + 1
        // = 12.
        int offset = builder.getStart() + remaining.lastIndexOf(' ') + 1;
        SuggestionsBuilder sub = builder.createOffset(offset);
        // The placeholder shows only while its slot is still empty. Once a character is typed, or
        // a fourth token starts, nothing is suggested.
        if (parts.length == 2 && parts[1].isEmpty()) {
            sub.suggest("1", class_2561.method_43470("quantité"));
        }
        if (parts.length == 3 && parts[2].isEmpty()) {
            sub.suggest("1", class_2561.method_43470("prix total en MoonCoins"));
        }
        return sub.buildFuture();
    }

    /** Online players first, then the server's profile cache. */
    private static UUID resolveUuid(CommandContext<class_2168> ctx, String name) {
        // Tries connected players first. Otherwise it asks the server's profile cache by name, and
        // a null cache or an unknown name gives null, which the caller reports as an unknown
        // player.
        class_3222 p = ctx.getSource().method_9211().method_3760().method_14566(name);
        if (p != null) return p.method_5667();
        class_3312 cache = ctx.getSource().method_9211().method_3793();
        if (cache == null) return null;
        return cache.method_14515(name).map(gp -> gp.getId()).orElse(null);
    }

    /**
     * Returns 0, so a run that only printed usage does not count as success.
     */
    private int usage(CommandContext<class_2168> ctx, String text) {
        ctx.getSource().method_9226(() -> Msg.info("Usage : " + text), false);
        return 0;
    }

    /**
     * Handlers call this before touching a service, so a CommandSyntaxException here stops the
     * command with nothing changed.
     */
    private static class_3222 player(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        return ctx.getSource().method_9207();
    }

    /**
     * The id, prix and lot helpers read arguments by the names declared in the trees. Calling one
     * from a node that lacks that argument makes Brigadier throw IllegalArgumentException.
     */
    private static int id(CommandContext<class_2168> ctx) {
        return IntegerArgumentType.getInteger(ctx, "id");
    }

    private static int prix(CommandContext<class_2168> ctx) {
        return IntegerArgumentType.getInteger(ctx, "prix");
    }

    private static int lot(CommandContext<class_2168> ctx) {
        return IntegerArgumentType.getInteger(ctx, "lot");
    }
}
