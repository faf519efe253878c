package com.norralor.commerce.marchand;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_3222;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Tarifs : la logique de rachat et d'achat du marchand.
 *
 * Rachat (joueur -> marchand) : valeur de l'objet x taux de rachat, majorée du meilleur bonus
 * de vente du métier du joueur qui concerne l'objet (objet ou catégorie).
 * Achat (marchand -> joueur) : valeur x marge de vente, diminuée de la meilleure réduction du
 * métier, jamais sous un plancher anti-boucle (revente + prime, plus une marge).
 * Les bonus "seulement en ville" ne s'appliquent qu'en ville. On prend le MEILLEUR bonus
 * (max, pas le cumul).
 */
public final class Tarifs {

    /** Contexte du joueur face au marchand. */
    public record Contexte(UUID joueur, String metier, boolean enVille) {}

    private Tarifs() {}

    public static Contexte contexte(class_3222 joueur, boolean enVille) {
        return new Contexte(joueur.method_5667(), Ponts.metier(joueur.method_5667()), enVille);
    }

    /**
     * Valeur d'un objet, ou -1 s'il n'a pas de valeur ou s'il contient quelque chose.
     * Ajoute {@link MarchandConfig#valeurParNiveau} par niveau d'enchantement, puis réduit
     * selon la durabilité restante.
     */
    public static double valeur(class_1799 stack) {
        if (stack == null || stack.method_7960()) return -1;
        double v = Evaluateur.valeur(stack.method_7909());
        if (v < 0) return -1;
        // Conteneur non vide : pas de rachat.
        var contenu = stack.method_57824(class_9334.field_49622);
        if (contenu != null && contenu.method_57489().anyMatch(s -> !s.method_7960())) return -1;
        // Sac non vide : pas de rachat.
        var faisceau = stack.method_57824(class_9334.field_49650);
        if (faisceau != null && !faisceau.method_57429()) return -1;
        // Enchantements et enchantements stockés (livres) comptent tous les deux.
        int niveaux = niveaux(stack.method_57824(class_9334.field_49633))
                + niveaux(stack.method_57824(class_9334.field_49643));
        // Levels from both components are summed. Example: levels 3 and 2 add 5 times
        // valeurParNiveau, before wear is applied.
        v += niveaux * MarchandConfig.get().valeurParNiveau;
        // Abîmé -> proportionnel à la durabilité restante : évite qu'un outil/arme presque
        // cassé se revende au tarif de neuf.
        if (stack.method_7963() && stack.method_7936() > 0) {
            // Wear scales the enchantment bonus too. Example: max durability 250 and damage 200
            // keep 20% of the value. Math.max stops the factor going negative if damage exceeds
            // the maximum.
            v *= Math.max(0, 1.0 - (double) stack.method_7919() / stack.method_7936());
        }
        return v;
    }

    private static int niveaux(class_9304 enchantements) {
        if (enchantements == null || enchantements.method_57543()) return 0;
        int n = 0;
        for (var e : enchantements.method_57539()) n += e.getIntValue();
        return n;
    }

    /** L'objet se vend au marchand ? Les invendables sont exclus. */
    public static boolean rachetable(class_1799 stack) {
        // An item on the invendables list is refused even when it has a value.
        return !Motif.anyItem(MarchandConfig.get().invendables, stack) && valeur(stack) >= 0;
    }

    /** Déclencheur de la première prime qui concerne l'objet, ou null. */
    public static String declencheur(class_1799 stack) {
        // The first matching prime wins, so the order of primes in the config matters.
        for (MarchandConfig.Prime p : MarchandConfig.get().primes)
            if (Motif.anyItem(p.objets(), stack)) return p.declencheur();
        return null;
    }

    /** Déclencheur de la première prime animaux qui concerne ce type, ou null. */
    public static String declencheurAnimal(class_1299<?> type) {
        for (var e : MarchandConfig.get().primesAnimaux.entrySet())
            if (Motif.anyEntity(e.getValue(), type)) return e.getKey();
        return null;
    }

    private static List<MarchandConfig.Bonus> bonus(Contexte ctx) {
        // A player without a metier gets no bonus or reduction.
        if (ctx.metier() == null) return List.of();
        return MarchandConfig.get().metiers.getOrDefault(ctx.metier(), List.of());
    }

    private static boolean concerne(MarchandConfig.Bonus b, class_1799 stack) {
        if (Motif.anyItem(b.objets(), stack)) return true;
        if (b.categories().isEmpty()) return false;
        for (String c : Catalogue.categoriesDe(stack.method_7909()))
            if (b.categories().contains(c)) return true;
        return false;
    }

    /** Meilleur bonus de vente du métier pour cet objet (0 si rien s'applique). */
    public static double bonusVente(Contexte ctx, class_1799 stack) {
        double best = 0;
        for (var b : bonus(ctx)) {
            if (b.seulementEnVille() && !ctx.enVille()) continue;
            // Since best starts at 0, a zero or negative bonus never applies. The cheaper
            // comparison runs before the category lookup.
            if (b.venteBonus() > best && concerne(b, stack)) best = b.venteBonus();
        }
        return best;
    }

