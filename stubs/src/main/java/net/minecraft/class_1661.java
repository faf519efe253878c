// Stand-in for Minecraft 1.21.1's entity.player.PlayerInventory (intermediary class_1661): 36 main slots (the first 9 the hotbar) and the off hand.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 implements class_1263 {
    /** main */
    public final class_2371<class_1799> field_7547 = class_2371.ofSize(36, class_1799.field_8037);
    /** offHand */
    public final class_2371<class_1799> field_7544 = class_2371.ofSize(1, class_1799.field_8037);
    public int selectedSlot;
    /** What did not fit and fell at the player's feet. */
    public final List<class_1799> dropped = new ArrayList<>();

    public class_1799 getMainHandStack() {
        return field_7547.get(selectedSlot);
    }

    /** offerOrDrop: into matching stacks, then empty main slots; the rest falls to the ground. */
    public void method_7398(class_1799 stack) {
        class_1799 left = stack.copy();
        for (int pass = 0; pass < 2 && !left.method_7960(); pass++) {
            for (int i = 0; i < field_7547.size() && !left.method_7960(); i++) {
                class_1799 s = field_7547.get(i);
                if (pass == 0 && !s.method_7960() && class_1799.method_31577(s, left)) {
                    int n = Math.min(left.method_7947(), s.method_7914() - s.method_7947());
                    s.setCount(s.method_7947() + n);
                    left.method_7934(n);
                } else if (pass == 1 && s.method_7960()) {
                    field_7547.set(i, left);
                    left = class_1799.field_8037;
                }
            }
        }
        if (!left.method_7960()) dropped.add(left);
    }

    @Override
    public int method_5439() {
        return field_7547.size() + field_7544.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot < 36 ? field_7547.get(slot) : field_7544.get(slot - 36);
    }

    @Override
    public class_1799 method_5441(int slot) {
        return slot < 36 ? field_7547.set(slot, class_1799.field_8037) : field_7544.set(slot - 36, class_1799.field_8037);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 36) field_7547.set(slot, stack);
        else field_7544.set(slot - 36, stack);
    }

    @Override
    public void method_5431() {
    }
}
