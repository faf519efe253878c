// Stand-in for Fabric API's ServerLifecycleEvents: server started, stopping, and data-pack reload.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {
    }

    public static final Event<ServerStarted> SERVER_STARTED =
            new Event<>(ls -> s -> ls.forEach(l -> l.onServerStarted(s)));
    public static final Event<ServerStopping> SERVER_STOPPING =
            new Event<>(ls -> s -> ls.forEach(l -> l.onServerStopping(s)));
    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD =
            new Event<>(ls -> (s, r, ok) -> ls.forEach(l -> l.endDataPackReload(s, r, ok)));

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    /**
     * Typed as Object in this stub, whereas Fabric API passes a LifecycledResourceManager here.
     */
    public interface EndDataPackReload {
        /** resourceManager: the reloaded resources (none in the stand-in). */
        void endDataPackReload(MinecraftServer server, Object resourceManager, boolean success);
    }
}
