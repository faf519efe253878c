/*
 * Runs chest shops: players create, reprice and delete them through commands, and other players
 * buy from them by right-clicking. Each command first finds the shop the player is looking at
 * within 5 blocks, then checks ownership, with admins also allowed. Buying follows a fixed order:
 * look up the shop, check distance, stock and balance, withdraw the payment, remove the items,
 * deliver them, then hand the sale to SaleProcessor. That last step pays the seller, applies the
 * tax and counts the sale toward the seller's salary. Shop records live in ShopStore, which is
 * shared with the caller through store().
 */
package com.norralor.commerce;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_3222;
import net.minecraft.class_3708;
import net.minecraft.class_3965;
import net.minecraft.class_5250;

/**
 * Création, gestion et achat dans les boutiques-coffre.
 * Création/gestion = donner une commande (recette : regarder le coffre, tenir l'objet).
 * Achat courant = clic droit sur le coffre (le propriétaire garde l'accès complet).
 */
public class ShopService {
    /** Quantités de lots proposées au clic. */
    private static final int[] BUY_BUTTONS = {1, 4, 16};

    private final ShopStore store;
    private final SaleProcessor processor;

    public ShopService(ShopStore store, SaleProcessor processor) {
        this.store = store;
        this.processor = processor;
    }

    public ShopStore store() {
        return store;
    }

    /**
     * Shops are matched to worlds by this dimension key string, which is stored on each Shop.
     */
    public static String dim(class_1937 world) {
        return world.method_27983().method_29177().toString();
    }

    // --- trouver une boutique ---

    private static boolean isShopBlock(class_2680 state) {
        class_2248 b = state.method_26204();
        return b instanceof class_2281 || b instanceof class_3708;
    }

    /** Boutique liée à ce bloc (la porte exacte, ou une des moitiés d'un double coffre). */
    public Shop findAt(class_1937 world, class_2338 pos) {
        // Checks the exact position first, so a single chest or barrel, or the registered half of
        // a double chest, resolves without reading block state.
        String d = dim(world);
        Shop s = store.at(d, pos);
        if (s != null) return s;
        class_2680 state = world.method_8320(pos);
        // If this block is one half of a double chest, the shop may be registered on the other
        // half. The neighbour is found by offsetting the position in the direction that
        // method_9758 gives for this state.
        if (state.method_26204() instanceof class_2281
                && state.method_28498(class_2281.field_10770)
                && state.method_11654(class_2281.field_10770) != class_2745.field_12569) {
            return store.at(d, pos.method_10093(class_2281.method_9758(state)));
        }
        return null;
    }

    /** Inventaire d'un coffre-boutique (fusionné si double), ou null. */
    public static class_1263 inventoryAt(class_1937 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        // Chests use the merged inventory so a double chest counts and removes stock across both
        // halves. Other blocks fall back to their block entity, if it holds an inventory.
        if (state.method_26204() instanceof class_2281 chest) {
            return class_2281.method_17458(chest, state, world, pos, true);
        }
        class_2586 be = world.method_8321(pos);
        return be instanceof class_1263 inv ? inv : null;
    }

    private static class_3965 lookedBlock(class_3222 player) {
        // Casts a 5-block ray and keeps the result only when it hit a block, so aiming at air or
        // an entity gives null.
        class_239 hit = player.method_5745(5.0, 0.0F, false);
        return hit instanceof class_3965 bhr && hit.method_17783() == class_239.class_240.field_1332 ? bhr : null;
    }

    private static boolean isOp(class_1657 p) {
        return CommercePerms.isAdmin(p);
    }

    // --- création ---

