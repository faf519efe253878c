// Stand-in for Minecraft 1.21.1's MinecraftServer: the world folder, worlds, players, registries and recipes of a running
// dedicated server. Messages sent to players and to the console are handed to one listener.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_1863;
import net.minecraft.class_1887;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Holds a fixed world folder, worlds, registries and recipes, and passes every message for a
 * player or the console to one listener rather than sending it over a network as the real server
 * does.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final BiConsumer<class_3222, class_2561> messages;
    private final class_3218 overworld = new class_3218(this, "minecraft:overworld");
    /**
     * Only two worlds exist here, the overworld and the nether, whereas a running server also
     * loads the end.
     */
    private final List<class_3218> worlds = List.of(overworld, new class_3218(this, "minecraft:the_nether"));
    private final class_3324 playerManager = new class_3324();
    private final class_3312 userCache = new class_3312();
    private final class_2170 commandManager = new class_2170();
    private final class_2378<class_1887> enchantments = VanillaData.enchantments();
    private final class_1863 recipes = VanillaData.recipes();
    private final class_5455.class_6890 registries = new class_5455.class_6890() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> class_2378<E> method_30530(class_5321<? extends class_2378<E>> key) {
            if (key.equals(class_7924.field_41265)) return (class_2378<E>) enchantments;
            if (key.equals(class_7924.field_41197)) return (class_2378<E>) class_7923.field_41178;
            if (key.equals(class_7924.field_41254)) return (class_2378<E>) class_7923.field_41175;
            if (key.equals(class_7924.field_41266)) return (class_2378<E>) class_7923.field_41177;
            // Only these four registry keys are answered, and any other throws, whereas the real
            // server holds every registry.
            throw new IllegalArgumentException("Unknown registry " + key);
        }
    };

    /** messages receives (player, text) for what a player is sent, (null, text) for the console's feedback. */
    public MinecraftServer(Path worldDir, BiConsumer<class_3222, class_2561> messages) {
        this.worldDir = worldDir;
        this.messages = messages;
    }

    public void onMessage(class_3222 player, class_2561 text) {
        messages.accept(player, text);
    }

    /** getSavePath */
    public Path method_27050(class_5218 path) {
        return worldDir.resolve(path.relativePath());
    }

    /** getRegistryManager */
    public class_5455.class_6890 method_30611() {
        return registries;
    }

    /** getRecipeManager */
    public class_1863 method_3772() {
        return recipes;
    }

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        return worlds;
    }

    public class_3218 getOverworld() {
        return overworld;
    }

    public class_3218 getWorld(String id) {
        for (class_3218 w : worlds) if (w.method_27983().method_29177().toString().equals(id)) return w;
        return null;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getUserCache */
    public class_3312 method_3793() {
        return userCache;
    }

    /** getPlayerNames */
    public String[] method_3858() {
        return playerManager.method_14571().stream().map(p -> p.method_5477().getString()).toArray(String[]::new);
    }

    public class_2170 getCommandManager() {
        return commandManager;
    }
}
