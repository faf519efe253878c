// Stand-in for Minecraft 1.21.1's util.WorldSavePath (intermediary class_5218): a place inside the world folder.
package net.minecraft;

public record class_5218(String relativePath) {
    /** ROOT */
    public static final class_5218 field_24188 = new class_5218(".");
}
