package com.norralor.commerce;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;

/** Une boutique : un coffre lié à un propriétaire, un objet modèle et un prix. */
public class Shop {
    public final int id;
    public final UUID owner;
    public final String ownerName;
    public final String dimension;
    public final class_2338 pos;
    /**
     * Later changes to the stored stack would change what the shop matches and sells.
     */
    public class_1799 template;  // copie de référence
    /**
     * Must be positive: stock and lot counts are divided by this value.
     */
    public int lot;              // objets par unité
    public int price;            // MoonCoins par unité
    public final long createdAt;

    public Shop(int id, UUID owner, String ownerName, String dimension, class_2338 pos,
                class_1799 template, int lot, int price, long createdAt) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.dimension = dimension;
        this.pos = pos;
        this.template = template;
        this.lot = lot;
        this.price = price;
        this.createdAt = createdAt;
    }

    public boolean isAt(String dim, class_2338 p) {
        // Matches only the exact block the shop was registered on; ShopService.findAt also handles
        // the other half of a double chest.
        return dimension.equals(dim) && pos.equals(p);
    }

    public String where() {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }
}
