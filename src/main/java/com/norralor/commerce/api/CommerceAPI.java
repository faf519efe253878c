package com.norralor.commerce.api;

import com.norralor.commerce.ShopService;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * API publique de DynastyCommerce pour les autres mods :
 * consultation des boutiques.
 */
public final class CommerceAPI {

    private static ShopService shops;

    private CommerceAPI() {}

    /** Enregistre le service de boutiques utilisé par l'API. */
    public static void init(ShopService service) {
        shops = service;
    }

    /** true si une boutique DynastyCommerce occupe cette position. */
    public static boolean estBoutique(class_1937 world, class_2338 pos) {
        return shops != null && shops.findAt(world, pos) != null;
    }
}
