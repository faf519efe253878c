// Stand-in for Minecraft 1.21.1's util.math.BlockPos (intermediary class_2338): the position of a block.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** toImmutable */
    public class_2338 method_10062() {
        return this;
    }

    /** up */
    public class_2338 method_10084() {
        return method_10093(class_2350.UP);
    }

    /** offset */
    public class_2338 method_10093(class_2350 d) {
        return new class_2338(method_10263() + d.dx, method_10264() + d.dy, method_10260() + d.dz);
    }

    /** ofFloored */
    public static class_2338 method_49638(class_2374 p) {
        return new class_2338((int) Math.floor(p.getX()), (int) Math.floor(p.getY()), (int) Math.floor(p.getZ()));
    }
}
