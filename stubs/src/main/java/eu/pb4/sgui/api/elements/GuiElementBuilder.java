// Stand-in for sgui's GuiElementBuilder: builds a slot's item (name, lore, count) and its click callback.
package eu.pb4.sgui.api.elements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

public class GuiElementBuilder {
    private final class_1799 stack;
    private final List<class_2561> lore = new ArrayList<>();
    private GuiElementInterface.ClickCallback callback = (i, t, a) -> {
    };

    public GuiElementBuilder(class_1792 item) {
        this(new class_1799(item));
    }

    private GuiElementBuilder(class_1799 stack) {
        this.stack = stack;
    }

    public static GuiElementBuilder from(class_1799 stack) {
        return new GuiElementBuilder(stack.copy());
    }

    public GuiElementBuilder setName(class_2561 name) {
        stack.method_57379(class_9334.field_49631, name);
        return this;
    }

    public GuiElementBuilder addLoreLine(class_2561 line) {
        // sgui puts lore lines on the built item; here they stay apart from it, in getLore.
        lore.add(line);
        return this;
    }

    public GuiElementBuilder hideDefaultTooltip() {
        // sgui hides the item's default tooltip here; this stub does nothing.
        return this;
    }

    public GuiElementBuilder setCount(int count) {
        stack.setCount(count);
        return this;
    }

    public GuiElementBuilder setCallback(GuiElementInterface.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    public GuiElementInterface build() {
        class_1799 shown = stack.copy();
        List<class_2561> lines = List.copyOf(lore);
        GuiElementInterface.ClickCallback cb = callback;
        return new GuiElementInterface() {
            @Override
            public class_1799 getItemStack() {
                return shown;
            }

            @Override
            public List<class_2561> getLore() {
                return lines;
            }

            @Override
            public GuiElementInterface.ClickCallback getGuiCallback() {
                return cb;
            }
        };
    }
}
