package com.brirezo.copier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirezo.copier.common.FileCopier;
import com.brirezo.copier.common.FolderRepositorySource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.Loader;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs in a scratch working folder, as the mod reads config/ relative to it. */
class CopierTest {
    private static final Path CONFIG = Path.of("config");
    private static final Path COPY = CONFIG.resolve("copy");
    private static final Path PACKS = COPY.resolve("datapacks");
    private static final Path WORLD = Path.of("world");

    @BeforeAll
    static void loadMod() throws Exception {
        Loader.load();
    }

    @BeforeEach
    void clearFolders() throws IOException {
        for (Path root : List.of(CONFIG, WORLD)) {
            if (Files.exists(root)) {
                try (Stream<Path> paths = Files.walk(root)) {
                    // Paths are sorted in reverse so that children come before their parents;
                    // File.delete fails on a folder that still has entries.
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
    }

    /**
     * Creates any missing parent folders and replaces an existing file's text.
     */
    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static void startServer() {
        // Each call builds a fresh server, whose constructor scans its pack repository and enables
        // what it finds, then fires the server-starting event.
        new MinecraftServer(WORLD).start();
    }

    private static List<String> offeredPacks() {
        List<String> ids = new ArrayList<>();
        // A new source is asked directly, without a repository, so only its folder scan is tested;
        // sorting removes any dependence on scan order.
        FolderRepositorySource.createForConfigDatapacks().method_14453(pack -> ids.add(pack.method_14463()));
        return ids.stream().sorted().toList();
    }

    @Test
    void loadedModCopiesOnServerStart() throws IOException {
        write(COPY.resolve("a.txt"), "a");
        startServer();
        assertEquals("a", Files.readString(WORLD.resolve("a.txt")));
    }

    @Test
    void firstStartWritesConfigAndCopyExistingFalseSkipsExistingWorld() throws IOException {
        startServer();
        Path properties = CONFIG.resolve("file_copier.properties");
        assertTrue(Files.exists(properties));
        // Replacing the written config makes the next starts run with copyExisting=false.
        Files.writeString(properties, "copyExisting=false");
        write(COPY.resolve("a.txt"), "a");
        // The next two starts expect level.dat_old to mark an existing world: no copy while it is
        // there, and a copy once it is deleted.
        write(WORLD.resolve("level.dat_old"), "");
        startServer();
        assertFalse(Files.exists(WORLD.resolve("a.txt")));
        Files.delete(WORLD.resolve("level.dat_old"));
        startServer();
        assertTrue(Files.exists(WORLD.resolve("a.txt")));
    }

    @Test
    void copyMirrorsNestedFilesButNotDatapacks() throws IOException {
        write(COPY.resolve("data/nested/a.json"), "a");
        write(PACKS.resolve("p/pack.mcmeta"), "{}");
        startServer();
        assertEquals("a", Files.readString(WORLD.resolve("data/nested/a.json")));
        assertFalse(Files.exists(WORLD.resolve("datapacks")));
    }

    @Test
    void identicalFileIsLeftAloneAndChangedOneReplaced() throws IOException {
        write(COPY.resolve("same.txt"), "same");
        write(COPY.resolve("changed.txt"), "new");
        write(WORLD.resolve("same.txt"), "same");
        write(WORLD.resolve("changed.txt"), "old");
        // A modified time of 0 shows whether same.txt was rewritten, because a copy would give it
        // a new modified time.
        Files.setLastModifiedTime(WORLD.resolve("same.txt"), FileTime.fromMillis(0));
        startServer();
        assertEquals(0, Files.getLastModifiedTime(WORLD.resolve("same.txt")).toMillis());
        assertEquals("new", Files.readString(WORLD.resolve("changed.txt")));
    }

    @Test
    void copiedDatapackPathReloadsWithNewlyAvailablePacksOnly() throws IOException {
        // Written before both servers are built, so both enable file_copier/disabled when
        // constructed.
        write(PACKS.resolve("disabled/pack.mcmeta"), "{}");
        MinecraftServer plain = new MinecraftServer(WORLD);
        MinecraftServer withDatapackPath = new MinecraftServer(WORLD);
        // Switches the disabled pack off for this server while it stays available.
        withDatapackPath.method_3836().setEnabled(List.of());
        // Written after construction, so neither repository has p until it rescans.
        write(PACKS.resolve("p/pack.mcmeta"), "{}");
        write(COPY.resolve("notes.txt"), "n");
        plain.start();
        // The asserts expect a reload only from this second start, the one that copies a path
        // under world_datapacks. That reload enables p, which is newly available, while disabled,
        // already known but switched off, stays off.
        write(COPY.resolve("world_datapacks/x.zip"), "x");
        withDatapackPath.start();
        assertEquals(List.of("file_copier/disabled"), plain.method_3836().method_29210());
        assertEquals(List.of("file_copier/p"), withDatapackPath.method_3836().method_29210());
    }

    @Test
    void packSourceOffersPackFoldersAndZipsOnly() throws IOException {
        write(PACKS.resolve("folder/pack.mcmeta"), "{}");
        write(PACKS.resolve("no_meta/data.json"), "{}");
        write(PACKS.resolve("notes.txt"), "n");
        // The name ends in .zip but the file is not a zip, so reading its pack.mcmeta fails and
        // the pack is dropped; no_meta and notes.txt are skipped as well.
        write(PACKS.resolve("broken.zip"), "not a zip");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(PACKS.resolve("zipped.zip")))) {
            zip.putNextEntry(new ZipEntry("pack.mcmeta"));
            zip.write("{}".getBytes());
        }
        // Ids take the file_copier/ prefix, and a zip keeps its .zip extension.
        assertEquals(List.of("file_copier/folder", "file_copier/zipped.zip"), offeredPacks());
    }

    @Test
    void missingDatapacksFolderIsCreatedAndOffersNoPack() {
        assertEquals(List.of(), offeredPacks());
        assertTrue(Files.isDirectory(PACKS));
    }

    @Test
    void serverPackRepositoryHoldsTheModSource() throws IOException {
        write(PACKS.resolve("p/pack.mcmeta"), "{}");
        // The server builds its repository with no sources, so the pack can only show up through
        // the mod's mixin adding its source.
        assertTrue(new MinecraftServer(WORLD).method_3836().method_29206().contains("file_copier/p"));
    }

    @Test
    void missingCopyFolderIsCreatedWithDatapacksAndNothingIsCopied() {
        File copyRoot = CONFIG.resolve("missing").toFile();
        // Called directly with a copy root that does not exist: the call must create it with a
        // datapacks subfolder and must not create the world folder.
        FileCopier.onServerStart(new MinecraftServer(WORLD), copyRoot);
        assertTrue(new File(copyRoot, "datapacks").isDirectory());
        assertFalse(Files.exists(WORLD));
    }
}
