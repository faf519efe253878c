// Stand-in for Minecraft 1.21.1's block.ChestBlock (intermediary class_2281): a chest, joined with its neighbour into a double chest.
package net.minecraft;

public class class_2281 extends class_2248 {
    /** CHEST_TYPE */
    public static final class_2754<class_2745> field_10770 = new class_2754<>("type");
    public static final class_2754<class_2350> FACING = new class_2754<>("facing");

    @Override
    public class_2680 getDefaultState() {
        return super.getDefaultState().with(field_10770, class_2745.field_12569).with(FACING, class_2350.NORTH);
    }

    @Override
    public class_2586 createBlockEntity() {
        return new class_2595();
    }

    /** getFacing: the direction of the other half of a double chest. */
    public static class_2350 method_9758(class_2680 state) {
        class_2350 facing = state.method_11654(FACING);
        return state.method_11654(field_10770) == class_2745.LEFT
                ? facing.rotateYClockwise() : facing.rotateYCounterclockwise();
    }

    /** getInventory: the chest's inventory, joined with the other half's when it is a double chest. */
    public static class_1263 method_17458(class_2281 block, class_2680 state, class_1937 world, class_2338 pos,
                                          boolean ignoreBlocked) {
        if (!(world.method_8321(pos) instanceof class_2595 first)) return null;
        if (state.method_11654(field_10770) == class_2745.field_12569) return first;
        class_2338 other = pos.method_10093(method_9758(state));
        class_2680 otherState = world.method_8320(other);
        if (otherState.method_26204() == block && otherState.method_11654(field_10770) != class_2745.field_12569
                && otherState.method_11654(field_10770) != state.method_11654(field_10770)
                && world.method_8321(other) instanceof class_2595 second) {
            return state.method_11654(field_10770) == class_2745.RIGHT
                    ? new class_1258(first, second) : new class_1258(second, first);
        }
        return first;
    }
}
