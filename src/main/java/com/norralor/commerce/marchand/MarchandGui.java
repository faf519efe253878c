/*
 * Builds the merchant's chest-style screens for one player and session: main menu, sell screen
 * with a deposit area, category grid, paginated article list, quantity confirmation and text
 * search. Each screen is a new sgui SimpleGui or AnvilInputGui, and button callbacks call the
 * other static methods with the same player and session, so control moves from screen to screen.
 * Prices come from Tarifs using a context built from the player and the session's enVille flag,
 * and balances come from Ponts. Sales and purchases go through MarchandService, whose session is
 * fetched again before each one; if there is none, the screen closes. The player's metier from
 * Ponts decides which categories and egg articles are shown.
 */
package com.norralor.commerce.marchand;

import com.norralor.commerce.Msg;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

public final class MarchandGui {
    private MarchandGui() {}

    /**
     * Five rows of nine in a 54-slot screen; the sixth row (slots 45–53) is kept for navigation,
     * so article indexes never reach it.
     */
    private static final int PAR_PAGE = 45;
    /**
     * Measured from the moment confirmer builds its screen; buy and back clicks arriving sooner
     * are ignored.
     */
    private static final long DELAI_OUVERTURE_MS = 500; // garde-fou anti-clic-rapide
    /**
     * Minimum gap between two accepted purchases in one confirmation screen; dernierAchat starts
     * at 0, so the first click always passes this check.
     */
    private static final long DELAI_ENTRE_ACHATS_MS = 400; // anti double-clic : 1 achat par 400 ms

    /**
     * Shared by the plain labels: applies the same method_10978(false) style change to every
     * literal text, then the formatting values passed in f.
     */
    private static class_2561 t(String s, class_124... f) {
        return class_2561.method_43470(s).method_27694(st -> st.method_10978(false)).method_27695(f);
    }

    /**
     * Same style change as t, for texts assembled from several coloured parts, such as a label
     * followed by an amount from MarchandService.solaire.
     */
    private static class_2561 tx(class_5250 m) {
        return m.method_27694(st -> st.method_10978(false));
    }

    /**
     * Filler for unused slots: an empty name and a hidden default tooltip, so hovering shows
     * nothing.
     */
    private static GuiElementBuilder vitre() {
        return new GuiElementBuilder(class_1802.field_8871)
                .setName(class_2561.method_43473()).hideDefaultTooltip();
    }

    private static class_1792 icone(String id, class_1792 defaut) {
        // A null id is treated as an empty string; when parsing gives null or the id is not in the
        // registry, defaut is returned instead.
        class_2960 i = class_2960.method_12829(id == null ? "" : id);
        return i != null && class_7923.field_41178.method_10250(i) ? class_7923.field_41178.method_10223(i) : defaut;
    }

    /**
     * The balance is read from Ponts each time the button is built, so screens rebuild it after a
     * sale or purchase to show the new amount.
     */
    private static GuiElementBuilder solde(class_3222 p) {
        return new GuiElementBuilder(class_1802.field_17525)
                .setName(tx(class_2561.method_43470("Ton solde : ").method_27692(class_124.field_1065)
                        .method_10852(MarchandService.solaire(Ponts.solde(p.method_5667())))))
                .addLoreLine(t("Le marchand paie et se fait payer en SolarCoins.", class_124.field_1080))
                .addLoreLine(t(Ponts.solairesParMoonCoin() + " SolarCoins = 1 MoonCoin", class_124.field_1076))
                .addLoreLine(t("Change : /banque moneytrade mc|sc <montant>", class_124.field_1063));
    }

    // ──────────────────────────────────────────────────────────────
    // Menu principal
    // ──────────────────────────────────────────────────────────────

