// Stand-in for Minecraft 1.21.1's item.SpawnEggItem (intermediary class_1826): an item that places an entity.
package net.minecraft;

public class class_1826 extends class_1792 {
    private final class_1299<?> type;

    public class_1826(class_1299<?> type) {
        super(64, 0, null);
        this.type = type;
    }

    /** getEntityType: the "id" of the stack's entity data when it names a known type, else this egg's type. */
    public class_1299<?> method_8015(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49609);
        class_2960 id = data == null ? null : class_2960.method_12829(data.nbt().getString("id"));
        return id != null && class_7923.field_41177.method_10250(id) ? class_7923.field_41177.method_10223(id) : type;
    }
}
