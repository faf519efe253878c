// Stand-in for Minecraft 1.21.1's entity.Entity (intermediary class_1297): a thing in a world with an id, a position and tags.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonParser;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 world;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private float pitch;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean sneaking;
    private boolean removed;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public int getId() {
        return id;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType */
    public class_1299<?> method_5864() {
        return type;
    }

    /** getWorld */
    public class_1937 method_37908() {
        return world;
    }

    /** getServer */
    public MinecraftServer method_5682() {
        return world.getServer();
    }

    /** getPos */
    public class_243 method_19538() {
        return pos;
    }

    public void setPosition(double x, double y, double z) {
        pos = new class_243(x, y, z);
    }

    /** Moves the entity, into another world if need be. */
    public void teleport(class_1937 to, double x, double y, double z) {
        if (to != world) {
            world.removeEntity(this);
            world = to;
            to.method_8649(this);
        }
        setPosition(x, y, z);
    }

    /** getYaw */
    public float method_36454() {
        return yaw;
    }

    public void setAngles(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        setAngles(yaw, pitch);
    }

    /** setHeadYaw (one head and body yaw here) */
    public void method_5847(float yaw) {
        // In Minecraft, head and body yaw are kept apart from the look yaw; here this and
        // setBodyYaw overwrite the yaw the raycast uses.
        this.yaw = yaw;
    }

    /** setBodyYaw */
    public void method_5636(float yaw) {
        this.yaw = yaw;
    }

    /** getCommandTags */
    public Set<String> method_5752() {
        return commandTags;
    }

    /** addCommandTag */
    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    /** removeCommandTag */
    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    /** setCustomName */
    public void method_5665(class_2561 name) {
        customName = name;
    }

    /** setCustomNameVisible */
    public void method_5880(boolean visible) {
        customNameVisible = visible;
    }

    /** setInvulnerable */
    public void method_5684(boolean value) {
        invulnerable = value;
    }

    /** setSilent */
    public void method_5803(boolean value) {
        silent = value;
    }

    /** getName: the custom name, else the type's name in words. */
    public class_2561 method_5477() {
        if (customName != null) return customName;
        // Minecraft returns the type's translatable name; this stub builds plain text from the id
        // path, so "easy_npc:humanoid" gives "Humanoid".
        String path = class_7923.field_41177.method_10221(type).getPath();
        return class_2561.method_43470(Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' '));
    }

    /** getDisplayName */
    public class_2561 method_5476() {
        return method_5477();
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** isAlive */
    public boolean method_5805() {
        return !removed;
    }

    /** discard */
    public void method_31472() {
        removed = true;
        world.removeEntity(this);
    }

    /** getBoundingBox */
    public class_238 method_5829() {
        double w = type.width / 2;
        return new class_238(pos.field_1352 - w, pos.field_1351, pos.field_1350 - w,
                pos.field_1352 + w, pos.field_1351 + type.height, pos.field_1350 + w);
    }

    public class_243 getEyePos() {
        // Players get 1.53 here (0.85 × 1.8), not Minecraft's 1.62.
        return pos.add(0, type.height * 0.85, 0);
    }

    /** squaredDistanceTo (entity) */
    public double method_5858(class_1297 other) {
        return pos.method_1025(other.pos);
    }

    /** squaredDistanceTo (point) */
    public double method_5707(class_243 point) {
        return pos.method_1025(point);
    }

    /** raycast: the first non-air block along the look direction, within maxDistance of the eyes. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        double y = Math.toRadians(yaw);
        double p = Math.toRadians(pitch);
        double dx = -Math.sin(y) * Math.cos(p);
        double dy = -Math.sin(p);
        double dz = Math.cos(y) * Math.cos(p);
        class_243 eye = getEyePos();
        class_2338 previous = class_2338.method_49638(eye);
        // Walks the ray in 0.01-block steps and treats each non-air cell as a full cube, unlike
        // Minecraft's shape-based raycast; tickDelta and includeFluids are ignored.
        for (double t = 0; t <= maxDistance; t += 0.01) {
            class_243 at = eye.add(dx * t, dy * t, dz * t);
            class_2338 bp = class_2338.method_49638(at);
            if (bp.equals(previous)) continue;
            if (!world.method_8320(bp).isAir()) {
                class_2350 side = class_2350.UP;
                for (class_2350 d : class_2350.values()) {
                    if (bp.method_10093(d).equals(previous)) side = d;
                }
                return new class_3965(at, side, bp, false);
            }
            previous = bp;
        }
        // A miss holds the eye position, whereas Minecraft's missed result holds the ray's end.
        return new class_3965(eye, class_2350.UP, previous, true);
    }

    /** Reads the entity data an item carries (a spawn egg's): tags, name and flags. */
    public void readNbt(class_2487 nbt) {
        if (nbt.get("Tags") instanceof class_2499 tags) {
            for (class_2520 t : tags) if (t instanceof class_2519 s) method_5780(s.value());
        }
        if (!nbt.getString("CustomName").isEmpty()) {
            // Only the "text" field is kept; Minecraft reads the whole JSON text component.
            var o = JsonParser.parseString(nbt.getString("CustomName")).getAsJsonObject();
            method_5665(class_2561.method_43470(o.get("text").getAsString()));
        }
        method_5880(nbt.getBoolean("CustomNameVisible"));
        method_5684(nbt.getBoolean("Invulnerable"));
        method_5803(nbt.getBoolean("Silent"));
    }
}
