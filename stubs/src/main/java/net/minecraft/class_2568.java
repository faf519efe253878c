// Stand-in for Minecraft 1.21.1's text.HoverEvent (intermediary class_2568): what hovering a piece of chat shows.
package net.minecraft;

import java.util.Objects;

public final class class_2568 {
    private final class_5247<?> action;
    /**
     * The value is kept but never handed back; Minecraft exposes it through getValue(action).
     */
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 h && h.action == action && Objects.equals(h.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /** HoverEvent.Action */
    public static final class class_5247<T> {
        /** SHOW_TEXT */
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
        /** SHOW_ITEM */
        public static final class_5247<class_5249> field_24343 = new class_5247<>();
    }

    /** HoverEvent.ItemStackContent */
    public record class_5249(class_1799 stack) {
    }
}