    public void create(class_3222 player, int price, int lot) {
        if (!MoonBank.isReady()) {
            Msg.send(player, Msg.error("Le commerce est désactivé (Dynasty Salary 3 absent)."));
            return;
        }
        class_1799 hand = player.method_6047();
        if (hand.method_7960()) {
            Msg.send(player, Msg.error("Tiens en main l'objet à vendre, puis regarde ton coffre."));
            return;
        }
        class_3965 hit = lookedBlock(player);
        class_1937 world = player.method_37908();
        if (hit == null || !isShopBlock(world.method_8320(hit.method_17777()))) {
            Msg.send(player, Msg.error("Regarde un coffre ou un tonneau (à 5 blocs maximum)."));
            return;
        }
        class_2338 pos = hit.method_17777();
        if (findAt(world, pos) != null) {
            Msg.send(player, Msg.error("Ce coffre est déjà une boutique."));
            return;
        }
        // A limit of 0 or less turns off the shop cap, and admins are never limited by it.
        int max = CommerceConfig.maxShopsPerPlayer;
        if (max > 0 && store.ownedBy(player.method_5667()).size() >= max && !isOp(player)) {
            Msg.send(player, Msg.error("Tu as déjà " + max + " boutiques. Supprimes-en une d'abord."));
            return;
        }
        CommerceConfig.Category cat = CommerceConfig.classify(hand);
        // Runs last, after every location and ownership check, so a price error is shown only for
        // a block that could actually become a shop.
        if (!checkMinimum(player, cat, price, lot)) return;

        // The held stack is handed to the store as the template, and the lot size and price apply
        // to that item type.
        Shop s = store.create(player.method_5667(), player.method_5477().getString(), dim(world),
                pos, hand, lot, price);
        Msg.send(player, Msg.ok("Boutique #" + s.id + " créée : ").method_10852(Msg.item(s.template, lot))
                .method_10852(Msg.gray(" pour ")).method_10852(Msg.coins(price))
                .method_10852(Msg.gray(" (catégorie : " + cat.name() + ").")));
        Msg.send(player, Msg.info("Remplis le coffre avec cet objet. Toi seul peux l'ouvrir ;"
                + " les autres achètent par clic droit."));
    }

    /** Modifier le prix/la quantité (l'objet vendu = ce que la boutique a en modèle). */
    public void modify(class_3222 player, int price, int lot) {
        Shop s = lookedShop(player);
        if (s == null) return;
        if (!s.owner.equals(player.method_5667()) && !isOp(player)) {
            notOwner(player);
            return;
        }
        // The category comes from the stored template, not from the item in hand, so the minimum
        // stays tied to what the shop actually sells.
        if (!checkMinimum(player, CommerceConfig.classify(s.template), price, lot)) return;
        s.price = price;
        s.lot = lot;
        store.save();
        Msg.send(player, Msg.ok("Boutique #" + s.id + " : ").method_10852(Msg.item(s.template, lot))
                .method_10852(Msg.gray(" pour ")).method_10852(Msg.coins(price)).method_10852(Msg.gray(".")));
    }

    /** Supprimer la boutique (le coffre redevient un coffre normal). */
    public void delete(class_3222 player) {
        Shop s = lookedShop(player);
        if (s == null) return;
        if (!s.owner.equals(player.method_5667()) && !isOp(player)) {
            notOwner(player);
            return;
        }
        store.remove(s);
        Msg.send(player, Msg.ok("Boutique #" + s.id + " supprimée. Le coffre redevient un coffre normal."));
    }

    /**
     * Sends the error message itself, so callers simply return when the result is null.
     */
    private Shop lookedShop(class_3222 player) {
        class_3965 hit = lookedBlock(player);
        Shop s = hit == null ? null : findAt(player.method_37908(), hit.method_17777());
        if (s == null) Msg.send(player, Msg.error("Regarde une boutique (à 5 blocs maximum)."));
        return s;
    }

    /** Prix minimum : prix plancher par objet de la catégorie, multiplié par la taille du lot. */
    private boolean checkMinimum(class_3222 player, CommerceConfig.Category cat, int price, int lot) {
        // Uses long so a large floor price times a large lot cannot overflow. For example, a floor
        // of 5 with a lot of 16 gives a minimum of 80, so a price of 79 is refused.
        long min = (long) cat.minUnitPrice() * lot;
        if (price < min) {
            Msg.send(player, Msg.error("Prix trop bas pour « " + cat.name() + " » : minimum "
                    + min + " ☾ pour " + lot + " objet(s)."));
            return false;
        }
        return true;
    }

    // --- interactions blocs / casse ---

    /** Clic droit sur le bloc-boutique : boutique de quelqu'un → achat ; la mienne → coffre. */
    public class_1269 onUseBlock(class_1657 player, class_1937 world,
                                 class_1268 hand, class_3965 hit) {
        // Only the server handles this. Client-side calls and players that are not server players
        // fall through to normal block use.
        if (world.method_8608() || !(player instanceof class_3222 sp)) return class_1269.field_5811;

        // Anti-piège : poser un entonnoir sous un coffre-boutique vole ses objets.
        class_1799 held = player.method_5998(hand);
        if (held.method_31574(class_1802.field_8239)) {
            // The new block would appear next to the clicked face. The shop that matters is the
            // one directly above that spot, since a hopper below a chest could drain it.
            class_2338 placed = hit.method_17777().method_10093(hit.method_17780());
            Shop above = findAt(world, placed.method_10084());
            if (above != null && !above.owner.equals(player.method_5667()) && !isOp(player)) {
                Msg.send(sp, Msg.error("Impossible de poser un entonnoir sous la boutique de "
                        + above.ownerName + "."));
                return class_1269.field_5814;
            }
        }
        // Only the main-hand click opens the shop, so one right-click does not trigger the buy
        // menu twice.
        if (hand != class_1268.field_5808) return class_1269.field_5811;

        Shop s = findAt(world, hit.method_17777());
        if (s == null) return class_1269.field_5811;

        // Owners get the normal open behaviour. Admins get it only while method_5715 holds, so
        // they can still see the buyer view otherwise.
        if (s.owner.equals(player.method_5667()) || (isOp(player) && player.method_5715())) {
            return class_1269.field_5811; // le propriétaire ouvre son coffre normalement
        }
        if (!CommercePerms.can(player, CommercePerms.ACHETER)) {
            Msg.send(sp, Msg.error("Tu n'as pas encore le droit d'acheter dans les boutiques."));
            return class_1269.field_5814;
        }
        showShop(sp, s, world);
        return class_1269.field_5812;
    }

