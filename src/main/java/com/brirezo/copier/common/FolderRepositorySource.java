/*
 * Offers a pack repository the packs found directly inside one folder. Each subdirectory that
 * holds a pack.mcmeta, and each file ending in .zip, becomes a pack whose id is the prefix plus
 * the entry name. Only the top level is scanned, and it is rescanned on every call to
 * method_14453, so entries added between calls appear on the next one. A missing folder is created
 * and no packs are offered on that call. createForConfigDatapacks builds the instance for
 * config/copy/datapacks, the same folder FileCopier skips when copying into the world.
 */
package com.brirezo.copier.common;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_3258;
import net.minecraft.class_3259;
import net.minecraft.class_3264;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;

import org.slf4j.Logger;

/**
 * A pack repository source that loads packs from a specific folder.
 * Handles both directory-based and zip-based packs.
 */
public class FolderRepositorySource implements class_3285 {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path folderPath;
    private final class_3264 packType;
    private final class_5352 packSource;
    /**
     * Prepended as-is to the entry name to form the pack id: prefix file_copier/ and entry
     * terrain.zip give file_copier/terrain.zip.
     */
    private final String prefix;

    public FolderRepositorySource(Path folderPath, class_3264 packType, class_5352 packSource, String prefix) {
        this.folderPath = folderPath;
        this.packType = packType;
        this.packSource = packSource;
        this.prefix = prefix;
    }

    @Override
    public void method_14453(Consumer<class_3288> packConsumer) {
        // After creating a missing folder, the call returns without offering packs, even when
        // creation succeeds.
        if (!Files.exists(folderPath)) {
            LOGGER.debug("[File Copier] Datapack folder does not exist, creating: {}", folderPath);
            try {
                Files.createDirectories(folderPath);
                LOGGER.info("[File Copier] Created datapack folder: {}", folderPath);
            } catch (IOException e) {
                LOGGER.error("[File Copier] Failed to create datapack folder: {}", folderPath, e);
            }
            return;
        }

        if (!Files.isDirectory(folderPath)) {
            LOGGER.warn("[File Copier] Datapack path is not a directory: {}", folderPath);
            return;
        }

        LOGGER.debug("[File Copier] Scanning for datapacks in: {}", folderPath);

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folderPath)) {
            for (Path entry : stream) {
                // Null means the entry was skipped or could not be built; only non-null packs
                // reach the consumer.
                class_3288 pack = createPack(entry);
                if (pack != null) {
                    LOGGER.info("[File Copier] Loaded datapack: {}", pack.method_14463());
                    packConsumer.accept(pack);
                }
            }
        } catch (IOException e) {
            LOGGER.error("[File Copier] Failed to list datapacks in folder: {}", folderPath, e);
        }
    }

    private class_3288 createPack(Path path) {
        String fileName = path.getFileName().toString();
        String packId = prefix + fileName;

        boolean isDirectory = Files.isDirectory(path);
        // The check ignores letter case, so Pack.ZIP counts. A directory named x.zip is still
        // handled as a directory, because isDirectory is tested first.
        boolean isZip = fileName.toLowerCase().endsWith(".zip");

        LOGGER.debug("[File Copier] Checking path: {} (isDirectory={}, isZip={})", path, isDirectory, isZip);

        if (isDirectory) {
            Path packMcmeta = path.resolve("pack.mcmeta");
            if (!Files.exists(packMcmeta)) {
                LOGGER.debug("[File Copier] Skipping directory without pack.mcmeta: {}", path);
                return null;
            }
        } else if (!isZip) {
            LOGGER.debug("[File Copier] Skipping non-datapack file: {}", path);
            return null;
        }

        try {
            class_3288.class_7680 resourcesSupplier;

            if (isDirectory) {
                LOGGER.debug("[File Copier] Creating PathPackResources for directory: {}", path);
                // The lambdas capture path, so the resources are created only when the supplier is
                // invoked, not here.
                resourcesSupplier = (name) -> new class_3259(name, path, false);
            } else {
                LOGGER.debug("[File Copier] Creating FilePackResources for zip: {}", path);
                resourcesSupplier = (name) -> new class_3258(name, path.toFile(), false);
            }

            class_3288 pack = class_3288.method_45275(
                    packId,
                    class_2561.method_43470(fileName),
                    true,
                    resourcesSupplier,
                    packType,
                    class_3288.class_3289.field_14280,
                    packSource
            );

            // A null result is only logged and is returned, so the caller skips the entry.
            if (pack == null) {
                LOGGER.warn("[File Copier] Pack.readMetaAndCreate returned null for: {}", path);
            }

            return pack;

        } catch (Exception e) {
            LOGGER.error("Failed to create pack from path: {}", path, e);
            return null;
        }
    }

    /**
     * Creates a repository source for the config/copy/datapacks folder.
     */
    public static FolderRepositorySource createForConfigDatapacks() {
        // This path is relative, so it resolves against the process working directory.
        Path datapacksFolder = Path.of("config", "copy", FileCopier.DATAPACKS_FOLDER);
        return new FolderRepositorySource(
                datapacksFolder,
                class_3264.field_14190,
                class_5352.field_25350,
                "file_copier/"
        );
    }
}
