// Stand-in for Minecraft 1.21.1's util.math.Direction (intermediary class_2350): the six faces of a block.
package net.minecraft;

public enum class_2350 {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    public final int dx;
    public final int dy;
    public final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public class_2350 rotateYClockwise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            // UP and DOWN come back unchanged here, where Minecraft throws IllegalStateException.
            default -> this;
        };
    }

    public class_2350 rotateYCounterclockwise() {
        return rotateYClockwise().rotateYClockwise().rotateYClockwise();
    }
}
