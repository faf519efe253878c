// Stand-in for Minecraft 1.21.1's server.network.ServerPlayerEntity (intermediary class_3222): a connected player, with an
// operator level and the messages it was sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
    private final GameProfile profile;
    private final int permissionLevel;
    /** Every message sent to this player, oldest first. */
    public final List<class_2561> messages = new ArrayList<>();

    public class_3222(class_3218 world, GameProfile profile, int permissionLevel) {
        super(world);
        this.profile = profile;
        this.permissionLevel = permissionLevel;
        setUuid(profile.getId());
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
        method_5682().onMessage(this, message);
    }
}
