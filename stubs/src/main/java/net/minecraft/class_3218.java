// Stand-in for Minecraft 1.21.1's server.world.ServerWorld (intermediary class_3218).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server, String id) {
        super(server, id);
    }
}
