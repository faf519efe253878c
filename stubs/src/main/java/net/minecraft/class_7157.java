// Stand-in for Minecraft 1.21.1's command.CommandRegistryAccess (intermediary class_7157).
package net.minecraft;

public class class_7157 {
}
