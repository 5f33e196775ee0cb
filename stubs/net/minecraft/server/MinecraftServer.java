// Stand-in for the game's server: a world folder and its pack repository, no game.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3283;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldFolder;
    private final class_3283 packRepository = new class_3283();

    /** Builds the pack repository, then scans it and enables what it found, as a world load does. */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        packRepository.method_14445();
        packRepository.setEnabled(packRepository.method_29206());
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.fire(this);
    }

    public Path method_27050(class_5218 resource) {
        return worldFolder.resolve(resource.path).normalize();
    }

    public class_3283 method_3836() {
        return packRepository;
    }

    /** Enables the given pack ids; the reload is done when this returns. */
    public CompletableFuture<Void> method_29439(Collection<String> packIds) {
        packRepository.setEnabled(packIds);
        return CompletableFuture.completedFuture(null);
    }
}
