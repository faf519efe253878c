// Stand-in for Minecraft 1.21.1's registry.RegistryWrapper (intermediary class_7225).
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public interface class_7225 {
    /** RegistryWrapper.WrapperLookup: access to the registries while (de)serializing. */
    interface class_7874 {
        /** getOps */
        default <V> class_6903<V> method_57093(DynamicOps<V> delegate) {
            return new class_6903<>(delegate, (class_5455) this);
        }
    }
}
