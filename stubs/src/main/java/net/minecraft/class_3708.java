// Stand-in for Minecraft 1.21.1's block.BarrelBlock (intermediary class_3708).
package net.minecraft;

public class class_3708 extends class_2248 {
    @Override
    public class_2586 createBlockEntity() {
        return new class_3719();
    }
}
