// Stand-in for Minecraft 1.21.1's util.Identifier (intermediary class_2960): a namespace and a path.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** tryParse: "minecraft:stone", or "stone" in the default namespace; null when not a valid id. */
    public static class_2960 method_12829(String id) {
        int i = id.indexOf(':');
        String ns = i <= 0 ? "minecraft" : id.substring(0, i);
        String p = i < 0 ? id : id.substring(i + 1);
        return ns.matches("[a-z0-9_.-]+") && p.matches("[a-z0-9_./-]+") ? new class_2960(ns, p) : null;
    }

    public String method_12836() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
