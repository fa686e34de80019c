package com.elnovio.pl.web.compass.internal;

import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for unpacking and cleaning up the ruby library the compass compiler runs on.
 */
public class CompassUtil {

    private CompassUtil() {
    }

    /**
     * Extracts the zip behind the URL into the destination directory. Entries that would land
     * outside the destination are rejected.
     */
    public static void unzip(URL zipUrl, Path destPath) throws IOException {
        Path root = destPath.toAbsolutePath().normalize();
        try (ZipInputStream zip = new ZipInputStream(zipUrl.openStream())) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path target = root.resolve(entry.getName()).normalize();
                if (!target.startsWith(root)) {
                    throw new IOException("Zip entry outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Returns the directories under the root whose full path matches the pattern, in
     * {@link java.nio.file.FileSystem#getPathMatcher} syntax (e.g. {@code glob:**}{@code /gems/*}{@code /lib}).
     */
    public static List<Path> findPaths(Path root, String pattern) throws IOException {
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher(pattern);
        List<Path> paths = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.filter(path -> Files.isDirectory(path) && matcher.matches(path)).sorted().forEach(paths::add);
        }
        return paths;
    }

    /**
     * Deletes the file, or the directory with everything in it. A missing path is not an error.
     */
    public static void deleteRecursive(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                if (exc != null) {
                    throw exc;
                }
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
