// Stand-in for Minecraft 1.21.1's block.entity.LockableContainerBlockEntity (intermediary class_2624): a block entity holding slots.
package net.minecraft;

public abstract class class_2624 extends class_2586 implements class_1263 {
    private final class_2371<class_1799> stacks;

    protected class_2624(int size) {
        stacks = class_2371.ofSize(size, class_1799.field_8037);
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
        // Stores the stack as given; Minecraft also caps its count and marks the entity dirty.
        stacks.set(slot, stack);
    }
}
