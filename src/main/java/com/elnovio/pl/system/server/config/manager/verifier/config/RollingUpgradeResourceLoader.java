/*
 * Gives read access to resources inside selected jars of a deployable archive, or through the
 * class loader when no archive path is given. For a path ending in .ear, the single .war inside it
 * is copied to a temporary file. The war, given or extracted, is then scanned for WEB-INF/lib jars
 * matching the pattern. Each match is copied to a temporary file and opened once as a ZipFile that
 * serves every lookup. Lookups return the first jar holding the entry. close releases the zip
 * handles and deletes the temporary files, and a failing constructor runs the same cleanup before
 * rethrowing.
 */
package com.elnovio.pl.system.server.config.manager.verifier.config;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

public class RollingUpgradeResourceLoader implements Closeable {
    private final Path archiveFilePath;
    /**
     * Set only when the input path ends in .ear.
     */
    private Path earFilePath;
    private Path warFilePath;
    /**
     * Temporary copy of the war taken from an ear; null when a war was given directly or no
     * archive was given.
     */
    private final File extractedWarFile;
    private final List<File> extractedJarFiles;
    /**
     * Created at declaration so cleanup can iterate it even when the constructor fails before
     * opening any jar.
     */
    private final List<ZipFile> jarZips = new ArrayList<>();
    private final Logger logger = PLLoggerCategory.CONFIG;

    public RollingUpgradeResourceLoader(final Path archiveFilePath) {
        this.archiveFilePath = archiveFilePath;
        if (archiveFilePath != null) {
            try {
                // The extension test is case-sensitive, so "app.war", "app.EAR" and any other path
                // are read directly as a war.
                if(archiveFilePath.toString().endsWith(".ear")) {
                    earFilePath = archiveFilePath;
                    extractedWarFile = extractWarFromEar();
                    warFilePath = extractedWarFile.toPath();
                } else {
                    extractedWarFile = null;
                    warFilePath = archiveFilePath;
                }

                // Throws when the war holds no matching jar, which triggers the cleanup below.
                extractedJarFiles = extractJarsFromWar();

                /*
                 * We use the same ZipFile objects (one for each jar extracted
                 * from the war) to read all of the resources instead of
                 * opening/closing the jars as each resource is requested.
                 */
                for (File extractedJarFile : extractedJarFiles) {
                    try {
                        jarZips.add(new ZipFile(extractedJarFile));
                    } catch (IOException ioEx) {
                        throw new RuntimeException("Cannot open zip file for " + extractedJarFile + " from war file " + warFilePath, ioEx);
                    }
                }
            } catch (RuntimeException rex) {
                // Cleans up whatever fields were set before the failure and then rethrows the
                // original exception; the cleanup's success flag is ignored here.
                internalClose();
                throw rex;
            }
        } else {
            extractedWarFile = null;
            extractedJarFiles = null;
        }
    }

    public InputStream getResource(final String resourceName) {
        final InputStream rv = maybeGetResource(resourceName);
        if (rv == null) {
            throw new RuntimeException("Unable to load resource " + resourceName);
        } else {
            return rv;
        }
    }

    public InputStream maybeGetResource(final String resourceName) {
        // Without an archive, resources come from the class loader that loaded
        // VerifierListProvider.
        if (archiveFilePath == null) {
            // default to using the classpath to extract the config.
            return VerifierListProvider.class.getClassLoader().getResourceAsStream(resourceName);
        }

        String currentJarName = "unknown";
        try {
            InputStream result = null;
            // Jars are searched in the order their entries appeared in the war, so an entry that
            // exists in several jars is read from the first.
            for (ZipFile jarZip : jarZips) {
                currentJarName = jarZip.getName();
                result = getZipFileInputStream(jarZip, resourceName);
                if (result != null) {
                    break;
                }
            }
            // Null when no opened jar contains the entry; getResource turns that null into an
            // exception.
            return result;
        } catch (IOException ioEx) {
            throw new RuntimeException("Cannot read resource " + resourceName + " from " + currentJarName, ioEx);
        }
    }

    /**
     * For an ear input this is the temporary extracted copy, and it is null when no archive was
     * given.
     */
    public Path getWarFilePath() {
        return warFilePath;
    }

    private InputStream getZipFileInputStream(final ZipFile zipFile, final String entryName) throws IOException {
        final ZipEntry resourceEntry = zipFile.getEntry(entryName);
        if (resourceEntry == null) {
            return null;
        } else {
            // The stream comes from a ZipFile that stays open, and closing that ZipFile in close
            // also closes streams opened from it.
            return zipFile.getInputStream(resourceEntry);
        }
    }