    /** Meilleure réduction à l'achat du métier pour cet objet (0 si rien s'applique). */
    public static double reductionAchat(Contexte ctx, class_1799 stack) {
        double best = 0;
        for (var b : bonus(ctx)) {
            if (b.seulementEnVille() && !ctx.enVille()) continue;
            if (b.achatReduction() > best && concerne(b, stack)) best = b.achatReduction();
        }
        return best;
    }

    // --- rachat : joueur -> marchand ---

    /** Rachat UNITAIRE de cet objet (bonus de métier compris), ou -1. */
    public static double rachatUnitaire(Contexte ctx, class_1799 stack) {
        double v = valeur(stack);
        if (v < 0) return -1;
        // Example: value 10, tauxRachat 0.5 and a 0.2 bonus give 6 per unit.
        return v * MarchandConfig.get().tauxRachat * (1.0 + bonusVente(ctx, stack));
    }

    /** Rachat du stack entier, arrondi vers le bas, ou -1 si l'objet n'est pas rachetable. */
    public static long rachatTotal(Contexte ctx, class_1799 stack) {
        if (!rachetable(stack)) return -1;
        // The total is floored once, not per unit. Example: 0.3 per unit times 64 gives 19.
        return (long) Math.floor(rachatUnitaire(ctx, stack) * stack.method_7947());
    }

    // --- achat : marchand -> joueur ---

    /** Prix UNITAIRE d'achat (remise métier, avec plancher anti-boucle). */
    public static double achatUnitaire(Contexte ctx, Catalogue.Article a) {
        MarchandConfig cfg = MarchandConfig.get();
        // Œuf : prix du catalogue, relevé au besoin jusqu'au prix de l'animal plus sa prime,
        // marge anti-boucle comprise.
        if (a.estOeuf()) {
            double prix = a.valeur();
            if (a.stack().method_7909() instanceof class_1826 egg) {
                class_1299<?> type = egg.method_8015(a.stack());
                double animal = prixAnimal(ctx, type, false);
                if (animal > 0) {
                    double prime = Ponts.primeParObjet(ctx.joueur(), declencheurAnimal(type));
                    // The adult price is used, so an egg never costs less than the animal plus its
                    // prime, with the margin on top. Eggs skip margeVente and the metier
                    // reduction.
                    prix = Math.max(prix, (animal + prime) * (1.0 + cfg.margeAntiBoucle));
                }
            }
            return prix;
        }
        double prix = a.valeur() * cfg.margeVente * (1.0 - reductionAchat(ctx, a.stack()));
        // Plancher ANTI-BOUCLE : jamais moins que ce que l'objet rapporte en rachat (prime
        // comprise), plus une marge, pour qu'acheter puis revendre ne rapporte rien.
        double revente = a.valeur() * cfg.tauxRachat * (1.0 + bonusVente(ctx, a.stack()));
        double prime = Ponts.primeParObjet(ctx.joueur(), declencheur(a.stack()));
        // Example: revente 6, prime 2 and margeAntiBoucle 0.1 give a floor of 8.8.
        double plancher = (revente + prime) * (1.0 + cfg.margeAntiBoucle);
        return Math.max(prix, plancher);
    }

    /** Prix TOTAL d'achat pour N objets. */
    public static long achatTotal(Contexte ctx, Catalogue.Article a, int quantite) {
        // Rounding up with a minimum of 1 means a purchase never costs nothing, even at a unit
        // price of 0.
        return Math.max(1, (long) Math.ceil(achatUnitaire(ctx, a) * quantite));
    }

    /**
     * Vrai si le plancher anti-boucle relève le prix d'achat au-dessus du prix brut
     * (marge de vente moins la réduction du métier). Jamais pour un œuf.
     */
    public static boolean releve(Contexte ctx, Catalogue.Article a) {
        if (a.estOeuf()) return false;
        double brut = a.valeur() * MarchandConfig.get().margeVente * (1.0 - reductionAchat(ctx, a.stack()));
        // The tolerance keeps floating-point noise from reporting a raise when the floor equals
        // the raw price.
        return achatUnitaire(ctx, a) > brut + 1e-9;
    }

    // --- animaux vivants : adultes = tarif animal, bébés = ratio, les deux
    //     modulés par le bonus de vente du métier ---

    /** Prix d'un animal vivant, ou 0 si le marchand ne traite pas cette espèce. */
    public static double prixAnimal(Contexte ctx, class_1299<?> type, boolean bebe) {
        MarchandConfig cfg = MarchandConfig.get();
        double base = 0;
        // The first matching entry sets the base, so the order of animaux in the config matters.
        for (var v : cfg.animaux) if (v.motif().test(type)) {
            base = v.valeur();
            break;
        }
        // 0 means the species is not traded. achatUnitaire relies on this through its animal > 0
        // check.
        if (base <= 0) return 0;
        if (bebe) base *= cfg.bebeRatio;
        double bonus = 0;
        for (var b : bonus(ctx)) {
            if (b.seulementEnVille() && !ctx.enVille()) continue;
            // Only the bonus's animaux patterns count here, not its objets or categories.
            if (Motif.anyEntity(b.animaux(), type)) bonus = Math.max(bonus, b.venteBonus());
        }
        return base * (1.0 + bonus);
    }

    /** Prix d'un animal vivant précis. */
    public static double prixAnimal(Contexte ctx, class_1308 mob) {
        return prixAnimal(ctx, mob.method_5864(), mob.method_6109());
    }
}
