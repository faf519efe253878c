/*
 * Builds the mod's chat text as class_5250 components. prefix assembles a bracketed tag from three
 * appended pieces, and info, ok and error each append the caller's text to a new prefix, styled
 * with a different class_124 constant. hl and gray produce the same kind of styled pieces without
 * a prefix. button and suggest attach click and hover events to a bracketed label, while item and
 * coins render quantities. send delivers a component to a player.
 */
package com.norralor.commerce;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/** Fabrique de messages du mod. */
public final class Msg {

    private Msg() {}

    /**
     * Builds a new component on each call, so every message starts from its own prefix.
     */
    public static class_5250 prefix() {
        return class_2561.method_43470("[")
                .method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("Commerce").method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063));
    }

    public static class_5250 info(String text) {
        return prefix().method_10852(class_2561.method_43470(text).method_27692(class_124.field_1080));
    }

    public static class_5250 ok(String text) {
        return prefix().method_10852(class_2561.method_43470(text).method_27692(class_124.field_1060));
    }

    public static class_5250 error(String text) {
        return prefix().method_10852(class_2561.method_43470(text).method_27692(class_124.field_1061));
    }

    public static class_5250 hl(String text) {
        return class_2561.method_43470(text).method_27692(class_124.field_1065);
    }

    public static class_5250 gray(String text) {
        return class_2561.method_43470(text).method_27692(class_124.field_1080);
    }

    /** Bouton cliquable qui exécute une commande. */
    public static class_5250 button(String label, String command, String hover, class_124 color) {
        // The label is wrapped in brackets, so "Vendre" shows as "[Vendre]". It gets the given
        // colour plus field_1067, a class_2558 click event with action field_11750, and the hover
        // string as its tooltip.
        return class_2561.method_43470("[" + label + "]").method_27695(color, class_124.field_1067)
                .method_27694(s -> s
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hover))));
    }

    /** Bouton cliquable qui préremplit le chat (sans envoyer) — pour les montants à compléter. */
    public static class_5250 suggest(String label, String command, String hover, class_124 color) {
        // Identical to button except that the click action is class_2558.class_2559.field_11745.
        return class_2561.method_43470("[" + label + "]").method_27695(color, class_124.field_1067)
                .method_27694(s -> s
                        .method_10958(new class_2558(class_2558.class_2559.field_11745, command))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hover))));
    }

    /** "12 × nom de l'objet" avec l'objet survolable (tooltip complet). */
    public static class_5250 item(class_1799 stack, int count) {
        // The shown count comes from the count parameter, not from the stack. The hover attaches
        // the copy made by method_46651(1), not the original stack.
        class_1799 shown = stack.method_46651(1);
        return class_2561.method_43470(count + " × ").method_27692(class_124.field_1068)
                .method_10852(shown.method_7964().method_27661().method_27692(class_124.field_1075)
                        .method_27694(s -> s.method_10949(new class_2568(class_2568.class_5247.field_24343,
                                new class_2568.class_5249(shown)))));
    }

    /** Montant formaté par la banque, mis en valeur. */
    public static class_5250 coins(long amount) {
        // Formatting goes through MoonBank.format, so it falls back to "amount ☾" when the bank is
        // unavailable.
        return class_2561.method_43470(MoonBank.format(amount)).method_27692(class_124.field_1065);
    }

    public static void send(class_3222 player, class_2561 text) {
        // A null player is skipped silently; false is passed as the second argument to
        // method_7353.
        if (player != null) player.method_7353(text, false);
    }
}
