// Stand-in for Brigadier's Message (com.mojang.brigadier): any text that can be shown to a player.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
