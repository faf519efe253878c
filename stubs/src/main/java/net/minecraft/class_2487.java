// Stand-in for Minecraft 1.21.1's nbt.NbtCompound (intermediary class_2487): named values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** putBoolean */
    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    /** put */
    public class_2520 method_10566(String key, class_2520 value) {
        return values.put(key, value) instanceof class_2520 old ? old : null;
    }

    /** putInt */
    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    /** putString */
    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean getBoolean(String key) {
        // Only a stored true counts; Minecraft reads any nonzero number as true, so putInt(key, 1)
        // reads true there.
        return Boolean.TRUE.equals(values.get(key));
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
