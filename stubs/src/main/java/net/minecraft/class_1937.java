// Stand-in for Minecraft 1.21.1's world.World (intermediary class_1937): block states, block entities and entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public class class_1937 {
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();

    public class_1937(MinecraftServer server, String id) {
        this.server = server;
        this.key = new class_5321<>(new class_2960("minecraft", "dimension"), class_2960.method_12829(id));
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** isClient */
    public boolean method_8608() {
        // Always false; Minecraft returns true on client worlds.
        return false;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = states.get(pos);
        return s != null ? s : class_2680.air();
    }

    /** getBlockEntity */
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** Places a block, with a fresh block entity when the block has one; air removes it. */
    public void setBlockState(class_2338 pos, class_2680 state) {
        // Unlike Minecraft, there are no neighbour updates or flags, and setting the same state
        // again replaces the block entity, which Minecraft leaves untouched.
        blockEntities.remove(pos);
        if (state.isAir()) {
            states.remove(pos);
            return;
        }
        states.put(pos, state);
        class_2586 be = state.method_26204().createBlockEntity();
        if (be != null) blockEntities.put(pos, be);
    }

    public List<class_1297> getEntities() {
        return entities;
    }

    /** getOtherEntities */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8390(class_1297.class, box, e -> e != except);
    }

    /** getEntitiesByClass */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (type.isInstance(e) && e.method_5829().intersects(box) && predicate.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        return entities.add(entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }
}
