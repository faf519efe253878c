// Stand-in for Minecraft 1.21.1's registry.Registry (intermediary class_2378): ids to entries both ways, in order, with tags.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final Map<class_2960, Set<T>> tags = new HashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /**
     * A repeated id silently replaces the old entry here, where Minecraft's registry refuses a
     * duplicate key.
     */
    public <V extends T> V register(String id, V value) {
        class_2960 i = class_2960.method_12829(id);
        byId.put(i, new class_6880.class_6883<>(this, new class_5321<>(key.value(), i), value));
        ids.put(value, i);
        return value;
    }

    /** Puts registered values (by id) into a tag of this registry. */
    public void tag(String tag, String... values) {
        Set<T> set = tags.computeIfAbsent(class_2960.method_12829(tag), k -> new HashSet<>());
        for (String v : values) set.add(method_10223(class_2960.method_12829(v)));
    }

    boolean isIn(T value, class_6862<T> tag) {
        return tag.registry().value().equals(key.value()) && tags.getOrDefault(tag.id(), Set.of()).contains(value);
    }

    public Set<T> tagged(class_2960 tag) {
        return tags.getOrDefault(tag, Set.of());
    }

    /** getId */
    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    /** get */
    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> e = id == null ? null : byId.get(id);
        return e == null ? null : e.comp_349();
    }

    /** containsId */
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    /** getEntry */
    public class_6880<T> method_47983(T value) {
        // An unregistered value gives null here; Minecraft wraps it in a direct entry instead.
        return byId.get(ids.get(value));
    }

    /** streamEntries */
    public Stream<class_6880.class_6883<T>> method_40270() {
        return byId.values().stream();
    }

    /** size */
    public int method_10204() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(class_6880.class_6883::comp_349).iterator();
    }
}
