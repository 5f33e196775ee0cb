// Stand-in for the game's pack resources in a folder.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_3259 implements class_3262 {
    private final Path folder;

    public class_3259(String name, Path folder, boolean builtin) {
        this.folder = folder;
    }

    @Override
    public byte[] readMeta() throws IOException {
        return Files.readAllBytes(folder.resolve("pack.mcmeta"));
    }
}
