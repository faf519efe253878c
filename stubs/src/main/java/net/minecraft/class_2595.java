// Stand-in for Minecraft 1.21.1's block.entity.ChestBlockEntity (intermediary class_2595): 27 slots.
package net.minecraft;

public class class_2595 extends class_2624 {
    public class_2595() {
        super(27);
    }
}
