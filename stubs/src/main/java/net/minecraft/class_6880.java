// Stand-in for Minecraft 1.21.1's registry.entry.RegistryEntry (intermediary class_6880): a registered value.
package net.minecraft;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** isIn */
    boolean method_40220(class_6862<T> tag);

    /** RegistryEntry.Reference: an entry that knows its key. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2378<T> registry;
        private final class_5321<T> key;
        private final T value;

        class_6883(class_2378<T> registry, class_5321<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return registry.isIn(value, tag);
        }

        /** registryKey */
        public class_5321<T> method_40237() {
            return key;
        }
    }
}
