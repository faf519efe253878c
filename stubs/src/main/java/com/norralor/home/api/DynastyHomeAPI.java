// Stand-in for Dynasty Home's api (DynastyHomeAPI): players' mailboxes, and towns as circles on the map. Its mod start
// empties both.
package com.norralor.home.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class DynastyHomeAPI implements ModInitializer {
    public record Lettre(String titre, List<String> lignes, String expediteur) {
    }

    public record Ville(String nom, int x, int z, int rayon) {
    }

    private static final Map<UUID, List<Lettre>> BOITES = new HashMap<>();
    private static final List<Ville> VILLES = new ArrayList<>();

    @Override
    public void onInitialize() {
        BOITES.clear();
        VILLES.clear();
    }

    public static boolean envoyerLettre(UUID destinataire, String titre, List<String> lignes, String expediteur) {
        BOITES.computeIfAbsent(destinataire, k -> new ArrayList<>()).add(new Lettre(titre, List.copyOf(lignes), expediteur));
        return true;
    }

    public static List<Lettre> lettres(UUID joueur) {
        return BOITES.getOrDefault(joueur, List.of());
    }

    public static void fonderVille(String nom, int x, int z, int rayon) {
        VILLES.add(new Ville(nom, x, z, rayon));
    }

    /** The town that holds this position, else null. */
    public static String villeA(class_1937 world, class_2338 pos) {
        for (Ville v : VILLES) {
            long dx = pos.method_10263() - v.x();
            long dz = pos.method_10260() - v.z();
            if (dx * dx + dz * dz <= (long) v.rayon() * v.rayon()) return v.nom();
        }
        return null;
    }
}
