package com.norralor.commerce;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Le cœur économique : appliquer la taxe, payer le vendeur (en ligne ou en dû),
 * notifier les deux côtés, et alimenter le salaire via le plafond journalier.
 */
public class SaleProcessor {
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd/MM/yyyy 'à' HH:mm");

    private final Ledger ledger;
    private final Journal journal;
    private MinecraftServer server;

    public SaleProcessor(Ledger ledger, Journal journal) {
        this.ledger = ledger;
        this.journal = journal;
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    /** Retourne le joueur EN LIGNE ou null. */
    public class_3222 online(UUID id) {
        // Returns null before the server has been set, so every caller must treat the seller as
        // offline in that case.
        return server == null ? null : server.method_3760().method_14602(id);
    }

    /** Montant net reçu par un vendeur après la taxe. */
    public static int net(int price) {
        // The tax is floored, so the seller keeps any fraction: at 10% a price of 15 gives a tax
        // of 1 and a net of 14, and a price of 9 gives a tax of 0.
        int tax = (int) Math.floor(price * CommerceConfig.taxPercent / 100.0);
        return price - tax;
    }

    /**
     * Encaisse une vente. L'acheteur a déjà été débité du brut par l'appelant.
     * @param kind type de vente, par exemple "boutique" (pour le compte-rendu).
     */
    public void settle(UUID sellerId, String sellerName, class_3222 buyer,
                       class_1799 template, int quantity, int price, String kind) {
        CommerceConfig.Category cat = CommerceConfig.classify(template);
        int earned = net(price);
        class_3222 seller = online(sellerId);

        // --- paiement ---
        if (!MoonBank.deposit(sellerId, earned, kind + " à " + buyer.method_5477().getString())) {
            // Le vendeur n'a pas pu être payé : on rembourse l'acheteur plutôt que de perdre la somme.
            MoonBank.deposit(buyer, price, "remboursement");
            Msg.send(buyer, Msg.error("Paiement du vendeur impossible, tu as été remboursé."));
            return;
        }
        // The deposit above happens whether or not the seller is online; the pending-coins entry
        // and the letter only serve to tell an absent seller later.
        if (seller == null) {
            // Vendeur déconnecté : la somme est notée pour l'en informer à sa prochaine connexion.
            ledger.addPendingCoins(sellerId, earned);
            MailBridge.lettre(sellerId,
                    "Reçu de vente — " + template.method_7964().getString(),
                    List.of("Acheteur : " + buyer.method_5477().getString(),
                            "Objet : " + quantity + " × " + template.method_7964().getString(),
                            "Prix : " + price + " MoonCoins"
                                    + (earned < price ? " (" + earned + " après taxe)" : ""),
                            "Le " + DATE.format(LocalDateTime.now()),
                            "Somme déjà versée sur ton compte."),
                    kind.equals("boutique") ? "Ta boutique" : "Dynasty Commerce");
        }

        // --- alimentation du salaire (plafond journalier) ---
        int counted = ledger.reserveDaily(sellerId, cat.trigger(), quantity);
        // Stays false when nothing counts toward the cap, which keeps the "not paid by your job"
        // notice from showing for sales the cap already excluded.
        boolean salaryCounted = false;
        if (counted > 0) {
            if (seller != null) {
                salaryCounted = SalaryBridge.record(seller, cat.trigger(), counted);
            } else {
                // Offline sales are kept per trigger and passed to the salary system by onJoin, so
                // the daily cap is charged at sale time and not at login.
                ledger.addPendingSales(sellerId, cat.trigger(), counted);
            }
        }
        // Saved before the messages go out, so the pending amounts and the cap usage are stored
        // even if a notification fails.
        ledger.save();
        journal.add(new Journal.Entry(System.currentTimeMillis(), kind,
                sellerId, sellerName, buyer.method_5667(), buyer.method_5477().getString(),
                template.method_7964().getString(), quantity, price, cat.trigger()));

        // --- notifications ---
        Msg.send(buyer, Msg.ok("Achat effectué : ").method_10852(Msg.item(template, quantity))
                .method_10852(Msg.gray(" pour ")).method_10852(Msg.coins(price))
                .method_10852(Msg.gray(". Solde : ")).method_10852(Msg.coins(MoonBank.balance(buyer))));

        if (seller != null) {
            class_2561 line = Msg.ok(buyer.method_5477().getString() + " a acheté ")
                    .method_10852(Msg.item(template, quantity)).method_10852(Msg.gray(" : +"))
                    .method_10852(Msg.coins(earned))
                    .method_10852(Msg.gray(earned < price ? " (après taxe)" : ""));
            Msg.send(seller, line);
            // The cap message only shows when a cap is configured; counted below quantity with no
            // cap means the sale was partly refused for some other reason, and no cap message is
            // shown for it.
            if (counted < quantity && CommerceConfig.dailySalaryCap > 0) {
                Msg.send(seller, Msg.info(counted == 0
                        ? "Plafond journalier atteint (" + cat.name() + ") : cette vente ne compte plus pour ton salaire aujourd'hui."
                        : "Plafond journalier atteint (" + cat.name() + ") : seuls " + counted
                        + " objets comptent pour ton salaire."));
            } else if (counted > 0 && !salaryCounted) {
                Msg.send(seller, Msg.info("Cette vente (" + cat.name()
                        + ") n'est pas payée par ton métier actuel."));
            }
        }
    }

    /** À la connexion d'un joueur : signale ses gains et crédite le salaire des ventes faites pendant son absence. */
    public void onJoin(class_3222 player) {
        // Both take calls drain the pending entries, so a second login does not report or credit
        // the same sales again.
        int coins = ledger.takePendingCoins(player.method_5667());
        Map<String, Integer> sales = ledger.takePendingSales(player.method_5667());
        // With nothing pending the method returns without saving.
        if (coins == 0 && sales.isEmpty()) return;
        if (coins > 0) {
            Msg.send(player, Msg.ok("Pendant ton absence, tes boutiques t'ont rapporté ")
                    .method_10852(Msg.coins(coins)).method_10852(Msg.gray(". Solde : "))
                    .method_10852(Msg.coins(MoonBank.balance(player))));
        }
        // The result of record is ignored here, so offline sales the current job does not pay are
        // dropped without a message.
        sales.forEach((trigger, count) -> SalaryBridge.record(player, trigger, count));
        ledger.save();
    }
}
