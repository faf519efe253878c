// Stand-in for Minecraft 1.21.1's inventory.SimpleInventory (intermediary class_1277): slots that tell listeners when they change.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;
    private final List<class_1265> listeners = new ArrayList<>();

    public class_1277(int size) {
        stacks = class_2371.ofSize(size, class_1799.field_8037);
    }

    /** addListener */
    public void method_5489(class_1265 listener) {
        listeners.add(listener);
    }

    /** addStack: merges into matching stacks, then empty slots; returns what did not fit. */
    public class_1799 method_5491(class_1799 stack) {
        class_1799 left = stack.copy();
        // One pass in slot order, so an empty slot before a matching stack takes the whole
        // remainder; Minecraft fills matching stacks first.
        for (int i = 0; i < stacks.size() && !left.method_7960(); i++) {
            class_1799 s = stacks.get(i);
            if (s.method_7960()) {
                stacks.set(i, left);
                left = class_1799.field_8037;
            } else if (class_1799.method_31577(s, left)) {
                int n = Math.min(left.method_7947(), s.method_7914() - s.method_7947());
                s.setCount(s.method_7947() + n);
                left.method_7934(n);
            }
        }
        if (left.method_7947() != stack.method_7947()) method_5431();
        return left.method_7960() ? class_1799.field_8037 : left;
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks.get(slot);
    }

    @Override
    public class_1799 method_5441(int slot) {
        return stacks.set(slot, class_1799.field_8037);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // The count is not capped here, unlike Minecraft, which trims the stack to the slot's
        // limit.
        stacks.set(slot, stack);
        method_5431();
    }

    @Override
    public void method_5431() {
        for (class_1265 l : listeners) l.onInventoryChanged(this);
    }
}
