// Stand-in for Minecraft 1.21.1's entity.LivingEntity (intermediary class_1309): an entity with hands and an age.
package net.minecraft;

public class class_1309 extends class_1297 {
    private boolean baby;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return class_1799.field_8037;
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    /** isBaby */
    public boolean method_6109() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}
