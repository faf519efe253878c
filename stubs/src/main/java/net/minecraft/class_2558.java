// Stand-in for Minecraft 1.21.1's text.ClickEvent (intermediary class_2558): what clicking a piece of chat does.
package net.minecraft;

public record class_2558(class_2558.class_2559 action, String value) {
    /** ClickEvent.Action */
    public enum class_2559 {
        /** SUGGEST_COMMAND */ field_11745,
        /** RUN_COMMAND */ field_11750
    }
}
