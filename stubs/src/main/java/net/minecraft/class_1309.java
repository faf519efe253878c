// Stand-in for Minecraft 1.21.1's entity.LivingEntity (intermediary class_1309): an entity with an age.
package net.minecraft;

public class class_1309 extends class_1297 {
    private boolean baby;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** isBaby */
    public boolean method_6109() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}
