// Stand-in for DataFixerUpper's Codec (com.mojang.serialization): reads a value from, and writes it to, a serialized form.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
