// Stand-in for Minecraft 1.21.1's util.math.Position (intermediary class_2374): a point in space.
package net.minecraft;

public interface class_2374 {
    double getX();

    double getY();

    double getZ();
}