    private void showShop(class_3222 player, Shop s, class_1937 world) {
        class_1263 inv = inventoryAt(world, s.pos);
        // Stock is counted in whole lots using integer division. For example, 37 items with a lot
        // of 16 gives 2 lots.
        int lots = inv == null ? 0 : Stacks.count(inv, s.template) / s.lot;
        Msg.send(player, Msg.prefix().method_10852(Msg.hl("Boutique de " + s.ownerName))
                .method_10852(Msg.gray(" (#" + s.id + ")")));
        Msg.send(player, class_2561.method_43470("  ").method_10852(Msg.item(s.template, s.lot))
                .method_10852(Msg.gray(" pour ")).method_10852(Msg.coins(s.price))
                .method_10852(Msg.gray(" — stock : " + lots + " lot" + (lots > 1 ? "s" : ""))));
        if (lots == 0) {
            Msg.send(player, class_2561.method_43470("  ").method_10852(class_2561.method_43470("Rupture de stock")
                    .method_27692(class_124.field_1061)));
            return;
        }
        class_5250 buttons = class_2561.method_43470("  ");
        for (int n : BUY_BUTTONS) {
            // With 2 lots in stock only ×1 is offered: 4 is larger than 2, so the loop stops
            // there.
            if (n > lots) break;
            // Each button runs the buy command with the shop id and lot count. The tooltip total
            // is computed as a long, so the shown price cannot wrap.
            buttons.method_10852(Msg.button("Acheter ×" + n, "/boutique acheter " + s.id + " " + n,
                    (n * s.lot) + " objets pour " + ((long) n * s.price) + " ☾", class_124.field_1060))
                    .method_10852(class_2561.method_43470(" "));
        }
        buttons.method_10852(Msg.gray("— ton solde : ")).method_10852(Msg.coins(MoonBank.balance(player)));
        Msg.send(player, buttons);
    }

    // --- achat ---

    public void buy(class_3222 buyer, int shopId, int lots) {
        if (!MoonBank.isReady()) {
            Msg.send(buyer, Msg.error("Le commerce est désactivé (Dynasty Salary 3 absent)."));
            return;
        }
        Shop s = store.get(shopId);
        if (s == null) {
            Msg.send(buyer, Msg.error("Cette boutique n'existe plus."));
            return;
        }
        if (s.owner.equals(buyer.method_5667())) {
            Msg.send(buyer, Msg.error("Tu ne peux pas acheter dans ta propre boutique."));
            return;
        }
        class_1937 world = buyer.method_37908();
        double max = CommerceConfig.shopDistance;
        // Compares squared distances to avoid a square root. A limit of 8 blocks allows squared
        // distances up to 64, and any other dimension is refused outright.
        if (!dim(world).equals(s.dimension) || buyer.method_5707(class_243.method_24953(s.pos)) > max * max) {
            Msg.send(buyer, Msg.error("Tu es trop loin de la boutique ("
                    + CommerceConfig.shopDistance + " blocs maximum)."));
            return;
        }
        class_1263 inv = inventoryAt(world, s.pos);
        if (inv == null) {
            // A missing inventory means the block is gone, so the stale shop record is removed
            // here.
            store.remove(s); // le coffre n'existe plus
            Msg.send(buyer, Msg.error("Cette boutique a disparu."));
            return;
        }
        // The product is computed as a long. For example, a price of 1,000,000,000 times 3 lots is
        // 3,000,000,000, which is above Integer.MAX_VALUE (2,147,483,647), so the purchase is
        // refused.
        long totalLong = (long) s.price * lots;
        if (totalLong > Integer.MAX_VALUE) {
            Msg.send(buyer, Msg.error("Achat trop important."));
            return;
        }
        int total = (int) totalLong;
        int items = s.lot * lots;
        // Stock and balance are checked up front to give clear messages, but the withdrawal and
        // the item removal below still return their own results and are checked again.
        if (Stacks.count(inv, s.template) < items) {
            Msg.send(buyer, Msg.error("Stock insuffisant."));
            return;
        }
        if (MoonBank.balance(buyer) < total) {
            Msg.send(buyer, Msg.error("Solde insuffisant : il te faut ").method_10852(Msg.coins(total))
                    .method_10852(Msg.gray(", tu as ")).method_10852(Msg.coins(MoonBank.balance(buyer)))
                    .method_10852(Msg.gray(".")));
            return;
        }
        // Paiement d'abord, livraison ensuite.
        if (!MoonBank.withdraw(buyer, total, "achat boutique #" + s.id + " de " + s.ownerName)) {
            Msg.send(buyer, Msg.error("Paiement impossible."));
            return;
        }
        // If removal fails after the buyer has paid, the full gross amount is deposited back and
        // nothing is delivered.
        if (!Stacks.remove(inv, s.template, items)) {
            // Le stock a changé entre-temps : rembourser.
            MoonBank.deposit(buyer, total, "remboursement");
            Msg.send(buyer, Msg.error("Stock insuffisant, tu as été remboursé."));
            return;
        }
        Stacks.give(buyer, s.template, items);
        // Gets the gross total after the buyer has already been debited, as settle expects. It
        // handles the tax, seller payment, salary count, journal entry and both notifications.
        processor.settle(s.owner, s.ownerName, buyer, s.template, items, total, "boutique");
    }

