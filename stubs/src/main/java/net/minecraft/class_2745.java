// Stand-in for Minecraft 1.21.1's block.enums.ChestType (intermediary class_2745): a single chest, or one half of a double chest.
package net.minecraft;

public enum class_2745 {
    /** SINGLE */ field_12569,
    LEFT,
    RIGHT
}
