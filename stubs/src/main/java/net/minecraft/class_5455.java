// Stand-in for Minecraft 1.21.1's registry.DynamicRegistryManager (intermediary class_5455): the registries by key.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** get */
    <E> class_2378<E> method_30530(class_5321<? extends class_2378<E>> key);

    /** DynamicRegistryManager.Immutable */
    interface class_6890 extends class_5455 {
    }
}
