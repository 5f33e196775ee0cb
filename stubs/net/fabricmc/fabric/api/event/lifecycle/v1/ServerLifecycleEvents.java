// Stand-in for Fabric API's ServerLifecycleEvents: only SERVER_STARTING, fired by the server stand-in.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event SERVER_STARTING = new Event();

    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    public static final class Event {
        private final List<ServerStarting> callbacks = new ArrayList<>();

        public void register(ServerStarting callback) {
            callbacks.add(callback);
        }

        /** Runs every registered callback, in the order they were registered. */
        public void fire(MinecraftServer server) {
            callbacks.forEach(callback -> callback.onServerStarting(server));
        }
    }
}
