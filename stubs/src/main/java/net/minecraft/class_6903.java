// Stand-in for Minecraft 1.21.1's registry.RegistryOps (intermediary class_6903): DynamicOps that also reach the registries.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;

public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final class_5455 registries;

    /**
     * Public here, while Minecraft keeps this constructor private and builds these ops through a
     * static factory.
     */
    public class_6903(DynamicOps<T> delegate, class_5455 registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public class_5455 registries() {
        return registries;
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createInt(int value) {
        return delegate.createInt(value);
    }

    @Override
    public T createMap(Map<String, T> map) {
        return delegate.createMap(map);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<Map<String, T>> getMap(T input) {
        return delegate.getMap(input);
    }
}
