/*
 * On server start, copies every regular file under a copy root into the world folder, keeping
 * relative paths and skipping anything under the datapacks subfolder. onServerStart reloads the
 * config first, then treats the world as new when level.dat_old is absent; with copyExisting off,
 * worlds that are not new are left untouched. A file whose MD5 digest already matches its
 * destination is not rewritten, so repeated starts write only changed or missing files. If any
 * written path contains "datapack" or "data_pack", the pack repository is rescanned and packs that
 * were not there before are added to the selection before an asynchronous reload.
 */
package com.brirezo.copier.common;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.class_3283;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public class FileCopier {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String DATAPACKS_FOLDER = "datapacks";

    public static void onServerStart(MinecraftServer server, File copyRoot) {
        CopierConfig.load();

        // This path is the destination root; each source file's path relative to copyRoot is
        // resolved against it.
        File worldRoot = server.method_27050(class_5218.field_24188).toFile();

        boolean isNewWorld = isNewWorld(worldRoot);

        if (!CopierConfig.COPY_EXISTING && !isNewWorld) {
            LOGGER.debug("copyExisting is false and world already exists, skipping file copy.");
            return;
        }

        // A missing source folder is created along with an empty datapacks subfolder, and the
        // method returns because there is nothing to copy yet. A failed mkdirs is only logged.
        if (!copyRoot.exists()) {
            LOGGER.info("Copy source folder does not exist, creating: {}", copyRoot.getAbsolutePath());
            if (!copyRoot.mkdirs()) {
                LOGGER.error("Failed to create copy source folder: {}", copyRoot.getAbsolutePath());
            }

            File datapacksFolder = new File(copyRoot, DATAPACKS_FOLDER);
            if (!datapacksFolder.exists()) {
                datapacksFolder.mkdirs();
            }
            return;
        }

        LOGGER.info("Copying files from '{}' into world '{}' (new world: {})",
                copyRoot, worldRoot, isNewWorld);

        int copied = 0;
        boolean copiedWorldDatapacks = false;

        for (File sourceFile : getFilesRecursively(copyRoot)) {
            String relativePath = copyRoot.toPath().relativize(sourceFile.toPath()).toString();

            // Both separators are checked, so datapacks\pack.zip and datapacks/pack.zip are both
            // skipped. A plain file named datapacks at the root is still copied, because the
            // prefix needs a trailing separator.
            if (relativePath.startsWith(DATAPACKS_FOLDER + File.separator)
                    || relativePath.startsWith(DATAPACKS_FOLDER + "/")) {
                LOGGER.debug("Skipping datapack file (handled by repository source): {}", relativePath);
                continue;
            }

            if (copyIfNeeded(copyRoot, worldRoot, sourceFile)) {
                copied++;
                // This is a substring match on the relative path, so world/datapacks/x.zip
                // triggers a reload, and so does any file whose name merely contains "datapack".
                if (relativePath.contains("datapack") || relativePath.contains("data_pack")) {
                    copiedWorldDatapacks = true;
                }
            }
        }

        LOGGER.info("File copy complete. {} file(s) copied or updated.", copied);
        LOGGER.info("Note: Datapacks in {}/{} are loaded before world generation via pack repository injection.",
                "config/copy", DATAPACKS_FOLDER);

        if (copiedWorldDatapacks) {
            reloadDatapacks(server);
        }
    }

    private static void reloadDatapacks(MinecraftServer server) {
        LOGGER.info("Reloading datapacks...");
        try {
            class_3283 packRepository = server.method_3836();
            // This copy is taken before the rescan, so it keeps the old available ids for telling
            // new packs apart below.
            Collection<String> known = new ArrayList<>(packRepository.method_29206());

            packRepository.method_14445();

            // The selection is copied into a new list so that new ids can be appended to it.
            Collection<String> selected = new ArrayList<>(packRepository.method_29210());
            Collection<String> available = packRepository.method_29206();

            // Every id that the rescan made available and that is not yet selected is appended.
            // Packs that were already available, such as ones the operator disabled, stay as they are.
            for (String packId : available) {
                if (!selected.contains(packId) && !known.contains(packId)) {
                    LOGGER.info("Enabling new datapack: {}", packId);
                    selected.add(packId);
                }
            }

            // The reload runs asynchronously. Failures inside it are only logged by this handler,
            // while exceptions thrown before it starts reach the catch below.
            server.method_29439(selected).exceptionally(throwable -> {
                LOGGER.error("Failed to reload datapacks", throwable);
                return null;
            });
        } catch (Exception e) {
            LOGGER.error("Failed to reload datapacks", e);
        }
    }

    /**
     * Only level.dat_old is checked, so a world root that does not exist at all also counts as
     * new.
     */
    private static boolean isNewWorld(File worldRoot) {
        File levelDatOld = new File(worldRoot, "level.dat_old");
        return !levelDatOld.exists();
    }

    /**
     * Walks the tree depth-first and returns regular files only, so empty folders are never
     * recreated in the world. listFiles gives null for an unreadable path or a non-directory, and
     * that yields an empty list.
     */
    private static List<File> getFilesRecursively(File root) {
        List<File> files = new ArrayList<>();
        File[] children = root.listFiles();
        if (children == null) return files;

        for (File file : children) {
            if (file.isDirectory()) {
                files.addAll(getFilesRecursively(file));
            } else {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Returns true only when bytes were written. Matching digests or an IOException return false,
     * so the caller's count reflects actual writes.
     */
    private static boolean copyIfNeeded(File copyRoot, File worldRoot, File sourceFile) {
        try {
            String relativePath = copyRoot.toPath().relativize(sourceFile.toPath()).toString();
            File destinationFile = new File(worldRoot, relativePath);

            // hashEquals returns false when hashing fails, which forces a copy instead of a skip.
            if (destinationFile.exists() && hashEquals(sourceFile, destinationFile)) {
                return false;
            }

            Path destPath = destinationFile.toPath();
            // Parent directories are created first because Files.copy does not create them.
            Files.createDirectories(destPath.getParent());

            Files.copy(sourceFile.toPath(), destPath, StandardCopyOption.REPLACE_EXISTING);

            LOGGER.debug("Copied file: {}", relativePath);
            return true;
        } catch (IOException e) {
            LOGGER.error("Failed to copy file {}", sourceFile.getAbsolutePath(), e);
            return false;
        }
    }

    private static boolean hashEquals(File fileA, File fileB) {
        try {
            String hashA = computeMD5(fileA);
            String hashB = computeMD5(fileB);
            return hashA.equals(hashB);
        } catch (IOException | NoSuchAlgorithmException e) {
            LOGGER.warn("Failed to hash files {} and {}", fileA.getName(), fileB.getName(), e);
            return false;
        }
    }

    /**
     * Reads the file in 8192-byte chunks so large files are not held in memory. The result is
     * lowercase hex, 32 characters for MD5's 16-byte digest.
     */
    private static String computeMD5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");

        try (InputStream is = Files.newInputStream(file.toPath())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
        }

        return HexFormat.of().formatHex(md.digest());
    }
}
