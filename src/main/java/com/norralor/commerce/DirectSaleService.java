/*
 * Runs direct sales between two players who stand near each other, from the seller's offer to
 * payment and handover. propose checks the item in the seller's hand, the distance, the Adventure
 * veto and a category minimum price, then stores an Offer in memory under a numeric id and sends
 * clickable messages to both players. accept checks everything again before it moves coins or
 * items, then passes the sale to SaleProcessor.settle. refuse, cancel and expireOld only drop
 * offers, and get, forBuyer and fromSeller read them.
 */
package com.norralor.commerce;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Ventes directes entre joueurs : « je vends ceci à ce joueur pour N ». La
 * transaction ne se conclut qu'avec l'accord du client, et toujours en présence
 * du vendeur.
 */
public class DirectSaleService {

    // --------------------------------------------------------------- offres

    public static class Offer {
        /**
         * Players are stored by UUID and display name, so an offer outlives the player objects,
         * and each one is looked up again when the offer is used.
         */
        public final int id;
        public final UUID seller;
        public final String sellerName;
        public final UUID buyer;
        public final String buyerName;
        public final class_1799 template;
        public final int quantity;
        public final int price;
        /**
         * Set once when the object is built, and expired measures from it.
         */
        public final long createdAt = System.currentTimeMillis();

        Offer(int id, class_3222 seller, class_3222 buyer,
              class_1799 template, int quantity, int price) {
            this.id = id;
            this.seller = seller.method_5667();
            this.sellerName = seller.method_5477().getString();
            this.buyer = buyer.method_5667();
            this.buyerName = buyer.method_5477().getString();
            // Keeps method_46651(1) of the held stack as a reference item; Stacks.count, remove
            // and give later match and hand over items using it together with quantity.
            this.template = template.method_46651(1);
            this.quantity = quantity;
            this.price = price;
        }

        /**
         * The limit is strict: with offerSeconds = 60 an offer is still valid at exactly 60000 ms
         * and expired from 60001 ms.
         */
        boolean expired() {
            return System.currentTimeMillis() - createdAt
                    > CommerceConfig.offerSeconds * 1000L;
        }
    }

    /**
     * Keyed by offer id; insertion order makes forBuyer, fromSeller and expireOld walk the offers
     * oldest first.
     */
    private final Map<Integer, Offer> offers = new LinkedHashMap<>();
    private final SaleProcessor processor;
    /**
     * Ids start at 1 and only grow, so an id from an old chat button never points at a newer
     * offer.
     */
    private int nextId = 1;

    public DirectSaleService(SaleProcessor processor) {
        this.processor = processor;
    }

    // ------------------------------------------------------------ création

