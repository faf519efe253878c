// Stand-in for Minecraft 1.21.1's util.Formatting (intermediary class_124): colours and the bold/italic modifiers.
package net.minecraft;

public enum class_124 {
    /** YELLOW */ field_1054,
    /** ITALIC */ field_1056,
    /** GREEN */ field_1060,
    /** RED */ field_1061,
    /** DARK_AQUA */ field_1062,
    /** DARK_GRAY */ field_1063,
    /** GOLD */ field_1065,
    /** BOLD */ field_1067,
    /** WHITE */ field_1068,
    /** AQUA */ field_1075,
    /** LIGHT_PURPLE */ field_1076,
    /** DARK_GREEN */ field_1077,
    /** GRAY */ field_1080
}
