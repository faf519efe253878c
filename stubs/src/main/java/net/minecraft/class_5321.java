// Stand-in for Minecraft 1.21.1's registry.RegistryKey (intermediary class_5321): a registry id and a value id.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    /** getValue */
    public class_2960 method_29177() {
        return value;
    }
}
