// Stand-in for Minecraft 1.21.1's item.ItemStack (intermediary class_1799): an item, a count, wear and data components.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mirrors an item stack, but unlike Minecraft, which keeps wear in its damage data component, this
 * stub holds damage in a separate field beside the components map.
 */
public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);
    /** CODEC: {"id", "count", "components": {damage, custom_name, enchantments, stored_enchantments}}. */
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> decode(ops, m));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            return encode(ops, stack);
        }
    };

    private final class_1792 item;
    private int count;
    private int damage;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getItem */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 i) {
        return method_7909() == i;
    }

    /** isIn */
    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.method_47983(method_7909()).method_40220(tag);
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** decrement */
    public void method_7934(int n) {
        count -= n;
    }

    /** getMaxCount */
    public int method_7914() {
        return method_7909().getMaxCount();
    }

    /** isDamageable */
    public boolean method_7963() {
        return method_7909().getMaxDamage() > 0;
    }

    /** getMaxDamage */
    public int method_7936() {
        return method_7909().getMaxDamage();
    }

    /** getDamage */
    public int method_7919() {
        return damage;
    }

    /**
     * Stores the value as given; Minecraft clamps damage to between 0 and the item's maximum.
     */
    public void setDamage(int damage) {
        this.damage = damage;
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) {
        return (T) components.get(type);
    }

    /** set */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** getName: the custom name, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().getName();
    }

    /** copyWithCount */
    public class_1799 method_46651(int n) {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, n);
        c.damage = damage;
        c.components.putAll(components);
        return c;
    }

    public class_1799 copy() {
        return method_46651(method_7947());
    }

    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.damage == b.damage && a.components.equals(b.components);
    }

    private static <T> DataResult<T> encode(DynamicOps<T> ops, class_1799 s) {
        if (s.method_7960()) return DataResult.error(() -> "Empty stack");
        Map<String, T> comps = new LinkedHashMap<>();
        if (s.damage > 0) comps.put("minecraft:damage", ops.createInt(s.damage));
        class_2561 name = s.method_57824(class_9334.field_49631);
        // Only the plain text is written, so the styling of a custom name is lost, unlike
        // Minecraft, which stores the full text component.
        if (name != null) comps.put("minecraft:custom_name", ops.createString(name.getString()));
        for (class_9331<class_9304> type : new class_9331[]{class_9334.field_49633, class_9334.field_49643}) {
            class_9304 ench = s.method_57824(type);
            if (ench == null) continue;
            if (!(ops instanceof class_6903<T> registryOps)) return DataResult.error(() -> "No registry access");
            class_2378<class_1887> reg = registryOps.registries().method_30530(class_7924.field_41265);
            Map<String, T> levels = new LinkedHashMap<>();
            ench.levels().forEach((e, lvl) -> levels.put(reg.method_10221(e.comp_349()).toString(), ops.createInt(lvl)));
            comps.put(type.toString(), ops.createMap(levels));
        }
        Map<String, T> m = new LinkedHashMap<>();
        m.put("id", ops.createString(class_7923.field_41178.method_10221(s.method_7909()).toString()));
        m.put("count", ops.createInt(s.method_7947()));
        if (!comps.isEmpty()) m.put("components", ops.createMap(comps));
        return DataResult.success(ops.createMap(m));
    }

    private static <T> DataResult<class_1799> decode(DynamicOps<T> ops, Map<String, T> m) {
        String idText = ops.getStringValue(m.get("id")).result().orElse("");
        class_2960 id = class_2960.method_12829(idText);
        if (id == null || !class_7923.field_41178.method_10250(id) || id.getPath().equals("air")) {
            return DataResult.error(() -> "Unknown item id: " + idText);
        }
        // The count is not range-checked here, whereas Minecraft's codec only accepts 1 to 99.
        int count = m.containsKey("count") ? ops.getNumberValue(m.get("count")).result().orElse(1).intValue() : 1;
        class_1799 s = new class_1799(class_7923.field_41178.method_10223(id), count);
        if (!m.containsKey("components")) return DataResult.success(s);
        Map<String, T> comps = ops.getMap(m.get("components")).result().orElse(Map.of());
        for (Map.Entry<String, T> c : comps.entrySet()) {
            switch (c.getKey()) {
                case "minecraft:damage" -> s.damage = ops.getNumberValue(c.getValue()).result().orElse(0).intValue();
                case "minecraft:custom_name" -> s.method_57379(class_9334.field_49631,
                        class_2561.method_43470(ops.getStringValue(c.getValue()).result().orElse("")));
                case "minecraft:enchantments", "minecraft:stored_enchantments" -> {
                    if (!(ops instanceof class_6903<T> registryOps)) return DataResult.error(() -> "No registry access");
                    class_2378<class_1887> reg = registryOps.registries().method_30530(class_7924.field_41265);
                    Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels = new Object2IntLinkedOpenHashMap<>();
                    for (Map.Entry<String, T> e : ops.getMap(c.getValue()).result().orElse(Map.of()).entrySet()) {
                        class_1887 ench = reg.method_10223(class_2960.method_12829(e.getKey()));
                        if (ench == null) return DataResult.error(() -> "Unknown enchantment: " + e.getKey());
                        levels.put(reg.method_47983(ench), ops.getNumberValue(e.getValue()).result().orElse(1).intValue());
                    }
                    s.method_57379(c.getKey().equals("minecraft:enchantments") ? class_9334.field_49633
                            : class_9334.field_49643, new class_9304(levels));
                }
                // Only damage, custom name, enchantments and stored enchantments decode, and
                // encode likewise drops every other component; Minecraft's codec handles every
                // registered component.
                default -> {
                    return DataResult.error(() -> "Unknown component: " + c.getKey());
                }
            }
        }
        return DataResult.success(s);
    }
}
