/*
 * Reads one boolean switch, copyExisting, from a properties file under the config folder into a
 * public static field that other code reads after calling load. When the file is missing, load
 * writes a commented default file and returns without parsing it, so the field keeps its current
 * value. Any I/O failure is logged, and the field again keeps whatever value it had.
 */
package com.brirezo.copier.common;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Simple configuration for the File Copier mod.
 * Reads from config/file_copier.properties
 */
public class CopierConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Path CONFIG_PATH = Path.of("config", "file_copier.properties");

    /**
     * Starts as true and is overwritten only by a successful read of an existing file.
     */
    public static boolean COPY_EXISTING = true;

    public static void load() {
        try {
            if (!Files.exists(CONFIG_PATH)) {
                createDefault();
                return;
            }

            Properties props = new Properties();
            try (InputStream in = Files.newInputStream(CONFIG_PATH)) {
                props.load(in);
            }

            // parseBoolean gives true only for the text "true" in any letter case, so a value such
            // as "yes" turns copying off; an absent key falls back to true.
            COPY_EXISTING = Boolean.parseBoolean(props.getProperty("copyExisting", "true"));

            LOGGER.info("Loaded File Copier config: copyExisting={}", COPY_EXISTING);
        } catch (IOException e) {
            LOGGER.error("Failed to load config, using defaults", e);
        }
    }

    private static void createDefault() throws IOException {
        // The parent folder is created first because writeString does not create missing
        // directories.
        Files.createDirectories(CONFIG_PATH.getParent());

        String content = """
                # File Copier Configuration

                # copyExisting = true
                # Set to false if you only want files copied into new worlds, not existing ones.
                copyExisting=true

                # ===========================================
                # FOLDER STRUCTURE
                # ===========================================
                #
                # config/copy/
                #   ├── datapacks/           <- Datapacks here are loaded BEFORE world generation!
                #   │   ├── my_datapack/     <- These affect terrain generation at spawn
                #   │   │   ├── pack.mcmeta
                #   │   │   └── data/
                #   │   └── another.zip
                #   │
                #   └── (other files)        <- Copied into world folder after creation
                #
                # IMPORTANT: Datapacks that modify terrain generation (custom biomes, structures,
                # worldgen features) should be placed in config/copy/datapacks/ to ensure they
                # affect the spawn area and all generated terrain from the start.
                """;

        Files.writeString(CONFIG_PATH, content);
        LOGGER.info("Created default File Copier config at {}", CONFIG_PATH);
    }
}
