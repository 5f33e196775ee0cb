// Stand-in for the host's start: loads the mod, starts a server for the world folder named on the command line
// (default "world") in the working directory, then prints the world's files and the pack ids.
package net.fabricmc.loader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

public final class ServerMain {
    public static void main(String[] args) throws Exception {
        Loader.load();
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        if (Files.isDirectory(world)) {
            try (Stream<Path> files = Files.walk(world)) {
                files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println("world file: " + file));
            }
        }
        System.out.println("available packs: " + server.method_3836().method_29206());
        System.out.println("enabled packs: " + server.method_3836().method_29210());
    }
}
