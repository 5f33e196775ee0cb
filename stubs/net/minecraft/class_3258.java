// Stand-in for the game's pack resources in a zip file.
package net.minecraft;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class class_3258 implements class_3262 {
    private final File file;

    /**
     * This stub ignores the name and builtin flag, which the game's zip pack keeps.
     */
    public class_3258(String name, File file, boolean builtin) {
        this.file = file;
    }

    @Override
    public byte[] readMeta() throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("pack.mcmeta");
            if (entry == null) {
                throw new FileNotFoundException("No pack.mcmeta in " + file);
            }
            return zip.getInputStream(entry).readAllBytes();
        }
    }
}
