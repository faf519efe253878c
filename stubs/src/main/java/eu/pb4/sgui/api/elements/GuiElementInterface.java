// Stand-in for sgui's GuiElementInterface: what a screen slot shows and what a click on it does.
package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;

import java.util.List;

import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public interface GuiElementInterface {
    class_1799 getItemStack();

    List<class_2561> getLore();

    ClickCallback getGuiCallback();

    @FunctionalInterface
    interface ClickCallback {
        void click(int index, ClickType type, class_1713 action);
    }
}