    /**
     * Exactly one entry ending in .war is required; none, or a second one, throws.
     */
    private File extractWarFromEar() {
        String warFile = null;
        try (ZipFile earFileZip = new ZipFile(earFilePath.toFile())) {
            final Enumeration<? extends ZipEntry> entries = earFileZip.entries();
            ZipEntry entry;
            ZipEntry warFileEntry = null;
            String entryName;
            while(entries.hasMoreElements()) {
                entry = entries.nextElement();
                entryName = entry.getName();
                if (entryName.endsWith(".war")) {
                    if(warFileEntry != null) {
                        throw new RuntimeException("More than one war file present in " + earFilePath);
                    }
                    warFile = entryName;
                    warFileEntry = entry;
                }
            }
            if(warFile == null) {
                throw new RuntimeException("Cannot find a war file in " + earFilePath);
            }
            // The copy is made before try-with-resources closes the ear.
            return copyZipEntryToTempFile(earFileZip, warFileEntry, warFile);
        } catch (IOException ioEx) {
            throw new RuntimeException("Cannot copy war file from ear file " + earFilePath, ioEx);
        }
    }

    /**
     * Copies an entry into a uniquely named file in the deletable temp directory and keeps the
     * base name and the extension.
     */
    private File copyZipEntryToTempFile(final ZipFile zipFile, final ZipEntry entry, final String fileName) throws IOException {
        final InputStream inputStream = zipFile.getInputStream(entry);
        final File tempDir = gw.pl.util.FileUtil.getDeletableTempFileDirectory();
        // Subtracting ".war".length() also works for jar names, because ".jar" is four characters
        // too.
        final int endOfPrefix = fileName.length() - ".war".length();
        // For "WEB-INF/lib/pl-10.jar" the prefix is "pl-10" and the suffix ".jar"; for "app.war"
        // they are "app" and ".war".
        final String prefix = fileName.substring(fileName.lastIndexOf('/') + 1, endOfPrefix);
        final String suffix = fileName.substring(endOfPrefix);
        final File tempFile = FileUtil.getUniqueFile(tempDir, prefix, suffix);

        // createNewFile returns false if the file already exists, and that case is treated as an
        // error.
        if(!tempFile.createNewFile()) {
            throw new RuntimeException("Unable to create temporary file " + tempFile);
        } else {
            FileUtil.copyBinaryFile(inputStream, tempFile);
        }
        return tempFile;
    }

    /**
     * Matches the whole entry name: pl-<digit>…jar or one of ab, cc, bc, pc, px followed by
     * -cmd-common-<digit>…jar. "WEB-INF/lib/pl-10.0.jar" matches, while "WEB-INF/lib/plx-1.jar"
     * does not.
     */
    private static final Pattern jarPattern = Pattern.compile("WEB-INF/lib/(?:pl|(?:(?:ab|cc|bc|pc|px)-cmd-common))-\\d+(?:.*)\\.jar");

    private List<File> extractJarsFromWar() {
        List<File> matchedJars = new ArrayList<>();
        try (ZipFile warZip = new ZipFile(warFilePath.toFile())) {
            final Enumeration<? extends ZipEntry> entries = warZip.entries();
            ZipEntry entry;
            String entryName;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                entryName = entry.getName();
                // The cheap prefix and directory checks run before the regex.
                if (entryName.startsWith("WEB-INF") && !entry.isDirectory() && jarPattern.matcher(entryName).matches()) {
                    try {
                    matchedJars.add(copyZipEntryToTempFile(warZip, entry, entryName));
                    } catch (IOException ioEx) {
                        throw new RuntimeException("Cannot extract " + entryName + " from war file " + warFilePath, ioEx);
                    }
                }
            }
        } catch (IOException ioEx) {
            throw new RuntimeException("Cannot read " + warFilePath, ioEx);
        }
        // A war without any matching jar is treated as an error rather than returning an empty
        // list.
        if (matchedJars.isEmpty()) {
            throw new RuntimeException("Cannot find Application or PL jarfiles in war file " + warFilePath);
        }
        return matchedJars;
    }

    @Override
    public void close() {
        // Each failure has already been logged, so this exception only signals that at least one
        // cleanup step failed.
        if (!internalClose()) {
            throw new RuntimeException("Failed to close resources in RollingUpgradeResourceLoader.  See previous exceptions");
        }
    }

    private boolean internalClose() {
        boolean success = true;
        // Each jar is closed independently, so one failure does not stop the rest of the cleanup.
        for (ZipFile jarZip : jarZips) {
            if (jarZip != null) {
                try {
                    jarZip.close();
                } catch (IOException e) {
                    logger.error("Cannot close jar zip for " + jarZip.getName(), e);
                    success = false;
                }
            }
        }

        if (extractedJarFiles != null) {
            for (File extractedJarFile : extractedJarFiles) {
                // File.delete reports failure by returning false, not by throwing.
                if (!extractedJarFile.delete()) {
                    logger.error("Cannot delete " + extractedJarFile);
                    success = false;
                }
            }
        }

        if (extractedWarFile != null) {
            if (!extractedWarFile.delete()) {
                logger.error("Cannot delete " + extractedWarFile + ".  You may delete this large file manually if you wish.");
                success = false;
            }
        }
        return success;
    }

    /**
     * A static helper that uses no loader state; it opens the URI as a file system, and the caller
     * must close what it returns.
     */
    public static FileSystem getZipFileSystem(final URI warFileURI) throws IOException {
        return FileSystems.newFileSystem(warFileURI, Collections.emptyMap());
    }
}