    public void propose(class_3222 seller, class_3222 buyer, int quantity, int price) {
        // Every check below only sends an error to the seller and returns, and nothing is stored
        // until all of them pass.
        if (!MoonBank.isReady()) {
            Msg.send(seller, Msg.error("Le commerce est désactivé (Dynasty Salary 3 absent)."));
            return;
        }
        if (buyer.method_5667().equals(seller.method_5667())) {
            Msg.send(seller, Msg.error("Tu ne peux pas te vendre quelque chose à toi-même."));
            return;
        }

        class_1799 hand = seller.method_6047();
        if (hand.method_7960()) {
            Msg.send(seller, Msg.error("Tiens en main l'objet à vendre."));
            return;
        }

        // Counts every matching item the seller owns, not just the stack in hand, so 3 held plus 5
        // elsewhere allows a quantity of 8.
        int owned = Stacks.count(seller, hand);
        if (owned < quantity) {
            Msg.send(seller, Msg.error("Tu n'as que " + owned
                    + " objet(s) identique(s) à celui que tu tiens."));
            return;
        }

        // Same check as in accept, so an offer is only made between players who could settle it at
        // that moment.
        if (!closeEnough(seller, buyer)) {
            Msg.send(seller, Msg.error(buyer.method_5477().getString()
                    + " est trop loin (" + CommerceConfig.directSaleDistance + " blocs maximum)."));
            return;
        }

        // A non-null string is the refusal text itself and is shown to the seller unchanged.
        String refus = AdventureBridge.refusVente(seller, hand);
        if (refus != null) {
            Msg.send(seller, Msg.error(refus));
            return;
        }

        CommerceConfig.Category cat = CommerceConfig.classify(hand);
        // Computed in long so a large quantity cannot overflow int: a minimum of 5 per unit for 16
        // items gives 80, and a price of 79 is refused.
        long min = (long) cat.minUnitPrice() * quantity;
        if (price < min) {
            Msg.send(seller, Msg.error("Prix trop bas pour « " + cat.name()
                    + " » : minimum " + min + " ☾ pour " + quantity + " objet(s)."));
            return;
        }

        // Remplace une éventuelle offre précédente du même vendeur au même joueur.
        offers.values().removeIf(offer -> offer.seller.equals(seller.method_5667())
                && offer.buyer.equals(buyer.method_5667()));

        // Takes the next id and then increments it.
        Offer o = new Offer(nextId++, seller, buyer, hand, quantity, price);
        offers.put(o.id, o);

        Msg.send(seller, Msg.ok("Offre envoyée à " + o.buyerName + " : ")
                .method_10852(Msg.item(o.template, quantity))
                .method_10852(Msg.gray(" pour "))
                .method_10852(Msg.coins(price))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(Msg.button("Annuler", "/vente annuler " + o.id,
                        "Retirer l'offre", class_124.field_1061)));

        Msg.send(buyer, Msg.prefix().method_10852(Msg.hl(o.sellerName))
                .method_10852(Msg.gray(" te propose "))
                .method_10852(Msg.item(o.template, quantity))
                .method_10852(Msg.gray(" pour "))
                .method_10852(Msg.coins(price))
                .method_10852(Msg.gray(".")));

        // The buttons run /vente commands that carry the offer id, and the buyer's current balance
        // is shown next to them.
        Msg.send(buyer, class_2561.method_43470("   ")
                .method_10852(Msg.button("Acheter", "/vente acheter " + o.id,
                        "Payer " + price + " ☾", class_124.field_1060))
                .method_10852(class_2561.method_43470("  "))
                .method_10852(Msg.button("Refuser", "/vente refuser " + o.id,
                        "Refuser l'offre", class_124.field_1061))
                .method_10852(Msg.gray("  — ton solde : "))
                .method_10852(Msg.coins(MoonBank.balance(buyer)))
                .method_10852(Msg.gray(" — valable " + CommerceConfig.offerSeconds + " s")));
    }

    // ---------------------------------------------------------- conclusion

    public void accept(class_3222 buyer, Offer o) {
        // Checks run from cheapest to costliest; distance and balance failures keep the offer so
        // the buyer can retry, while expiry, a logged-out seller, missing items and an Adventure
        // refusal delete it.
        if (!o.buyer.equals(buyer.method_5667())) {
            Msg.send(buyer, Msg.error("Cette offre ne t'est pas destinée."));
            return;
        }
        if (o.expired()) {
            offers.remove(o.id);
            Msg.send(buyer, Msg.error("Cette offre a expiré."));
            return;
        }

        // Returns null when the seller is not online, and the sale then cannot happen because the
        // seller must be present.
        class_3222 seller = processor.online(o.seller);
        if (seller == null) {
            offers.remove(o.id);
            Msg.send(buyer, Msg.error(o.sellerName + " s'est déconnecté : offre annulée."));
            return;
        }
        if (!closeEnough(seller, buyer)) {
            Msg.send(buyer, Msg.error("Rapproche-toi de " + o.sellerName + " pour conclure la vente."));
            return;
        }

        // Tout est vérifié AVANT de déplacer le moindre coin ou objet.
        if (Stacks.count(seller, o.template) < o.quantity) {
            offers.remove(o.id);
            Msg.send(buyer, Msg.error(o.sellerName + " n'a plus les objets : offre annulée."));
            Msg.send(seller, Msg.error("Vente à " + o.buyerName
                    + " annulée : tu n'as plus les objets."));
            return;
        }

        String refus = AdventureBridge.refusVente(seller, o.template);
        if (refus != null) {
            offers.remove(o.id);
            Msg.send(buyer, Msg.error(o.sellerName + " n'a plus le droit de vendre cet objet : offre annulée."));
            Msg.send(seller, Msg.error(refus));
            return;
        }

        // Balance is checked here so a refusal leaves the offer open; withdraw below is still
        // tested because its own result decides the payment.
        if (MoonBank.balance(buyer) < o.price) {
            Msg.send(buyer, Msg.error("Solde insuffisant : il te faut ")
                    .method_10852(Msg.coins(o.price))
                    .method_10852(Msg.gray(", tu as "))
                    .method_10852(Msg.coins(MoonBank.balance(buyer)))
                    .method_10852(Msg.gray(".")));
            return;
        }

        // Removed before any transfer, so if a step below fails the offer is gone and has to be
        // made again.
        offers.remove(o.id);

        if (!MoonBank.withdraw(buyer, o.price, "achat à " + o.sellerName)) {
            Msg.send(buyer, Msg.error("Paiement impossible."));
            return;
        }
        // Money is taken first, so when the items cannot be taken from the seller the buyer gets
        // the same amount back through deposit.
        if (!Stacks.remove(seller, o.template, o.quantity)) {
            // Les objets n'ont pas pu être retirés au vendeur : on rembourse
            // plutôt que de livrer du vide.
            MoonBank.deposit(buyer, o.price, "remboursement");
            Msg.send(buyer, Msg.error("Échange impossible, tu as été remboursé."));
            return;
        }
        // The items are given only after they have been taken from the seller.
        Stacks.give(buyer, o.template, o.quantity);

        // The seller is passed by UUID and name, and settle is left to do the rest of the sale for
        // the "direct" kind.
        processor.settle(o.seller, o.sellerName, buyer,
                o.template, o.quantity, o.price, "direct");
    }

