// Stand-in for the Fabric dedicated server's host part: it loads the mods named by every fabric.mod.json on the class path
// (their "main" entrypoints), starts a server on a game folder (config/ and world/), and acts for players: join, commands,
// right-clicks, breaking blocks, screen clicks, ticks, reload and stop. The console (Main) and the tests use it.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_7157;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class Host {
    public final MinecraftServer server;
    private final PrintStream out;
    private final Map<class_3222, Integer> read = new HashMap<>();
    private final List<String> console = new ArrayList<>();

    private Host(Path gameDir, PrintStream out) {
        this.out = out;
        this.server = new MinecraftServer(gameDir.resolve("world"), this::print);
    }

    /** Loads the mods and starts a server on this game folder. */
    public static Host start(Path gameDir, PrintStream out) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Event.clearAll();
        for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        Host host = new Host(gameDir, out);
        CommandRegistrationCallback.EVENT.invoker().register(host.server.getCommandManager().getDispatcher(),
                new class_7157(), class_2170.class_5364.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(host.server);
        return host;
    }

    public class_3222 join(String name, boolean op) {
        GameProfile profile = new GameProfile(class_3222.offlineUuid(name), name);
        class_3222 p = new class_3222(server.getOverworld(), profile, op ? 4 : 0);
        p.setPosition(0.5, 64, 0.5);
        server.method_3760().method_14571().add(p);
        server.getOverworld().method_8649(p);
        server.method_3793().add(profile);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(p), new PacketSender() { }, server);
        return p;
    }

    public void leave(class_3222 p) {
        if (SimpleGui.openFor(p) != null) SimpleGui.openFor(p).close();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(p), server);
        server.method_3760().method_14571().remove(p);
        p.method_37908().removeEntity(p);
    }

    /** A command typed by a player, or by the console when player is null. */
    public int command(class_3222 player, String line) {
        return server.getCommandManager().execute(new class_2168(server, player), line);
    }

    /** Right-click with the main hand, then the off hand, on the block the player looks at (within 5 blocks). */
    public class_1269 use(class_3222 p) {
        if (!(p.method_5745(5.0, 0, false) instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) {
            return class_1269.field_5811;
        }
        class_1937 world = p.method_37908();
        for (class_1268 hand : class_1268.values()) {
            class_1269 r = UseBlockCallback.EVENT.invoker().interact(p, world, hand, hit);
            if (r != class_1269.field_5811) return r;
            class_2338 pos = hit.method_17777();
            // A sneaking player skips the block's own use only while holding something in either hand.
            boolean emptyHands = p.method_6047().method_7960() && p.method_5998(class_1268.OFF_HAND).method_7960();
            if (world.method_8321(pos) instanceof class_1263 && (!p.method_5715() || emptyHands)) {
                out.println("[" + name(p) + "] opens the container at " + pos);
                return class_1269.field_5812;
            }
            class_1799 held = p.method_5998(hand);
            class_2338 at = pos.method_10093(hit.method_17780());
            if (held.method_7909() instanceof class_1826 egg) {
                class_1297 e = egg.method_8015(held).method_5883(world);
                e.setPosition(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5);
                class_9279 data = held.method_57824(class_9334.field_49609);
                if (data != null) e.readNbt(data.nbt());
                world.method_8649(e);
                held.method_7934(1);
                out.println("[" + name(p) + "] places " + e.method_5864() + " #" + e.getId() + " at " + at);
                return class_1269.field_5812;
            }
            if (held.method_7909() instanceof class_1747 item && world.method_8320(at).isAir()) {
                world.setBlockState(at, item.method_7711().getDefaultState());
                held.method_7934(1);
                out.println("[" + name(p) + "] places " + item.method_7711() + " at " + at);
                return class_1269.field_5812;
            }
        }
        return class_1269.field_5811;
    }

    /** Right-click on an entity, main hand first. */
    public class_1269 useEntity(class_3222 p, class_1297 e) {
        for (class_1268 hand : class_1268.values()) {
            class_1269 r = UseEntityCallback.EVENT.invoker().interact(p, p.method_37908(), hand, e, new class_3966(e));
            if (r != class_1269.field_5811) return r;
        }
        return class_1269.field_5811;
    }

    /** The player breaks a block: refused when a before-break listener says no. */
    public boolean breakBlock(class_3222 p, class_2338 pos) {
        class_1937 world = p.method_37908();
        class_2680 state = world.method_8320(pos);
        class_2586 be = world.method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, p, pos, state, be)) return false;
        world.setBlockState(pos, class_2680.air());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, p, pos, state, be);
        return true;
    }

    /** A click on a slot of the screen the player has open. */
    public void click(class_3222 p, int slot, ClickType type) {
        SimpleGui gui = SimpleGui.openFor(p);
        if (gui == null) throw new IllegalStateException(name(p) + " has no screen open");
        gui.click(slot, type);
    }

    /** What the player (the console when null) was sent since the last call, one line per message. */
    public List<String> sent(class_3222 p) {
        List<String> all = p == null ? console : p.messages.stream().map(Host::render).toList();
        int from = read.getOrDefault(p, 0);
        read.put(p, all.size());
        return new ArrayList<>(all.subList(from, all.size()));
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    public void reload() {
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, null, true);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) leave(p);
    }

    public class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    /**
     * Text as a line: each clickable part is followed by its command in angle brackets; a line with a red part
     * that is no button (no click event) is marked.
     */
    public static String render(class_2561 text) {
        StringBuilder b = new StringBuilder(red(text) ? "✖ " : "");
        append(b, text);
        return b.toString();
    }

    private static boolean red(class_2561 t) {
        return t.getStyle().color() == class_124.field_1061 && t.getStyle().clickEvent() == null || t.getSiblings().stream().anyMatch(Host::red);
    }

    private static void append(StringBuilder b, class_2561 t) {
        b.append(t.content());
        if (t.getStyle().clickEvent() != null) b.append(" <").append(t.getStyle().clickEvent().value()).append(">");
        for (class_2561 s : t.getSiblings()) append(b, s);
    }

    private void print(class_3222 p, class_2561 text) {
        String line = render(text);
        if (p == null) console.add(line);
        out.println("[" + (p == null ? "console" : name(p)) + "] " + line);
    }

    private static String name(class_3222 p) {
        return p.method_5477().getString();
    }
}
