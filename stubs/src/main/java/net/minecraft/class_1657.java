// Stand-in for Minecraft 1.21.1's entity.player.PlayerEntity (intermediary class_1657): a player with an inventory and two hands.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();

    protected class_1657(class_1937 world) {
        super(class_1299.PLAYER, world);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.getMainHandStack() : inventory.field_7544.get(0);
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    /** sendMessage */
    public abstract void method_7353(class_2561 message, boolean overlay);
}
