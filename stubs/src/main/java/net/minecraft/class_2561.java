// Stand-in for Minecraft 1.21.1's text.Text (intermediary class_2561): a tree of literal parts with a style; also Brigadier's Message.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.List;

public interface class_2561 extends Message {
    /** The literal part of this node alone. */
    String content();

    class_2583 getStyle();

    List<class_2561> getSiblings();

    /** All literal parts joined. */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(content());
        for (class_2561 s : getSiblings()) b.append(s.getString());
        return b.toString();
    }

    /** copy */
    default class_5250 method_27661() {
        class_5250 t = new class_5250(content());
        t.method_27694(s -> getStyle());
        for (class_2561 s : getSiblings()) t.method_10852(s.method_27661());
        return t;
    }

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** empty */
    static class_5250 method_43473() {
        return new class_5250("");
    }
}
