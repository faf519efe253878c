// Stand-in for Minecraft 1.21.1's entity.passive.VillagerEntity (intermediary class_1646).
package net.minecraft;

public class class_1646 extends class_1308 {
    private class_3850 data = new class_3850(class_3854.field_17073, class_3852.field_17061, 1);

    public class_1646(class_1299<class_1646> type, class_1937 world) {
        super(type, world);
    }

    /** getVillagerData */
    public class_3850 method_7231() {
        return data;
    }

    /** setVillagerData */
    public void method_7195(class_3850 data) {
        this.data = data;
    }

    @Override
    public void readNbt(class_2487 nbt) {
        super.readNbt(nbt);
        if (nbt.get("VillagerData") instanceof class_2487 d) {
            class_3852 p = class_7923.field_41195.method_10223(class_2960.method_12829(d.getString("profession")));
            // The villager type in the data is ignored and kept at field_17073, unlike Minecraft.
            method_7195(new class_3850(class_3854.field_17073, p, d.get("level") instanceof Integer l ? l : 1));
        }
    }
}
