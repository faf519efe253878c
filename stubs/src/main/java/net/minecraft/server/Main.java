// Stand-in for the Fabric dedicated server's console: starts the Host on a game folder (default run/) and reads console lines
// from a file or stdin ('#' starts a comment). Player messages print as "[name] text", console feedback as "[console] text".
package net.minecraft.server;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import com.norralor.home.api.DynastyHomeAPI;
import com.norralor.salary.api.DynastyEconomy;
import com.norralor.salary.api.DynastyJobs;
import com.norralor.salary.api.DynastySolar;
import com.norralor.salary.job.SalaryTrigger;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1492;
import net.minecraft.class_1496;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class Main {
    private final Host host;
    private final PrintStream out;

    public Main(Host host, PrintStream out) {
        this.host = host;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        // The first argument is read as the game folder and the second as a file of console lines,
        // whereas Minecraft's own server main parses named options such as --nogui.
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        Main console = new Main(host, System.out);
        BufferedReader in = args.length > 1 ? Files.newBufferedReader(Path.of(args[1]))
                : new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!console.run(line)) return;
        }
        host.stop();
    }

    /** Runs one console line; false once the server stopped. */
    public boolean run(String line) {
        String l = line.replaceAll("(^|\\s)#.*$", "").stripLeading();
        // A completion keeps its trailing space: it asks for the next argument.
        if (!l.startsWith("complete ")) l = l.trim();
        if (l.isEmpty()) return true;
        out.println("> " + l);
        try {
            return dispatch(l);
        } catch (RuntimeException | InterruptedException e) {
            out.println("[console] ✖ " + e);
            return true;
        }
    }

    /** Runs one console line, letting its errors through; false once the server stopped. */
    public boolean dispatch(String l) throws InterruptedException {
        // Only a line starting with '/' reaches the command manager here, and the other lines are
        // console verbs of this class; the real server console runs every line as a command, with
        // or without that slash.
        if (l.startsWith("/")) {
            host.command(null, l);
            return true;
        }
        int colon = l.indexOf(": /");
        if (colon > 0 && !l.substring(0, colon).contains(" ")) {
            host.command(player(l.substring(0, colon)), l.substring(colon + 2));
            return true;
        }
        String[] a = l.split(" ");
        switch (a[0]) {
            case "join" -> host.join(a[1], a.length > 2 && a[2].equals("op"));
            case "leave" -> host.leave(player(a[1]));
            case "perm" -> Permissions.set(player(a[1]), a[2], Boolean.parseBoolean(a[3]));
            case "tp" -> player(a[1]).teleport(a.length > 5 ? world(a[5]) : player(a[1]).method_37908(),
                    d(a[2]), d(a[3]), d(a[4]));
            case "sneak" -> player(a[1]).setSneaking(a[2].equals("on"));
            case "hold" -> {
                class_3222 p = player(a[1]);
                p.method_31548().field_7547.set(p.method_31548().selectedSlot, stack(a, 2));
            }
            case "give" -> player(a[1]).method_31548().method_7398(stack(a, 2));
            case "inv" -> {
                class_3222 p = player(a[1]);
                printInventory(p.method_31548());
                p.method_31548().dropped.forEach(s -> out.println("  dropped: " + describe(s)));
            }
            case "block" -> world(null).setBlockState(pos(a, 1), blockState(a));
            case "fill" -> {
                class_1263 inv = (class_1263) world(null).method_8321(pos(a, 1));
                class_1799 s = stack(a, 4);
                for (int i = 0, left = s.method_7947(); i < inv.method_5439() && left > 0; i++) {
                    if (!inv.method_5438(i).method_7960()) continue;
                    int n = Math.min(left, s.method_7914());
                    inv.method_5447(i, s.method_46651(n));
                    left -= n;
                }
            }
            case "contents" -> printInventory((class_1263) world(null).method_8321(pos(a, 1)));
            case "look" -> look(player(a[1]), pos(a, 2), a.length > 5 ? class_2350.valueOf(a[5].toUpperCase(Locale.ROOT)) : null);
            case "use" -> out.println("  -> " + host.use(player(a[1])));
            case "break" -> out.println("  -> " + (host.breakBlock(player(a[1]), pos(a, 2)) ? "broken" : "refused"));
            case "spawn" -> spawn(a);
            case "entities" -> {
                for (class_1297 e : world(null).getEntities()) {
                    out.println("  #" + e.getId() + " " + e.method_5864() + " \"" + e.method_5477().getString() + "\" at "
                            + e.method_19538() + " " + e.method_5752());
                }
            }
            case "useentity" -> out.println("  -> " + host.useEntity(player(a[1]), entity(a[2])));
            case "complete" -> complete(player(a[1]), l.substring(l.indexOf('/') + 1));
            case "gui" -> printGui(player(a[1]));
            case "click" -> host.click(player(a[1]), Integer.parseInt(a[2]), a.length < 4 || a[3].equals("left")
                    ? ClickType.MOUSE_LEFT : a[3].equals("right") ? ClickType.MOUSE_RIGHT : ClickType.MOUSE_LEFT_SHIFT);
            case "put" -> put(player(a[1]), Integer.parseInt(a[2]), stack(a, 3));
            case "type" -> ((AnvilInputGui) SimpleGui.openFor(player(a[1]))).onInput(l.split(" ", 3)[2]);
            case "close" -> SimpleGui.openFor(player(a[1])).close();
            case "money" -> {
                DynastyEconomy.setBalance(uuid(a[1]), Long.parseLong(a[2]));
                DynastySolar.setBalance(uuid(a[1]), Long.parseLong(a[3]));
            }
            case "balance" -> out.println("  " + a[1] + ": " + DynastyEconomy.format(DynastyEconomy.getBalance(uuid(a[1])))
                    + ", " + DynastySolar.format(DynastySolar.getBalance(uuid(a[1]))));
            case "job" -> {
                List<DynastyJobs.Rule> rules = new ArrayList<>();
                for (String r : Arrays.copyOfRange(a, 3, a.length)) {
                    String[] kv = r.split("[=/]");
                    rules.add(new DynastyJobs.Rule(SalaryTrigger.valueOf(kv[0]), Integer.parseInt(kv[2]), Integer.parseInt(kv[1])));
                }
                DynastyJobs.setJob(uuid(a[1]), new DynastyJobs.Job(a[2], rules));
            }
            case "ville" -> DynastyHomeAPI.fonderVille(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            case "letters" -> DynastyHomeAPI.lettres(uuid(a[1])).forEach(t -> out.println("  [" + t.expediteur() + "] "
                    + t.titre() + " : " + String.join(" / ", t.lignes())));
            case "tick" -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "sleep" -> Thread.sleep(Long.parseLong(a[1]));
            case "reload" -> host.reload();
            case "stop" -> {
                host.stop();
                return false;
            }
            default -> out.println("[console] ✖ unknown line: " + l);
        }
        return true;
    }

    private class_3222 player(String name) {
        class_3222 p = host.player(name);
        if (p == null) throw new IllegalArgumentException(name + " is not connected");
        return p;
    }

    private static UUID uuid(String name) {
        return class_3222.offlineUuid(name);
    }

    private class_1937 world(String id) {
        return id == null ? host.server.getOverworld() : host.server.getWorld(id.contains(":") ? id : "minecraft:" + id);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static class_2338 pos(String[] a, int i) {
        return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static class_2680 blockState(String[] a) {
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_12829(a[4]));
        class_2680 state = block.getDefaultState();
        if (block instanceof class_2281 && a.length > 6) {
            state = state.with(class_2281.field_10770, class_2745.valueOf(a[5].toUpperCase(Locale.ROOT)))
                    .with(class_2281.FACING, class_2350.valueOf(a[6].toUpperCase(Locale.ROOT)));
        }
        return state;
    }

    /** item [count] [enchantment=level...] [damage=n] */
    private class_1799 stack(String[] a, int i) {
        class_1799 s = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(a[i])),
                a.length > i + 1 && a[i + 1].matches("\\d+") ? Integer.parseInt(a[i + 1]) : 1);
        class_2378<class_1887> reg = host.server.method_30611().method_30530(class_7924.field_41265);
        Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels = new Object2IntLinkedOpenHashMap<>();
        for (String opt : Arrays.copyOfRange(a, i + 1, a.length)) {
            String[] kv = opt.split("=");
            if (kv.length != 2) continue;
            if (kv[0].equals("damage")) s.setDamage(Integer.parseInt(kv[1]));
            else levels.put(reg.method_47983(reg.method_10223(class_2960.method_12829(kv[0]))), Integer.parseInt(kv[1]));
        }
        if (!levels.isEmpty()) {
            s.method_57379(s.method_31574(class_1802.field_8598) ? class_9334.field_49643 : class_9334.field_49633,
                    new class_9304(levels));
        }
        return s;
    }

    private static String describe(class_1799 s) {
        StringBuilder b = new StringBuilder(s.method_7947() + " × " + s.method_7964().getString() + " (" + s.method_7909() + ")");
        if (s.method_7919() > 0) b.append(" damage ").append(s.method_7919());
        for (var type : List.of(class_9334.field_49633, class_9334.field_49643)) {
            class_9304 e = s.method_57824(type);
            if (e != null) e.levels().forEach((k, v) -> b.append(" ").append(((class_6880.class_6883<class_1887>) k)
                    .method_40237().method_29177().getPath()).append("=").append(v));
        }
        return b.toString();
    }

    private void printInventory(class_1263 inv) {
        for (int i = 0; i < inv.method_5439(); i++) {
            if (!inv.method_5438(i).method_7960()) out.println("  " + i + ": " + describe(inv.method_5438(i)));
        }
    }

    /** Turns the player's eyes toward the block (toward that face's centre when a face is given). */
    private static void look(class_3222 p, class_2338 pos, class_2350 face) {
        class_243 target = class_243.method_24953(pos);
        if (face != null) target = target.add(face.dx * 0.5, face.dy * 0.5, face.dz * 0.5);
        class_243 eye = p.getEyePos();
        double dx = target.field_1352 - eye.field_1352;
        double dy = target.field_1351 - eye.field_1351;
        double dz = target.field_1350 - eye.field_1350;
        p.setAngles((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz))));
    }

    /** spawn <type> x y z [leash=name] [baby] [owner=name] [saddle] [armor] [chest] */
    private void spawn(String[] a) {
        class_1297 e = class_7923.field_41177.method_10223(class_2960.method_12829(a[1])).method_5883(world(null));
        e.setPosition(d(a[2]), d(a[3]), d(a[4]));
        for (String opt : Arrays.copyOfRange(a, 5, a.length)) {
            String[] kv = opt.split("=");
            switch (kv[0]) {
                case "leash" -> ((class_1308) e).setLeashHolder(player(kv[1]));
                case "baby" -> ((class_1308) e).setBaby(true);
                case "owner" -> {
                    if (e instanceof class_1496 h) h.setOwnerUuid(uuid(kv[1]));
                    else ((class_1321) e).setOwnerUuid(uuid(kv[1]));
                }
                case "saddle" -> ((class_1496) e).setSaddled(true);
                case "armor" -> ((class_1308) e).setBodyArmor(new class_1799(class_1802.field_8598));
                case "chest" -> ((class_1492) e).setHasChest(true);
                default -> throw new IllegalArgumentException("unknown option " + opt);
            }
        }
        world(null).method_8649(e);
        out.println("  #" + e.getId() + " " + e.method_5864());
    }

    private class_1297 entity(String id) {
        for (class_1297 e : world(null).getEntities()) if (("#" + e.getId()).equals(id) || String.valueOf(e.getId()).equals(id)) return e;
        throw new IllegalArgumentException("no entity " + id);
    }

    private void complete(class_3222 p, String partial) {
        ParseResults<class_2168> parse = host.server.getCommandManager().getDispatcher().parse(partial, new class_2168(host.server, p));
        List<String> texts = host.server.getCommandManager().getDispatcher().getCompletionSuggestions(parse).join()
                .getList().stream().map(Suggestion::getText).toList();
        out.println("  " + texts);
    }

    private void printGui(class_3222 p) {
        SimpleGui gui = SimpleGui.openFor(p);
        if (gui == null) {
            out.println("  (no screen)");
            return;
        }
        out.println("  [" + gui.getTitle().getString() + "]" + (gui instanceof AnvilInputGui an ? " input: \"" + an.getInput() + "\"" : ""));
        for (int i = 0; i < gui.getSize(); i++) {
            GuiElementInterface e = gui.getSlot(i);
            class_1735 r = gui.getSlotRedirect(i);
            // The mod's filler panes have an empty name.
            if (e != null && !(e.getItemStack().method_31574(class_1802.field_8871)
                    && e.getItemStack().method_7964().getString().isEmpty())) {
                out.println("  " + i + ": " + describe(e.getItemStack())
                        + e.getLore().stream().map(t -> " | " + t.getString()).reduce("", String::concat));
            } else if (r != null && !r.getStack().method_7960()) {
                out.println("  " + i + ": [deposit] " + describe(r.getStack()));
            }
        }
    }

    /** Moves items from the player's inventory into a redirected slot of the open screen. */
    private void put(class_3222 p, int slot, class_1799 s) {
        class_1735 target = SimpleGui.openFor(p).getSlotRedirect(slot);
        int left = s.method_7947();
        for (int i = 0; i < p.method_31548().method_5439() && left > 0; i++) {
            class_1799 st = p.method_31548().method_5438(i);
            if (!class_1799.method_31577(st, s)) continue;
            int n = Math.min(left, st.method_7947());
            st.method_7934(n);
            left -= n;
        }
        int moved = s.method_7947() - left;
        class_1799 before = target.getStack();
        target.setStack(s.method_46651(moved + (before.method_7960() ? 0 : before.method_7947())));
    }
}
