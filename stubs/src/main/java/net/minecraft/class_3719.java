// Stand-in for Minecraft 1.21.1's block.entity.BarrelBlockEntity (intermediary class_3719): 27 slots.
package net.minecraft;

public class class_3719 extends class_2624 {
    public class_3719() {
        super(27);
    }
}
