// Stand-in for Minecraft 1.21.1's registry.DefaultedRegistry (intermediary class_7922): a registry that answers a default value for an unknown id.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final String defaultId;

    public class_7922(String defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.defaultId = defaultId;
    }

    @Override
    public T method_10223(class_2960 id) {
        T value = super.method_10223(id);
        return value != null ? value : super.method_10223(class_2960.method_12829(defaultId));
    }
}
