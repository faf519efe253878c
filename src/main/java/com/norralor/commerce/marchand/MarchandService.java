/*
 * Runs the merchant villagers on the server side. A right-click on a tagged villager checks the
 * preset, the bank bridge, the use permission and the player's job, then stores a Session for that
 * player under their UUID. It then either offers to buy the animals on their leash or opens the
 * shop menu. Later calls (devis, vendre, acheter, vendreAnimaux) take that Session, which
 * session() checks again against world and distance. They price goods through Tarifs and Quotas,
 * move SolarCoins through Ponts, pay job bonuses through SalaryBridge and write Journal entries.
 * Static helpers build, place, retag, find and format the merchants and their amounts.
 */
package com.norralor.commerce.marchand;

import com.norralor.commerce.Journal;
import com.norralor.commerce.Msg;
import com.norralor.commerce.SalaryBridge;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1492;
import net.minecraft.class_1496;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_3854;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class MarchandService {

    /**
     * Entity tag that marks a merchant; estMarchand also requires the entity to be a class_1646,
     * so the tag alone on another entity type is not enough.
     */
    public static final String TAG = "dynasty_marchand";
    /**
     * Prefix of the second tag, which carries the preset id: a tag "dynasty_marchand:ville" makes
     * preset() return "ville".
     */
    public static final String TAG_PRESET = "dynasty_marchand:";

    /**
     * Checked with a boolean default of true, so players may trade unless a permission provider
     * denies it; PERM_ADMIN falls back to op level 2 instead.
     */
    public static final String PERM_UTILISER = "dynasty.marchand.utiliser";
    public static final String PERM_ADMIN = "dynasty.marchand.admin";

    /** UUID du marchand comme contrepartie dans le journal. */
    static final UUID MARCHAND_UUID = new UUID(0L, 0L);

    /**
     * Last service built; get() returns null before any construction, and a new construction
     * replaces the earlier one.
     */
    private static MarchandService instance;

    /** Une ouverture de boutique, liée au monde et à la position du marchand. */
    public record Session(String preset, class_5321<class_1937> monde, class_243 pos, boolean enVille) {}

    public Journal journal() { return journal; }

    private final Journal journal;
    /**
     * Open shop per player UUID; ouvrir overwrites it, and session() and oublier drop it.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Pending animal sale per player UUID; it is used up by vendreAnimaux and dropped by
     * ouvrirBoutiqueApresAnimaux and oublier.
     */
    private final Map<UUID, OffreAnimaux> offres = new HashMap<>();

    /** Vente d'animaux proposée : la liste et l'échéance (le prix est recalculé au moment d'encaisser). */
    private record OffreAnimaux(List<UUID> animaux, long expire) {}

    public MarchandService(Journal journal) {
        this.journal = journal;
        instance = this;
    }

    public static MarchandService get() { return instance; }

    /**
     * Entities of any other type return false even when they carry TAG.
     */
    public static boolean estMarchand(class_1297 e) {
        return e instanceof class_1646 && e.method_5752().contains(TAG);
    }

    /** Preset d'un marchand ; le premier de la config s'il n'en a pas. */
    public static String preset(class_1297 e) {
        // Returns the first tag with the preset prefix; if there are several, the iteration order
        // of the tag collection decides which one wins.
        for (String t : e.method_5752()) {
            if (t.startsWith(TAG_PRESET)) return t.substring(TAG_PRESET.length());
        }
        // With no preset tag, the first key of the configured presets map is used, or "ville" when
        // that map is empty.
        return MarchandConfig.get().presets.keySet().stream().findFirst().orElse("ville");
    }

    /** Clic droit sur un marchand. */
    public class_1269 onUseEntity(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity) {
        // Any entity that is not a merchant gets field_5811; every later path returns field_5812.
        if (!estMarchand(entity)) return class_1269.field_5811;
        // When method_8608() is true, nothing is opened, but the result is still field_5812.
        if (world.method_8608()) return class_1269.field_5812;
        // Only field_5808 and a class_3222 player open the shop; any other hand only gets the
        // field_5812 result.
        if (hand == class_1268.field_5808 && player instanceof class_3222 sp) {
            // The merchant's current position becomes the Session anchor that session() measures
            // distance from.
            ouvrir(sp, preset(entity), entity.method_19538(), world);
        }
        return class_1269.field_5812;
    }

    /**
     * The checks run in order and the first failure sends one error and returns: preset present,
     * bank bridge available, use permission, job allowed. A Session is stored only after all four
     * pass, and it replaces the earlier one.
     */
    public void ouvrir(class_3222 p, String presetId, class_243 pos, class_1937 world) {
        MarchandConfig.Preset preset = MarchandConfig.get().presets.get(presetId);
        if (preset == null) {
            Msg.send(p, Msg.error("Ce marchand n'a pas de réglages (« " + presetId + " » absent de marchand.json)."));
            return;
        }
        if (!Ponts.solaireOk()) {
            Msg.send(p, Msg.error("Le marchand est fermé : la banque SolarCoin (Dynasty Salary 4.0.0) est introuvable."));
            return;
        }
        if (!Permissions.check(p, PERM_UTILISER, true)) {
            Msg.send(p, Msg.error("Tu n'as pas le droit de commercer avec les marchands."));
            return;
        }
        if (!metierAutorise(p, preset)) {
            // The wording depends on "*": with it, the player only lacks a job; without it, the
            // allowed jobs are listed.
            Msg.send(p, Msg.error(preset.nom() + " ne traite qu'avec les artisans"
                    + (preset.metiersAutorises().contains("*") ? " qui ont un métier."
                    : " de ces métiers : " + String.join(", ", preset.metiersAutorises()) + ".")));
            return;
        }

        // enVille is computed once, from the town lookup at the merchant's block, and every
        // pricing call for this session reuses it.
        Session s = new Session(presetId, world.method_27983(), pos,
                Ponts.ville(world, class_2338.method_49638(pos)) != null);
        sessions.put(p.method_5667(), s);

        // Des animaux en laisse : proposer d'abord de les vendre.
        List<class_1308> animaux = animauxEnLaisse(p);
        // Leashed animals take priority: the shop menu is not opened until the player picks a
        // button in the animal offer.
        if (!animaux.isEmpty()) {
            proposerAnimaux(p, s, animaux);
            return;
        }
        MarchandGui.menu(p, s);
    }

    /** Le métier du joueur est-il autorisé chez ce vendeur ? ("*" = tout métier ; sans métier = refusé). */
    private static boolean metierAutorise(class_3222 p, MarchandConfig.Preset preset) {
        // An empty list lets everyone in, with or without a job, and admins skip the list.
        // Otherwise a player without a job is refused even when the list holds "*". Example: list
        // ["x"] with job "y" gives false, and list ["*"] with job "y" gives true.
        List<String> autorises = preset.metiersAutorises();
        if (autorises.isEmpty() || Permissions.check(p, PERM_ADMIN, 2)) return true;
        String m = Ponts.metier(p.method_5667());
        if (m == null) return false;
        return autorises.contains("*") || autorises.contains(m);
    }

    /**
     * La session valable du joueur : null s'il n'en a pas, et null
     * s'il a changé de monde ou s'est trop éloigné du marchand.
     */
    public Session session(class_3222 p) {
        Session s = sessions.get(p.method_5667());
        if (s == null) return null;
        // Allowed radius is distanceMarchand plus 3, compared squared to avoid a square root. With
        // distanceMarchand 5 the limit is 8, so a squared distance of 64 passes and 64.1 fails.
        double max = MarchandConfig.get().distanceMarchand + 3;
        // A null caused by a world change or by distance has already sent an error and removed the
        // session; a null for a player with no session sends nothing.
        if (!p.method_37908().method_27983().equals(s.monde())
                || p.method_19538().method_1025(s.pos()) > max * max) {
            sessions.remove(p.method_5667());
            Msg.send(p, Msg.error("Tu es trop loin du marchand."));
            return null;
        }
        return s;
    }

    /**
     * Clears only this service's two maps; quota state in Quotas is not touched.
     */
    public void oublier(UUID joueur) { sessions.remove(joueur); offres.remove(joueur); }

    /** Une pile évaluée : prix plein, rachat après quotas et prix payé (-1 si non rachetable). */
    private record Ligne(class_1799 pile, String id, double plein, Quotas.Rachat rachat, long prix) {}

    /**
     * total sums the paid prices, refuses counts refused items (stack sizes, not stacks), and
     * reduit tells whether any accepted stack was lowered by quotas.
     */
    public record Devis(long total, int refuses, boolean reduit) {}

    /**
     * Évalue les piles contre le marchand ouvert par {@code p}. Les piles d'un
     * même objet se cumulent dans le lot pour le calcul des quotas.
     */
    private List<Ligne> evaluer(class_3222 p, Session s, List<class_1799> piles) {
        // The pricing context is built once per call and shared by every stack of the batch.
        Tarifs.Contexte ctx = Tarifs.contexte(p, s.enVille());
        // Full value already accepted in this batch, per item id. It is passed to Quotas.calculer
        // so a later stack of the same item is priced as if the earlier stacks were already sold.
        Map<String, Double> lot = new HashMap<>();
        List<Ligne> out = new ArrayList<>();
        for (class_1799 st : piles) {
            // Empty stacks produce no Ligne at all, so they are neither counted as refused nor
            // sold.
            if (st.method_7960()) continue;
            String id = class_7923.field_41178.method_10221(st.method_7909()).toString();
            // Items that cannot be bought back get price -1 and a null rachat, so callers must
            // test the price before reading rachat().
            if (!Tarifs.rachetable(st)) { out.add(new Ligne(st, id, -1, null, -1)); continue; }

            // Full value is unit price times count: a unit price of 2.5 on 16 items gives 40.0.
            double plein = Tarifs.rachatUnitaire(ctx, st) * st.method_7947();
            Quotas.Rachat r = Quotas.calculer(p.method_5667(), id, plein, lot.getOrDefault(id, 0.0));
            // Flooring can yield 0: a paid amount of 0.9 becomes 0, which vendre reports as "too
            // few".
            long prix = (long) Math.floor(r.paye());
            // Only stacks that pay at least 1 add to the lot, so a refused stack does not lower
            // the price of later stacks.
            if (prix > 0) lot.merge(id, plein, Double::sum);
            out.add(new Ligne(st, id, plein, r, prix));
        }
        return out;
    }

    /**
     * Quote only. It runs the same evaluation as vendre but records no quota, credit or journal
     * line itself.
     */
    public Devis devis(class_3222 p, Session s, List<class_1799> piles) {
        long total = 0;
        int refuses = 0;
        boolean reduit = false;
        for (Ligne l : evaluer(p, s, piles)) {
            // Prices of -1 and 0 both count as refused; rachat() is read only on accepted lines,
            // whose rachat is never null.
            if (l.prix() <= 0) { refuses += l.pile().method_7947(); continue; }
            total += l.prix();
            reduit |= l.rachat().reduit();
        }
        return new Devis(total, refuses, reduit);
    }

    /**
     * Encaisse le lot : crédit SolarCoin au vendeur, la part « métier » vers
     * le salaire, une ligne de journal par objet (imputée au marchand).
     * Renvoie les objets refusés.
     */
    public List<class_1799> vendre(class_3222 p, Session s, List<class_1799> piles) {
        // Collects every stack that is not sold, so the caller can give it back.
        List<class_1799> refus = new ArrayList<>();
        MarchandConfig.Preset preset = MarchandConfig.get().presets.get(s.preset());
        // A missing preset or a preset that buys nothing refuses the whole input, including empty
        // stacks.
        if (preset == null || !preset.rachete()) {
            refus.addAll(piles);
            Msg.send(p, Msg.error("Ce marchand ne rachète rien."));
            return refus;
        }

        long total = 0;
        int objets = 0;
        boolean reduit = false;
        Map<String, Integer> primes = new LinkedHashMap<>();
        // Insertion order is kept, so journal lines follow the order in which items were first
        // sold.
        Map<String, long[]> parObjet = new LinkedHashMap<>(); // id → [quantité, SolarCoins]
        List<String> refuses = new ArrayList<>();
        List<String> fournis = new ArrayList<>();

        for (Ligne l : evaluer(p, s, piles)) {
            class_1799 st = l.pile();
            // Refused names are deduplicated by display name, and only a zero price adds the hint
            // to bring more.
            if (l.prix() <= 0) {
                refus.add(st);
                String n = st.method_7964().getString() + (l.prix() == 0 ? " (trop peu, ajoute-en plus)" : "");
                if (!refuses.contains(n)) refuses.add(n);
                continue;
            }
            // evaluer has already priced the whole batch before this loop runs, so the quota
            // records written here do not change prices within the same call.
            Quotas.enregistrerRachat(p.method_5667(), l.id(), l.plein(), l.prix());
            total += l.prix();
            objets += st.method_7947();

            long[] acc = parObjet.computeIfAbsent(l.id(), k -> new long[2]);
            acc[0] += st.method_7947();
            acc[1] += l.prix();

            if (l.rachat().reduit()) {
                reduit = true;
                String n = st.method_7964().getString();
                if (!fournis.contains(n)) fournis.add(n);
            }
            String trig = Tarifs.declencheur(st);
            // The bonus count is count times partPrimable, rounded half up: 10 items with a share
            // of 0.35 give round(3.5) = 4.
            int primables = (int) Math.round(st.method_7947() * l.rachat().partPrimable());
            // Only items that have a salary trigger and at least one bonus item are added.
            if (trig != null && primables > 0) primes.merge(trig, primables, Integer::sum);
        }

        // If nothing was accepted, there is no credit, bonus or journal line, and an error is sent
        // only when something was refused.
        if (objets == 0) {
            if (!refuses.isEmpty()) {
                Msg.send(p, Msg.error("Le marchand ne prend pas : " + String.join(", ", refuses) + "."));
            }
            return refus;
        }

        if (total > 0) {
            Ponts.crediter(p.method_5667(), total, "vente au marchand (" + objets + " objets)");
        }
        // La part « métier » est primée via le salaire.
        primes.forEach((trig, n) -> SalaryBridge.record(p, trig, n));

        // One Ponts.pass and one journal line per item id, with summed quantity and coins; the
        // coin total is capped at Integer.MAX_VALUE for the int field.
        parObjet.forEach((id, acc) -> {
            Ponts.pass(p, id, (int) acc[0]);
            journal.add(new Journal.Entry(System.currentTimeMillis(), "marchand-rachat",
                    p.method_5667(), p.method_5477().getString(),
                    MARCHAND_UUID, "Marchand " + s.preset(),
                    id, (int) acc[0], (int) Math.min(Integer.MAX_VALUE, acc[1]), "SC"));
        });

        Msg.send(p, Msg.ok("Vendu " + objets + " objet" + (objets > 1 ? "s" : "") + " pour ")
                .method_10852(solaire(total)).method_10852(Msg.gray(". Solde : "))
                .method_10852(solaire(Ponts.solde(p.method_5667()))));
        // The reduced-price notice names every item, deduplicated by display name, whose price was
        // lowered by quotas.
        if (reduit) {
            Msg.send(p, Msg.info("Le marchand a déjà beaucoup de " + String.join(", ", fournis)
                    + " aujourd'hui : prix réduit. Plein tarif demain !"));
        }
        if (!refuses.isEmpty()) {
            Msg.send(p, Msg.info("Refusé : " + String.join(", ", refuses)
                    + " — laissé dans le dépôt, il te sera rendu."));
        }
        return refus;
    }

    // ── achat ────────────────────────────────────────────────────────────────

    /**
     * Achète une ligne du catalogue : SolarCoins débités du joueur, objets
     * livrés dans l'inventaire (ou au sol), journal, puis message de confirmation.
     */
    public boolean acheter(class_3222 p, Session s, Catalogue.Article a, int quantite) {
        // Zero or negative quantities return false without any message.
        if (quantite <= 0) return false;
        Tarifs.Contexte ctx = Tarifs.contexte(p, s.enVille());
        // Eggs need the player's job to match exactly; a null job in the context is refused too,
        // because equals(null) is false.
        if (a.estOeuf() && !a.metierOeuf().equals(ctx.metier())) {
            Msg.send(p, Msg.error("Cet œuf est réservé à un autre métier."));
            return false;
        }
        // The debit comes before delivery, so a failed debit delivers nothing and records nothing.
        long prix = Tarifs.achatTotal(ctx, a, quantite);
        if (!Ponts.debiter(p.method_5667(), prix, "achat au marchand : " + quantite + " × " + a.id())) {
            Msg.send(p, Msg.error("Il te faut " + Ponts.format(prix)
                    + " (tu as " + Ponts.format(Ponts.solde(p.method_5667())) + ")."
                    + " Change des MoonCoins avec /banque moneytrade mc <montant>."));
            return false;
        }

        // Delivery is split into stacks of the item's maximum size, at least 1: 100 items with a
        // maximum of 64 are given as 64 and then 36.
        int max = Math.max(1, a.stack().method_7914());
        for (int reste = quantite; reste > 0;) {
            int n = Math.min(max, reste);
            p.method_31548().method_7398(a.stack().method_46651(n));
            reste -= n;
        }
        // The purchase amount is recorded in Quotas without the player's id.
        Quotas.enregistrerAchat(prix);
        // The merchant is the giver and the player the receiver, the reverse of the buy-back
        // entries.
        journal.add(new Journal.Entry(System.currentTimeMillis(), "marchand-vente",
                MARCHAND_UUID, "Marchand " + s.preset(),
                p.method_5667(), p.method_5477().getString(),
                a.id(), quantite, (int) Math.min(Integer.MAX_VALUE, prix), "SC"));
        Msg.send(p, Msg.ok("Acheté ").method_10852(Msg.item(a.stack(), quantite))
                .method_10852(Msg.gray(" pour ")).method_10852(solaire(prix))
                .method_10852(Msg.gray(". Solde : ")).method_10852(solaire(Ponts.solde(p.method_5667()))));
        return true;
    }

    // ── animaux ──────────────────────────────────────────────────────────────

    /** Les animaux tenus en laisse par le joueur, autour de lui. */
    public List<class_1308> animauxEnLaisse(class_3222 p) {
        // The search box is the player's bounding box grown by distanceLaisse; the filter keeps
        // only animals held by this player that pass method_5805().
        int d = MarchandConfig.get().distanceLaisse;
        class_238 box = p.method_5829().method_1014(d);
        return p.method_37908().method_8390(class_1308.class, box,
                m -> m.method_60953() && m.method_60952() == p && m.method_5805());
    }

    /** Pourquoi le marchand n'achète pas cet animal ? (null = il achète) */
    private static String refusAnimal(class_3222 p, class_1308 m, Tarifs.Contexte ctx) {
        // The checks run in order and the first reason found is returned. Animals without an owner
        // pass both ownership checks.
        if (Tarifs.prixAnimal(ctx, m) <= 0) return "le marchand n'en veut pas";
        if (m instanceof class_1496 h) {
            if (h.method_6139() != null && !h.method_6139().equals(p.method_5667())) return "il appartient à un autre joueur";
            if (h.method_6725()) return "retire d'abord la selle";
            if (!h.method_56676().method_7960()) return "retire d'abord l'armure";
            if (h instanceof class_1492 dk && dk.method_6703()) return "retire d'abord le coffre";
        }
        if (m instanceof class_1321 t && t.method_6139() != null && !t.method_6139().equals(p.method_5667())) {
            return "il appartient à un autre joueur";
        }
        return null;
    }

    /**
     * Shows each animal with its price or the reason it is refused. Only accepted animals go into
     * the offer, and the total is the sum of their floored prices.
     */
    private void proposerAnimaux(class_3222 p, Session s, List<class_1308> animaux) {
        Tarifs.Contexte ctx = Tarifs.contexte(p, s.enVille());
        List<UUID> ok = new ArrayList<>();
        long total = 0;

        Msg.send(p, Msg.info("Le marchand regarde tes animaux :"));
        for (class_1308 m : animaux) {
            String refus = refusAnimal(p, m, ctx);
            class_5250 ligne = class_2561.method_43470("  • ").method_27692(class_124.field_1063)
                    .method_10852(m.method_5476().method_27661().method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43470(m.method_6109() ? " (petit)" : "").method_27692(class_124.field_1080));
            if (refus != null) {
                ligne.method_10852(class_2561.method_43470(" — " + refus).method_27692(class_124.field_1061));
            } else {
                // Each animal is priced here with an empty lot, independently of the other animals
                // listed, under the quota key "entite:" plus the entity type id.
                double plein = Tarifs.prixAnimal(ctx, m);
                // Avec rendementsAnimaux, les quotas dégressifs s'appliquent aussi aux animaux.
                long prix = (long) Math.floor(MarchandConfig.get().rendementsAnimaux
                        ? Quotas.calculer(p.method_5667(),
                                "entite:" + class_7923.field_41177.method_10221(m.method_5864()), plein, 0).paye()
                        : plein);
                total += prix;
                ok.add(m.method_5667());
                ligne.method_10852(class_2561.method_43470(" — ").method_27692(class_124.field_1063)).method_10852(solaire(prix));
            }
            p.method_7353(ligne, false);
        }

        class_5250 boutons = class_2561.method_43470("  ");
        if (!ok.isEmpty()) {
            // Stored only when at least one animal is accepted; it expires 60 000 ms from now and
            // replaces any earlier offer.
            offres.put(p.method_5667(), new OffreAnimaux(ok, System.currentTimeMillis() + 60_000));
            boutons.method_10852(Msg.button("Vendre pour " + Ponts.format(total), "/marchand animaux vendre",
                            "Valable 60 secondes", class_124.field_1060))
                    .method_10852(class_2561.method_43470("  "));
        }
        // The shop button is always shown, so the player can keep the animals.
        boutons.method_10852(Msg.button("Ouvrir la boutique", "/marchand animaux boutique",
                "Garder tes animaux", class_124.field_1075));
        Msg.send(p, boutons);
    }

    /** Confirme la vente des animaux proposés (re-vérifiés au moment d'encaisser). */
    public void vendreAnimaux(class_3222 p) {
        // The offer is removed before any check, so it works once only, even when it has expired
        // or the session has become invalid.
        OffreAnimaux o = offres.remove(p.method_5667());
        Session s = session(p);
        // The expiry test is strict: the offer still holds at exactly its deadline.
        if (o == null || o.expire() < System.currentTimeMillis() || s == null) {
            Msg.send(p, Msg.error("Aucune vente d'animaux en attente : refais un clic droit sur le marchand."));
            return;
        }
        Tarifs.Contexte ctx = Tarifs.contexte(p, s.enVille());
        long total = 0;
        int vendus = 0;
        Map<String, Integer> primes = new LinkedHashMap<>();
        // Leashed animals are searched again: only those still leashed, listed in the offer and
        // still acceptable are sold, and the rest are skipped silently.
        for (class_1308 m : animauxEnLaisse(p)) {
            if (!o.animaux().contains(m.method_5667()) || refusAnimal(p, m, ctx) != null) continue;
            class_1299<?> type = m.method_5864();
            String id = class_7923.field_41177.method_10221(type).toString();
            double plein = Tarifs.prixAnimal(ctx, m);
            // Sans rendementsAnimaux, l'animal est payé plein tarif, hors quota.
            Quotas.Rachat r = MarchandConfig.get().rendementsAnimaux
                    ? Quotas.calculer(p.method_5667(), "entite:" + id, plein, 0)
                    : new Quotas.Rachat(plein, plein, 1, 1);
            long prix = (long) Math.floor(r.paye());
            // Without rendementsAnimaux the sale is recorded under "-" with a full value of 0, so
            // only the paid amount is counted.
            if (MarchandConfig.get().rendementsAnimaux)
                Quotas.enregistrerRachat(p.method_5667(), "entite:" + id, plein, prix);
            else Quotas.enregistrerRachat(p.method_5667(), "-", 0, prix);
            // The display name is read before the two calls on the entity, because the journal
            // line needs it afterwards.
            String nom = m.method_5476().getString();
            m.method_5932(true, false);
            m.method_31472();
            total += prix;
            vendus++;
            String trig = Tarifs.declencheurAnimal(type);
            // A bonus is counted per animal only when at least half of its value is eligible.
            if (trig != null && r.partPrimable() >= 0.5) primes.merge(trig, 1, Integer::sum);
            Ponts.pass(p, id, 1);
            journal.add(new Journal.Entry(System.currentTimeMillis(), "marchand-animal",
                    p.method_5667(), p.method_5477().getString(),
                    MARCHAND_UUID, "Marchand " + s.preset(),
                    nom + " (" + id + ")", 1, (int) prix, "SC"));
        }
        // The offer is already used up, so the player must right-click the merchant again.
        if (vendus == 0) {
            Msg.send(p, Msg.error("Plus aucun de ces animaux n'est en laisse près de toi."));
            return;
        }
        // Les laisses sont rendues au joueur.
        p.method_31548().method_7398(new class_1799(class_1802.field_8719, vendus));
        Ponts.crediter(p.method_5667(), total, "vente de " + vendus + " animal(aux) au marchand");
        primes.forEach((trig, n) -> SalaryBridge.record(p, trig, n));

        Msg.send(p, Msg.ok(vendus + (vendus > 1 ? " animaux vendus" : " animal vendu") + " pour ")
                .method_10852(solaire(total)).method_10852(Msg.gray(" — tes laisses te sont rendues. Solde : "))
                .method_10852(solaire(Ponts.solde(p.method_5667()))));
    }

    /** Après la vente d'animaux : enchaîner sur la boutique. */
    public void ouvrirBoutiqueApresAnimaux(class_3222 p) {
        // Drops the pending offer, so the sell button cannot be used once the shop is chosen.
        offres.remove(p.method_5667());
        Session s = session(p);
        if (s != null) MarchandGui.menu(p, s);
    }

    // ── marchand posé : un villageois ────────────────────────────────────────

    /** Données du villageois vendeur (NBT pur). */
    public static class_2487 donneesEntite(MarchandConfig.Preset preset) {
        // Builds entity data with the same tags and settings that creer applies, for use in the
        // spawn egg from oeuf.
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", "minecraft:villager");
        class_2499 tags = new class_2499();
        tags.add(class_2519.method_23256(TAG));
        tags.add(class_2519.method_23256(TAG_PRESET + preset.id()));
        nbt.method_10566("Tags", tags);
        nbt.method_10556("NoAI", true);
        nbt.method_10556("Invulnerable", true);
        nbt.method_10556("PersistenceRequired", true);
        nbt.method_10556("Silent", true);
        nbt.method_10556("CustomNameVisible", true);
        // Nom en composant JSON, en doré.
        JsonObject nom = new JsonObject();
        nom.addProperty("text", preset.nom());
        nom.addProperty("color", "gold");
        // CustomName is stored as a JSON text string, not as a text object.
        nbt.method_10582("CustomName", nom.toString());
        class_2487 data = new class_2487();
        data.method_10582("profession", preset.profession());
        data.method_10582("type", "minecraft:plains");
        data.method_10569("level", 5);
        nbt.method_10566("VillagerData", data);
        class_2487 offers = new class_2487();
        // The Recipes list is empty.
        offers.method_10566("Recipes", new class_2499());
        nbt.method_10566("Offers", offers);
        return nbt;
    }

    /** Un œuf de spawn qui pose le marchand. */
    public static class_1799 oeuf(MarchandConfig.Preset preset) {
        // The egg carries the entity data from donneesEntite and a custom name shown in
        // field_1065.
        class_1799 egg = new class_1799(class_1802.field_8086);
        egg.method_57379(class_9334.field_49609, class_9279.method_57456(donneesEntite(preset)));
        egg.method_57379(class_9334.field_49631,
                class_2561.method_43470("Œuf de marchand : " + preset.nom())
                        .method_27694(st -> st.method_10978(false).method_10977(class_124.field_1065)));
        return egg;
    }

    /** Pose le villageois vendeur : immobile, invulnérable, persistant et silencieux. */
    public static class_1646 creer(class_3218 world, MarchandConfig.Preset preset, class_243 pos, float yaw) {
        class_1646 v = class_1299.field_6077.method_5883(world);
        // Can return null, and the caller must handle that case.
        if (v == null) return null;
        v.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0);
        v.method_5847(yaw);
        v.method_5636(yaw);
        v.method_5780(TAG);
        v.method_5780(TAG_PRESET + preset.id());
        v.method_5977(true);
        v.method_5684(true);
        v.method_5971();
        v.method_5803(true);
        v.method_5665(class_2561.method_43470(preset.nom()).method_27692(class_124.field_1065));
        v.method_5880(true);
        // The villager gets type field_17073, level 5 and the preset's profession.
        v.method_7195(new class_3850(class_3854.field_17073, profession(preset), 5));
        world.method_8649(v);
        return v;
    }

    /**
     * If the preset id cannot be parsed or is not in the profession registry, the result falls
     * back to field_17061.
     */
    private static class_3852 profession(MarchandConfig.Preset preset) {
        class_2960 id = class_2960.method_12829(preset.profession());
        if (id != null && class_7923.field_41195.method_10250(id)) {
            return class_7923.field_41195.method_10223(id);
        }
        return class_3852.field_17061;
    }

    /** Change l'aspect d'un marchand posé (préset et métier suivent). */
    public static void changerPreset(class_1646 v, MarchandConfig.Preset preset) {
        // Iterates over a copy, because tags are removed from the live collection inside the loop.
        for (String t : new ArrayList<>(v.method_5752())) {
            if (t.startsWith(TAG_PRESET)) v.method_5738(t);
        }
        v.method_5780(TAG_PRESET + preset.id());
        v.method_5665(class_2561.method_43470(preset.nom()).method_27692(class_124.field_1065));
        // Only the profession changes; the villager's type and level are kept.
        v.method_7195(v.method_7231().method_16921(profession(preset)));
    }

    // ── visée des entités ────────────────────────────────────────────────────

    /** Le marchand le plus proche du joueur (à portée), sinon null. */
    public static class_1646 marchandProche(class_3222 p, double rayon) {
        class_1646 best = null;
        // Starts at the radius squared, so entities in the corners of the square search box,
        // beyond the radius, are never chosen. With `<=`, a tie goes to the entity found later.
        double bestD = rayon * rayon;
        for (class_1646 v : p.method_37908().method_8390(class_1646.class,
                p.method_5829().method_1014(rayon), MarchandService::estMarchand)) {
            double d = v.method_5858(p);
            if (d <= bestD) { best = v; bestD = d; }
        }
        return best;
    }

    /**
     * Le marchand automatique ou le PNJ Easy NPC le plus proche du joueur
     * (à portée), sinon null.
     */
    public static class_1297 marchandOuPnjProche(class_3222 p, double rayon) {
        class_1297 best = null;
        double bestD = rayon * rayon;
        for (class_1297 e : p.method_37908().method_8335(p, p.method_5829().method_1014(rayon))) {
            // Entities whose type id has the namespace "easy_npc" count as well as tagged
            // merchants.
            boolean pnj = estMarchand(e)
                    || class_7923.field_41177.method_10221(e.method_5864()).method_12836().equals("easy_npc");
            if (!pnj) continue;
            double d = e.method_5858(p);
            if (d <= bestD) { best = e; bestD = d; }
        }
        return best;
    }

    // ── mise en forme ────────────────────────────────────────────────────────

    /** Montant en SolarCoins, la devise dans une autre couleur. */
    public static class_5250 solaire(long montant) {
        // The part of the formatted amount up to and including the last space gets field_1054, and
        // the rest gets field_1076; a string with no space is coloured field_1054 throughout.
        String f = Ponts.format(montant);
        int i = f.lastIndexOf(' ');
        if (i < 0) return class_2561.method_43470(f).method_27692(class_124.field_1054);
        return class_2561.method_43470(f.substring(0, i + 1)).method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(f.substring(i + 1)).method_27692(class_124.field_1076));
    }

    static String pourcent(double d) {
        // Formats a fraction as a whole percent in the French locale: 0.25 gives "25 %" and 0.333
        // gives "33 %".
        return String.format(Locale.FRANCE, "%.0f %%", d * 100);
    }
}