    public static void menu(class_3222 p, MarchandService.Session s) {
        // The preset is looked up by the session's preset key; without a matching preset, no menu
        // opens.
        MarchandConfig.Preset preset = MarchandConfig.get().presets.get(s.preset());
        if (preset == null) return;
        SimpleGui gui = new SimpleGui(class_3917.field_17326, p, false);
        gui.setTitle(class_2561.method_43470(preset.nom()));
        // Fills all 27 slots first; slots 11, 13, 15 and 22 are then overwritten.
        for (int i = 0; i < 27; i++) gui.setSlot(i, vitre());
        // The sell button exists only for presets with rachete set; otherwise slot 11 stays
        // filler.
        if (preset.rachete()) {
            gui.setSlot(11, new GuiElementBuilder(class_1802.field_8687)
                    .setName(t("Vendre au marchand", class_124.field_1060))
                    .addLoreLine(t("Dépose tes objets, vois le prix,", class_124.field_1080))
                    .addLoreLine(t("puis confirme la vente.", class_124.field_1080))
                    .setCallback((slot, type, action) -> vente(p, s)));
        }
        gui.setSlot(13, solde(p));
        gui.setSlot(15, new GuiElementBuilder(class_1802.field_8106)
                .setName(t("Acheter", class_124.field_1075))
                .addLoreLine(t("Blocs, minerais, nature…", class_124.field_1080))
                .setCallback((slot, type, action) -> categories(p, s)));
        gui.setSlot(22, new GuiElementBuilder(class_1802.field_8251)
                .setName(t("Rechercher un objet", class_124.field_1054))
                .setCallback((slot, type, action) -> recherche(p, s)));
        gui.open();
    }

    // ──────────────────────────────────────────────────────────────
    // Vente
    // ──────────────────────────────────────────────────────────────

    public static void vente(class_3222 p, MarchandService.Session s) {
        // 45 slots, one for each redirected slot 0–44 below; the deposit belongs to this screen
        // only.
        class_1277 depot = new class_1277(45);
        SimpleGui gui = new SimpleGui(class_3917.field_17327, p, false) {
            @Override
            public void onClose() {
                // Retour auto : le dépôt est rendu au joueur à la fermeture.
                for (int i = 0; i < depot.method_5439(); i++) {
                    class_1799 st = depot.method_5441(i);
                    if (!st.method_7960()) p.method_31548().method_7398(st);
                }
            }
        };
        gui.setTitle(class_2561.method_43470("Vendre au marchand"));
        // Zone de dépôt : 5 rangées × 9.
        for (int i = 0; i < 45; i++) gui.setSlotRedirect(i, new class_1735(depot, i, 0, 0));
        // Filler for the bottom row; slots 45 and 53 are replaced right after, and 47 and 49 by
        // maj.
        for (int i = 45; i < 54; i++) gui.setSlot(i, vitre());
        gui.setSlot(45, new GuiElementBuilder(class_1802.field_8107)
                .setName(t("Retour", class_124.field_1068))
                .setCallback((slot, type, action) -> menu(p, s)));
        gui.setSlot(53, new GuiElementBuilder(class_1802.field_8529)
                .setName(t("Comment ça marche ?", class_124.field_1054))
                .addLoreLine(t("Pose tes objets dans les cases du haut", class_124.field_1080))
                .addLoreLine(t("(maj + clic depuis ton inventaire).", class_124.field_1080))
                .addLoreLine(t("Le prix total s'affiche en bas.", class_124.field_1080))
                .addLoreLine(t("Les objets sans prix te sont rendus.", class_124.field_1080))
                .addLoreLine(t("Ventes payées en SolarCoins ; les primes", class_124.field_1080))
                .addLoreLine(t("de ton métier sont versées en MoonCoins.", class_124.field_1080)));
        // Rebuilds the sell button and balance from a snapshot of all deposit slots, empty ones
        // included; devis decides which stacks are priced.
        Runnable maj = () -> {
            List<class_1799> contenu = new ArrayList<>();
            for (int i = 0; i < depot.method_5439(); i++) contenu.add(depot.method_5438(i));
            MarchandService.Devis dv = MarchandService.get().devis(p, s, contenu);
            long total = dv.total();
            int refus = dv.refuses();
            // The icon shows at a glance whether anything has a price: total above 0 uses one
            // item, zero uses the other.
            GuiElementBuilder b = new GuiElementBuilder(total > 0 ? class_1802.field_8581 : class_1802.field_8240)
                    .setName(tx(class_2561.method_43470("Vendre pour ").method_27692(class_124.field_1060)
                            .method_10852(MarchandService.solaire(total))))
                    .setCallback((slot, type, action) -> {
                        // Re-lecture de session en tête.
                        MarchandService.Session ok = MarchandService.get().session(p);
                        // Closing here also runs onClose, so the deposit is handed back even when
                        // the session is gone.
                        if (ok == null) { gui.close(); return; }
                        // Only non-empty stacks are collected; an empty deposit makes the click do
                        // nothing.
                        List<class_1799> piles = new ArrayList<>();
                        for (int i = 0; i < depot.method_5439(); i++) {
                            class_1799 st = depot.method_5441(i);
                            if (!st.method_7960()) piles.add(st);
                        }
                        if (piles.isEmpty()) return;
                        // Each stack vendre returns is passed back to the deposit through
                        // method_5491, so it stays on screen and is handled again by onClose when
                        // the screen closes.
                        for (class_1799 st : MarchandService.get().vendre(p, ok, piles)) {
                            depot.method_5491(st);
                        }
                    });
            // refuses counts objects devis could not price; the line appears only when at least
            // one is present.
            if (refus > 0) b.addLoreLine(t(refus + " objet(s) sans prix : ils te seront rendus", class_124.field_1061));
            if (dv.reduit()) b.addLoreLine(t("Prix réduit : le marchand en a déjà beaucoup aujourd'hui", class_124.field_1054));
            gui.setSlot(49, b);
            gui.setSlot(47, solde(p));
        };
        // Registered before the first maj.run, so every later change to the deposit refreshes the
        // price button and the balance.
        depot.method_5489(inv -> maj.run());
        maj.run();
        gui.open();
    }

