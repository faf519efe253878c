// Stand-in for Minecraft 1.21.1's util.collection.DefaultedList (intermediary class_2371): a fixed-size list.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> list;

    private class_2371(List<E> list) {
        this.list = list;
    }

    public static <E> class_2371<E> ofSize(int size, E fill) {
        return new class_2371<>(new ArrayList<>(java.util.Collections.nCopies(size, fill)));
    }

    @SafeVarargs
    public static <E> class_2371<E> of(E... values) {
        return new class_2371<>(Arrays.asList(values));
    }

    @Override
    public E get(int i) {
        return list.get(i);
    }

    @Override
    public E set(int i, E value) {
        // A null element is stored here, where Minecraft's set rejects null.
        return list.set(i, value);
    }

    @Override
    public int size() {
        return list.size();
    }
}
