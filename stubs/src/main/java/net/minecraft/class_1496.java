// Stand-in for Minecraft 1.21.1's entity.passive.AbstractHorseEntity (intermediary class_1496): a horse with an owner and a saddle.
package net.minecraft;

import java.util.UUID;

public class class_1496 extends class_1429 {
    private UUID owner;
    private boolean saddled;

    public class_1496(class_1299<? extends class_1496> type, class_1937 world) {
        super(type, world);
    }

    /** getOwnerUuid */
    public UUID method_6139() {
        return owner;
    }

    public void setOwnerUuid(UUID owner) {
        this.owner = owner;
    }

    /** isSaddled */
    public boolean method_6725() {
        return saddled;
    }

    public void setSaddled(boolean saddled) {
        this.saddled = saddled;
    }
}