    // ──────────────────────────────────────────────────────────────
    // Catalogue
    // ──────────────────────────────────────────────────────────────

    /** Catégories visibles par le joueur (préset + métier), non vides. */
    static List<MarchandConfig.Categorie> visibles(class_3222 p, MarchandService.Session s) {
        MarchandConfig cfg = MarchandConfig.get();
        // A missing preset yields an empty list, which makes categories show an empty grid.
        MarchandConfig.Preset preset = cfg.presets.get(s.preset());
        String metier = Ponts.metier(p.method_5667());
        List<MarchandConfig.Categorie> out = new ArrayList<>();
        if (preset == null) return out;
        for (String id : preset.categories()) {
            MarchandConfig.Categorie c = cfg.categories.get(id);
            if (c == null) continue;
            // An empty metiers list means the category is open to everyone; otherwise the player
            // needs a non-null metier found in that list.
            if (!c.metiers().isEmpty() && (metier == null || !c.metiers().contains(metier))) continue;
            // Runs the full article filter for each category, so a category holding only other
            // metiers' eggs is hidden.
            if (articles(p, c.id()).isEmpty()) continue; // catégorie sans article pour le joueur : masquée
            out.add(c);
        }
        return out;
    }

    /** Articles d'une catégorie achetables par ce joueur. */
    static List<Catalogue.Article> articles(class_3222 p, String categorie) {
        String metier = Ponts.metier(p.method_5667());
        List<Catalogue.Article> out = new ArrayList<>();
        for (Catalogue.Article a : Catalogue.articles(categorie)) {
            // Eggs are kept only for their own metier; a player whose metier is null never sees
            // eggs, because equals(null) is false.
            if (a.estOeuf() && !a.metierOeuf().equals(metier)) continue;
            out.add(a);
        }
        return out;
    }

