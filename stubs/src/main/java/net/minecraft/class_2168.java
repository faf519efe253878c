// Stand-in for Minecraft 1.21.1's server.command.ServerCommandSource (intermediary class_2168): who runs a command, with
// what operator level, and where its feedback goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    /** A player's source (player non-null), or the server console's (level 4). */
    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
        this.level = player == null ? 4 : player.getPermissionLevel();
    }

    /** getPlayer */
    public class_3222 method_44023() {
        return player;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw REQUIRES_PLAYER.create();
        return player;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getName */
    public String method_9214() {
        return player == null ? "Server" : player.method_5477().getString();
    }

    public boolean hasPermissionLevel(int required) {
        return level >= required;
    }

    /** sendError: the text in red. */
    public void method_9213(class_2561 message) {
        send(message.method_27661().method_27692(class_124.field_1061));
    }

    /** sendFeedback; a broadcast also goes to the other operators, in grey italics. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        send(text);
        if (!broadcastToOps) return;
        for (class_3222 op : server.method_3760().method_14571()) {
            if (op != player && op.getPermissionLevel() >= 2) {
                op.method_7353(class_2561.method_43470("[" + method_9214() + ": ").method_10852(text)
                        .method_10852(class_2561.method_43470("]")).method_27695(class_124.field_1080, class_124.field_1056), false);
            }
        }
    }

    private void send(class_2561 text) {
        if (player != null) player.method_7353(text, false);
        else server.onMessage(null, text);
    }
}
