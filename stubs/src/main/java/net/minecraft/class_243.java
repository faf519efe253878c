// Stand-in for Minecraft 1.21.1's util.math.Vec3d (intermediary class_243): a point or vector with double coordinates.
package net.minecraft;

/**
 * Equality is by identity here; Minecraft's Vec3d compares coordinates.
 */
public class class_243 implements class_2374 {
    /** x */
    public final double field_1352;
    /** y */
    public final double field_1351;
    /** z */
    public final double field_1350;

    public class_243(double x, double y, double z) {
        field_1352 = x;
        field_1351 = y;
        field_1350 = z;
    }

    /** ofCenter */
    public static class_243 method_24953(class_2382 v) {
        return new class_243(v.method_10263() + 0.5, v.method_10264() + 0.5, v.method_10260() + 0.5);
    }

    /** squaredDistanceTo */
    public double method_1025(class_243 o) {
        double dx = o.field_1352 - field_1352;
        double dy = o.field_1351 - field_1351;
        double dz = o.field_1350 - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_243 add(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    @Override
    public double getX() {
        return field_1352;
    }

    @Override
    public double getY() {
        return field_1351;
    }

    @Override
    public double getZ() {
        return field_1350;
    }

    @Override
    public String toString() {
        // Rounds to one decimal and drops brackets, unlike Minecraft's "(x, y, z)" form.
        return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", field_1352, field_1351, field_1350);
    }
}
