// Stand-in for Minecraft 1.21.1's entity.mob.MobEntity (intermediary class_1308): a creature that can be leashed and wear body armour.
package net.minecraft;

public class class_1308 extends class_1309 {
    private class_1297 leashHolder;
    private class_1799 bodyArmor = class_1799.field_8037;
    private boolean aiDisabled;
    private boolean persistent;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    /** isLeashed */
    public boolean method_60953() {
        return leashHolder != null;
    }

    /** getLeashHolder */
    public class_1297 method_60952() {
        return leashHolder;
    }

    public void setLeashHolder(class_1297 holder) {
        leashHolder = holder;
    }

    /** detachLeash */
    public void method_5932(boolean sendPacket, boolean dropItem) {
        // Both arguments are ignored: no lead drops and no packet is sent, as Minecraft would do
        // when they are true.
        leashHolder = null;
    }

    /** getBodyArmor */
    public class_1799 method_56676() {
        return bodyArmor;
    }

    public void setBodyArmor(class_1799 armor) {
        bodyArmor = armor;
    }

    /** setAiDisabled */
    public void method_5977(boolean value) {
        aiDisabled = value;
    }

    /** setPersistent */
    public void method_5971() {
        persistent = true;
    }

    @Override
    public void readNbt(class_2487 nbt) {
        super.readNbt(nbt);
        method_5977(nbt.getBoolean("NoAI"));
        if (nbt.getBoolean("PersistenceRequired")) method_5971();
    }
}
