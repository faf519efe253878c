// Stand-in for Minecraft 1.21.1's inventory.DoubleInventory (intermediary class_1258): two inventories seen as one.
package net.minecraft;

public class class_1258 implements class_1263 {
    private final class_1263 first;
    private final class_1263 second;

    public class_1258(class_1263 first, class_1263 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int method_5439() {
        return first.method_5439() + second.method_5439();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot < first.method_5439() ? first.method_5438(slot) : second.method_5438(slot - first.method_5439());
    }

    @Override
    public class_1799 method_5441(int slot) {
        return slot < first.method_5439() ? first.method_5441(slot) : second.method_5441(slot - first.method_5439());
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < first.method_5439()) first.method_5447(slot, stack);
        else second.method_5447(slot - first.method_5439(), stack);
    }

    @Override
    public void method_5431() {
        first.method_5431();
        second.method_5431();
    }
}