    /** Écran des catégories. Une seule catégorie visible → liste directe. */
    public static void categories(class_3222 p, MarchandService.Session s) {
        List<MarchandConfig.Categorie> cats = visibles(p, s);
        // Exactly one visible category opens its list directly at page 0; zero categories still
        // shows the grid with only its buttons.
        if (cats.size() == 1) {
            MarchandConfig.Categorie c = cats.get(0);
            liste(p, s, c.nom(), articles(p, c.id()), 0);
            return;
        }
        SimpleGui gui = new SimpleGui(class_3917.field_17326, p, false);
        gui.setTitle(class_2561.method_43470("Acheter"));
        for (int i = 0; i < 27; i++) gui.setSlot(i, vitre());
        // 13 positions over rows two and three, skipping 22 (search), and leaving 18 and 26 free
        // for the back button and the balance.
        int[] places = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 23, 24, 25};
        int k = 0;
        for (MarchandConfig.Categorie c : cats) {
            if (k >= places.length) break; // 13 catégories au plus ; surplus ignoré en silence
            // Computed once when the grid is built; the callback reuses the same list, so the
            // count shown matches what opens.
            List<Catalogue.Article> arts = articles(p, c.id());
            gui.setSlot(places[k++], new GuiElementBuilder(icone(c.icone(), class_1802.field_8106))
                    .setName(t(c.nom(), class_124.field_1075))
                    .addLoreLine(t(arts.size() + " objet(s)", class_124.field_1080))
                    .hideDefaultTooltip()
                    .setCallback((slot, type, action) -> liste(p, s, c.nom(), arts, 0)));
        }
        gui.setSlot(18, new GuiElementBuilder(class_1802.field_8107)
                .setName(t("Retour", class_124.field_1068))
                .setCallback((slot, type, action) -> menu(p, s)));
        gui.setSlot(22, new GuiElementBuilder(class_1802.field_8251)
                .setName(t("Rechercher un objet", class_124.field_1054))
                .setCallback((slot, type, action) -> recherche(p, s)));
        gui.setSlot(26, solde(p));
        gui.open();
    }

    /** Liste paginée des articles d'une catégorie (ou d'une recherche). */
    public static void liste(class_3222 p, MarchandService.Session s, String titre,
                             List<Catalogue.Article> arts, int page) {
        SimpleGui gui = new SimpleGui(class_3917.field_17327, p, false);
        // Ceiling division with a minimum of one page: 46 articles give (46+44)/45 = 2 pages, 0
        // articles give 0, raised to 1.
        int pages = Math.max(1, (arts.size() + PAR_PAGE - 1) / PAR_PAGE);
        // Clamps the requested page into range: page 5 with 2 pages becomes index 1, and a
        // negative page becomes 0.
        int pg = Math.max(0, Math.min(page, pages - 1));
        // The "(n/total)" suffix appears only when there is more than one page; n is the 1-based
        // page number.
        gui.setTitle(class_2561.method_43470(titre + (pages > 1 ? " (" + (pg + 1) + "/" + pages + ")" : "")));
        remplir(gui, p, s, titre, arts, pg, pages);
        gui.open();
    }

    /**
     * Fills one page into an existing screen; page buttons call it again on the same gui, so every
     * slot it may have set earlier must be reset.
     */
    private static void remplir(SimpleGui gui, class_3222 p, MarchandService.Session s, String titre,
                               List<Catalogue.Article> arts, int pg, int pages) {
        // The context is taken once per page fill; prices shown stay as they were when the page
        // was drawn.
        Tarifs.Contexte ctx = Tarifs.contexte(p, s.enVille());
        for (int i = 0; i < PAR_PAGE; i++) {
            // Example: page index 1, slot 3 shows article 48.
            int idx = pg * PAR_PAGE + i;
            // Clearing matters when a page is redrawn: a short last page must not keep articles
            // left over from the previous page.
            if (idx >= arts.size()) { gui.clearSlot(i); continue; }
            Catalogue.Article a = arts.get(idx);
            double unite = Tarifs.achatUnitaire(ctx, a);
            GuiElementBuilder b = GuiElementBuilder.from(a.stack().method_46651(1))
                    .addLoreLine(class_2561.method_43473())
                    // Prix unitaire arrondi au plafond.
                    .addLoreLine(tx(class_2561.method_43470("Prix : ").method_27692(class_124.field_1080)
                            .method_10852(MarchandService.solaire((long) Math.ceil(unite)))
                            .method_10852(class_2561.method_43470(" l'unité").method_27692(class_124.field_1080))));
            // Eggs never show a reduction; other articles show one only when reductionAchat is
            // positive.
            double reduc = a.estOeuf() ? 0 : Tarifs.reductionAchat(ctx, a.stack());
            if (reduc > 0) b.addLoreLine(t("Réduction de ton métier : −" + MarchandService.pourcent(reduc), class_124.field_1060));
            if (a.estOeuf()) b.addLoreLine(t("Réservé à ton métier · prix plein", class_124.field_1076));
            if (Tarifs.releve(ctx, a))
                b.addLoreLine(t("(prix plancher : on ne peut pas le revendre à perte du marchand)", class_124.field_1063));
            b.addLoreLine(t("Clic : choisir la quantité et confirmer l'achat", class_124.field_1054));
            b.setCallback((slot, type, action) -> {
                // Only plain left and right clicks open the confirmation; other click types do
                // nothing.
                if (!clicSimple(type)) return;
                // The fresh session, not the captured s, is passed on to confirmer.
                MarchandService.Session ok = MarchandService.get().session(p);
                if (ok == null) { gui.close(); return; }
                confirmer(p, ok, a, titre, arts, pg);
            });
            gui.setSlot(i, b);
        }
        // Resets the whole bottom row before adding buttons, so arrows from the previous page
        // disappear when they no longer apply.
        for (int i = 45; i < 54; i++) gui.setSlot(i, vitre());
        if (pg > 0) gui.setSlot(45, new GuiElementBuilder(class_1802.field_8107)
                .setName(t("Page précédente", class_124.field_1068))
                .setCallback((slot, type, action) -> {
                    // The target page is pg-1, whose 1-based number is pg; from index 2 the title
                    // reads "(2/…)".
                    gui.setTitle(class_2561.method_43470(titre + " (" + pg + "/" + pages + ")"));
                    remplir(gui, p, s, titre, arts, pg - 1, pages);
                }));
        if (pg < pages - 1) gui.setSlot(53, new GuiElementBuilder(class_1802.field_8107)
                .setName(t("Page suivante", class_124.field_1068))
                .setCallback((slot, type, action) -> {
                    // The target page is pg+1, whose 1-based number is pg+2.
                    gui.setTitle(class_2561.method_43470(titre + " (" + (pg + 2) + "/" + pages + ")"));
                    remplir(gui, p, s, titre, arts, pg + 1, pages);
                }));
        gui.setSlot(48, new GuiElementBuilder(class_1802.field_8691)
                .setName(t("Catégories", class_124.field_1068))
                .setCallback((slot, type, action) -> categories(p, s)));
        gui.setSlot(49, solde(p));
        gui.setSlot(50, new GuiElementBuilder(class_1802.field_8251)
                .setName(t("Rechercher un objet", class_124.field_1054))
                .setCallback((slot, type, action) -> recherche(p, s)));
    }

    /** Clic gauche ou droit uniquement. */
    private static boolean clicSimple(ClickType type) {
        return type == ClickType.MOUSE_LEFT || type == ClickType.MOUSE_RIGHT;
    }

    /** Quantités proposées et leurs places dans la ligne du bas (dispositions centrées). */
    private static final int[][] PLACES_BOUTONS = {{}, {49}, {47, 51}, {47, 49, 51}};

    /** Mini-confirmation : l'article choisi en haut, quelques quantités utiles en dessous. */
    public static void confirmer(class_3222 p, MarchandService.Session s, Catalogue.Article a, String titre,
                                 List<Catalogue.Article> arts, int pg) {
        SimpleGui gui = new SimpleGui(class_3917.field_17327, p, false);
        gui.setTitle(class_2561.method_43470("Confirmer l'achat"));
        long ouvert = System.currentTimeMillis();
        // Single-element array so the button callbacks can update the time of the last purchase.
        long[] dernierAchat = {0};
        for (int i = 0; i < 54; i++) gui.setSlot(i, vitre());

        Tarifs.Contexte ctx = Tarifs.contexte(p, s.enVille());
        double unite = Tarifs.achatUnitaire(ctx, a);
        GuiElementBuilder apercu = GuiElementBuilder.from(a.stack().method_46651(1))
                .addLoreLine(class_2561.method_43473())
                .addLoreLine(tx(class_2561.method_43470("Prix : ").method_27692(class_124.field_1080)
                        .method_10852(MarchandService.solaire((long) Math.ceil(unite)))
                        .method_10852(class_2561.method_43470(" l'unité").method_27692(class_124.field_1080))))
                .addLoreLine(t("Choisis la quantité sur la ligne du bas.", class_124.field_1054));
        gui.setSlot(22, apercu);

        // achatMax from the config caps the larger quantities; pile is the stack's method_7914
        // value, raised to at least 1.
        int max = MarchandConfig.get().achatMax;
        int pile = Math.max(1, a.stack().method_7914());
        List<Integer> quantites = new ArrayList<>();
        // Candidates are 1, then 16 and 64 capped by pile and max; duplicates and values below 1
        // are dropped. Pile 16 with max 64 gives [1, 16]; pile 1 gives [1]; pile 64 with max 32
        // gives [1, 16, 32].
        for (int q : new int[]{1, Math.min(max, pile >= 16 ? 16 : pile), Math.min(max, pile >= 64 ? 64 : pile)}) {
            if (q >= 1 && !quantites.contains(q)) quantites.add(q);
        }
        int[] places = PLACES_BOUTONS[quantites.size()];

        // Single-element array so the lambda can redraw itself after a purchase through
        // dessiner[0].
        Runnable[] dessiner = new Runnable[1];
        dessiner[0] = () -> {
            // Balance and context are read again on each redraw, so totals and the affordable icon
            // reflect the state after the last purchase.
            long solde = Ponts.solde(p.method_5667());
            Tarifs.Contexte c = Tarifs.contexte(p, s.enVille());
            for (int k = 0; k < quantites.size(); k++) {
                int n = quantites.get(k);
                long total = Tarifs.achatTotal(c, a, n);
                boolean assez = solde >= total;
                // The displayed stack count is limited to 1–64 for display only; the purchase
                // still uses n.
                gui.setSlot(places[k], new GuiElementBuilder(assez ? class_1802.field_8581 : class_1802.field_8879)
                        .setCount(Math.max(1, Math.min(64, n)))
                        .setName(tx(class_2561.method_43470("Acheter ×" + n + " pour ").method_27692(class_124.field_1060)
                                .method_10852(MarchandService.solaire(total))))
                        .addLoreLine(assez ? t("Clic pour confirmer", class_124.field_1054)
                                : t("Solde insuffisant", class_124.field_1061))
                        .setCallback((slot, type, action) -> {
                            // Checks run in order: click type, opening delay, time since the last
                            // purchase, then session; the purchase time is recorded only once all
                            // of them pass.
                            if (!clicSimple(type)) return;
                            long now = System.currentTimeMillis();
                            if (now - ouvert < DELAI_OUVERTURE_MS) return;
                            if (now - dernierAchat[0] < DELAI_ENTRE_ACHATS_MS) return;
                            MarchandService.Session ok = MarchandService.get().session(p); // re-lecture
                            if (ok == null) { gui.close(); return; }
                            dernierAchat[0] = now;
                            MarchandService.get().acheter(p, ok, a, n);
                            dessiner[0].run(); // rafraîchit l'affichage
                        }));
            }
            gui.setSlot(53, solde(p));
        };
        dessiner[0].run();

        // Goes back to the same list and page index; liste clamps the page again.
        gui.setSlot(45, new GuiElementBuilder(class_1802.field_8107)
                .setName(t("Retour à la liste", class_124.field_1068))
                .setCallback((slot, type, action) -> {
                    if (!clicSimple(type)) return;
                    // The back button follows the same opening delay as the purchase buttons.
                    if (System.currentTimeMillis() - ouvert < DELAI_OUVERTURE_MS) return;
                    liste(p, s, titre, arts, pg);
                }));
        gui.open();
    }

    // ──────────────────────────────────────────────────────────────
    // Recherche
    // ──────────────────────────────────────────────────────────────

    public static void recherche(class_3222 p, MarchandService.Session s) {
        // Text entry screen; the typed text is read only when the search button is clicked.
        AnvilInputGui gui = new AnvilInputGui(p, false);
        gui.setTitle(class_2561.method_43470("Nom de l'objet"));
        gui.setDefaultInputValue("");
        // Seul le texte saisi compte.
        gui.setSlot(0, new GuiElementBuilder(class_1802.field_8407).setName(class_2561.method_43470("")));
        gui.setSlot(2, new GuiElementBuilder(class_1802.field_27070)
                .setName(t("Chercher", class_124.field_1060))
                .setCallback((slot, type, action) -> {
                    if (!clicSimple(type)) return;
                    // The raw input is passed on; chercher handles a null value.
                    chercher(p, s, gui.getInput());
                }));
        gui.open();
    }

    public static void chercher(class_3222 p, MarchandService.Session s, String texte) {
        // Lignes affichées = catégories visibles par CE joueur (préset + métier).
        List<String> ids = new ArrayList<>();
        // The search covers only categories this player can see, using the same preset and metier
        // rules as visibles.
        for (MarchandConfig.Categorie c : visibles(p, s)) ids.add(c.id());
        String metier = Ponts.metier(p.method_5667());
        List<Catalogue.Article> res = new ArrayList<>();
        // A null text is searched as an empty string, but the message and the title below use
        // texte as it is.
        for (Catalogue.Article a : Catalogue.chercher(ids, texte == null ? "" : texte)) {
            if (a.estOeuf() && !a.metierOeuf().equals(metier)) continue; // œuf d'un autre métier masqué
            res.add(a);
        }
        // With no result, an info message is sent and the category screen opens, which may jump
        // straight into a single category.
        if (res.isEmpty()) {
            Msg.send(p, Msg.info("Le marchand ne vend rien qui corresponde à « " + texte + " »."));
            categories(p, s);
            return;
        }
        // Results open at page 0 under the quoted search text as the title.
        liste(p, s, "« " + texte + " »", res, 0);
    }
}
