// Stand-in for Minecraft 1.21.1's entity.passive.TameableEntity (intermediary class_1321): an animal with an owner.
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1429 {
    private UUID owner;

    public class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    /** getOwnerUuid */
    public UUID method_6139() {
        return owner;
    }

    public void setOwnerUuid(UUID owner) {
        this.owner = owner;
    }
}
