// Stand-in for sgui's SimpleGui: a server-side screen with a title and slots (elements with callbacks, or slots redirected to
// an inventory). Opening a screen closes the player's previous one; a click runs the slot's callback.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class SimpleGui {
    private static final Map<class_3222, SimpleGui> OPEN = new WeakHashMap<>();

    protected final class_3222 player;
    private final GuiElementInterface[] elements;
    private final class_1735[] redirects;
    private class_2561 title = class_2561.method_43473();

    public SimpleGui(class_3917 type, class_3222 player, boolean manipulatePlayerSlots) {
        this.player = player;
        this.elements = new GuiElementInterface[type.size()];
        this.redirects = new class_1735[type.size()];
    }

    /** The screen the player has open, or null. */
    public static SimpleGui openFor(class_3222 player) {
        return OPEN.get(player);
    }

    public void setTitle(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    public int getSize() {
        return elements.length;
    }

    public void setSlot(int index, GuiElementBuilder element) {
        setSlot(index, element.build());
    }

    public void setSlot(int index, GuiElementInterface element) {
        elements[index] = element;
        redirects[index] = null;
    }

    public void setSlotRedirect(int index, class_1735 slot) {
        redirects[index] = slot;
        elements[index] = null;
    }

    public void clearSlot(int index) {
        elements[index] = null;
        redirects[index] = null;
    }

    public GuiElementInterface getSlot(int index) {
        return elements[index];
    }

    public class_1735 getSlotRedirect(int index) {
        return redirects[index];
    }

    public boolean open() {
        SimpleGui previous = OPEN.get(player);
        if (previous != null && previous != this) previous.close();
        OPEN.put(player, this);
        return true;
    }

    public void close() {
        if (OPEN.get(player) != this) return;
        OPEN.remove(player);
        onClose();
    }

    public void onClose() {
    }

    /** A click on a slot: runs the element's callback; on a redirected slot, takes its stack back to the inventory. */
    public void click(int index, ClickType type) {
        if (redirects[index] != null) {
            if (!redirects[index].getStack().method_7960()) {
                player.method_31548().method_7398(redirects[index].getStack());
                redirects[index].setStack(net.minecraft.class_1799.field_8037);
            }
        } else if (elements[index] != null) {
            elements[index].getGuiCallback().click(index, type,
                    type == ClickType.MOUSE_LEFT_SHIFT || type == ClickType.MOUSE_RIGHT_SHIFT
                            ? class_1713.QUICK_MOVE : class_1713.PICKUP);
        }
    }
}
