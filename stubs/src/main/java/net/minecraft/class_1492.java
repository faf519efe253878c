// Stand-in for Minecraft 1.21.1's entity.passive.AbstractDonkeyEntity (intermediary class_1492): a horse that can carry a chest.
package net.minecraft;

public class class_1492 extends class_1496 {
    private boolean chest;

    public class_1492(class_1299<? extends class_1492> type, class_1937 world) {
        super(type, world);
    }

    /** hasChest */
    public boolean method_6703() {
        return chest;
    }

    public void setHasChest(boolean chest) {
        this.chest = chest;
    }
}
