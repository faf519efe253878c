// Stand-in for Minecraft 1.21.1's text.Style (intermediary class_2583): colour, bold, italic, click and hover events.
package net.minecraft;

public record class_2583(class_124 color, Boolean bold, Boolean italic, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 EMPTY = new class_2583(null, null, null, null, null);

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 hover) {
        return new class_2583(color, bold, italic, clickEvent, hover);
    }

    /** withClickEvent */
    public class_2583 method_10958(class_2558 click) {
        return new class_2583(color, bold, italic, click, hoverEvent);
    }

    /** withColor */
    public class_2583 method_10977(class_124 c) {
        return new class_2583(c, bold, italic, clickEvent, hoverEvent);
    }

    /** withItalic */
    public class_2583 method_10978(Boolean i) {
        return new class_2583(color, bold, i, clickEvent, hoverEvent);
    }

    /**
     * Underline and other non-colour formats land in the colour here; Minecraft sets their flags
     * instead.
     */
    public class_2583 withFormatting(class_124 f) {
        if (f == class_124.field_1067) return new class_2583(color, true, italic, clickEvent, hoverEvent);
        if (f == class_124.field_1056) return method_10978(true);
        return method_10977(f);
    }
}