    // -------------------------------------------------------------- refus

    public void refuse(class_3222 buyer, Offer o) {
        // Only the buyer named in the offer may refuse it; anyone else gets an error and the offer
        // stays.
        if (!o.buyer.equals(buyer.method_5667())) {
            Msg.send(buyer, Msg.error("Cette offre ne t'est pas destinée."));
            return;
        }
        offers.remove(o.id);
        Msg.send(buyer, Msg.info("Offre de " + o.sellerName + " refusée."));
        // The seller is notified through processor.online.
        Msg.send(processor.online(o.seller), Msg.error(o.buyerName + " a refusé ton offre."));
    }

    public void cancel(class_3222 seller, Offer o) {
        // Only the seller who made the offer may withdraw it.
        if (!o.seller.equals(seller.method_5667())) {
            Msg.send(seller, Msg.error("Ce n'est pas ton offre."));
            return;
        }
        offers.remove(o.id);
        Msg.send(seller, Msg.info("Offre à " + o.buyerName + " retirée."));
        Msg.send(processor.online(o.buyer), Msg.info(o.sellerName + " a retiré son offre."));
    }

    // ------------------------------------------------------------- requêtes

    public Offer get(int id) {
        // Returns null for an unknown id; an offer that has expired but not yet been swept is
        // still returned, which is why accept checks expired itself.
        return offers.get(id);
    }

    /**
     * Expired offers are left out of the list but stay in the map until expireOld runs.
     */
    public List<Offer> forBuyer(UUID buyer) {
        List<Offer> out = new ArrayList<>();
        for (Offer o : offers.values()) {
            if (o.buyer.equals(buyer) && !o.expired()) out.add(o);
        }
        return out;
    }

    public List<Offer> fromSeller(UUID seller) {
        List<Offer> out = new ArrayList<>();
        for (Offer o : offers.values()) {
            if (o.seller.equals(seller) && !o.expired()) out.add(o);
        }
        return out;
    }

    /**
     * Called every few seconds from the server tick; it goes through the iterator so offers can be
     * removed while the loop runs.
     */
    public void expireOld() {
        Iterator<Offer> it = offers.values().iterator();
        while (it.hasNext()) {
            Offer o = it.next();
            if (o.expired()) {
                it.remove();
                Msg.send(processor.online(o.seller),
                        Msg.info("Ton offre à " + o.buyerName + " a expiré."));
            }
        }
    }

    private static boolean closeEnough(class_3222 a, class_3222 b) {
        // Players in different worlds are never close enough, whatever the distance setting.
        if (a.method_37908() != b.method_37908()) return false;
        int d = CommerceConfig.directSaleDistance;
        // A distance of 0 or less turns the limit off; otherwise method_5858 is compared with d
        // squared, so d = 8 gives a threshold of 64.0.
        return d <= 0 || a.method_5858(b) <= (double) d * d;
    }
}