    // --- évènements coffre ---

    /** Seul le propriétaire (ou un OP) peut casser un coffre-boutique. */
    public boolean beforeBreak(class_1937 world, class_1657 player, class_2338 pos) {
        // Returning true lets the break go ahead. Client-side calls and blocks that are not shops
        // are never blocked.
        if (world.method_8608()) return true;
        Shop s = findAt(world, pos);
        if (s == null) return true;
        if (s.owner.equals(player.method_5667()) || isOp(player)) return true;
        if (player instanceof class_3222 sp) {
            Msg.send(sp, Msg.error("C'est la boutique de " + s.ownerName + " : tu ne peux pas la casser."));
        }
        return false;
    }

    /** Le coffre a été cassé : la boutique s'efface d'elle-même. */
    public void afterBreak(class_1937 world, class_1657 player, class_2338 pos) {
        if (world.method_8608()) return;
        // Uses an exact-position lookup, so only breaking the block the shop is registered on
        // removes the record.
        Shop s = store.at(dim(world), pos);
        if (s == null) return;
        store.remove(s);
        if (player instanceof class_3222 sp) {
            Msg.send(sp, Msg.info("Boutique #" + s.id + " supprimée (coffre cassé)."));
        }
    }

    // --- liste ---

    public void list(class_3222 player) {
        List<Shop> mine = store.ownedBy(player.method_5667());
        if (mine.isEmpty()) {
            Msg.send(player, Msg.info("Tu n'as aucune boutique. Tiens un objet, regarde un coffre : "
                    + "/boutique creer <prix> [lot]"));
            return;
        }
        Msg.send(player, Msg.prefix().method_10852(Msg.hl("Tes boutiques (" + mine.size() + ")")));
        for (Shop s : mine) {
            // The world is looked up per shop, so shops in other dimensions still show stock. The
            // stock shows "?" when no server, world or inventory is found.
            class_1937 world = player.method_5682() != null ? findWorld(player, s) : null;
            class_1263 inv = world != null ? inventoryAt(world, s.pos) : null;
            String stock = inv == null ? "?" : String.valueOf(Stacks.count(inv, s.template) / s.lot);
            Msg.send(player, class_2561.method_43470(" #" + s.id + " ").method_27692(class_124.field_1062)
                    .method_10852(Msg.item(s.template, s.lot)).method_10852(Msg.gray(" pour "))
                    .method_10852(Msg.coins(s.price)).method_10852(Msg.gray(" — stock " + stock + " — " + s.where())));
        }
    }

    private static class_1937 findWorld(class_3222 player, Shop s) {
        // Walks the server's worlds and returns the first whose dimension key matches the one
        // stored on the shop.
        for (class_1937 w : player.method_5682().method_3738()) {
            if (dim(w).equals(s.dimension)) return w;
        }
        return null;
    }

    private static void notOwner(class_3222 p) {
        Msg.send(p, Msg.error("Ce n'est pas ta boutique."));
    }
}
