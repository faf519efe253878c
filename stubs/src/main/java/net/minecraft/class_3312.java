// Stand-in for Minecraft 1.21.1's util.UserCache (intermediary class_3312): the profiles of players seen before.
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.mojang.authlib.GameProfile;

public class class_3312 {
    private final Map<String, GameProfile> byName = new HashMap<>();

    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** findByName */
    public Optional<GameProfile> method_14515(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
