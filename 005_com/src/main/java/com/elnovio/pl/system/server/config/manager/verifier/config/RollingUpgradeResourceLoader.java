/*
 * Gives read access to resource files packed in an application archive, or falls back to the class
 * loader when no archive path is given. When the path ends in ".ear", the single war inside is
 * copied to a temp file first. Library jars whose names match a fixed pattern are then copied out
 * of the war's WEB-INF/lib into temp files and held open as ZipFile objects, which resource
 * lookups search in turn. Every temp file and open zip belongs to this object until close()
 * releases them, so instances should be closed after use.
 */
package com.elnovio.pl.system.server.config.manager.verifier.config;

import com.sun.nio.zipfs.ZipFileSystemProvider;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

/**
 * This class manages access to resources accessible during a rolling upgrade.
 *
 *  It manages a pointer to the war file and possibly an ear file if the war file was copied out of one.
 */
@SuppressWarnings({"FieldCanBeLocal", "MismatchedReadAndWriteOfArray"})
public class RollingUpgradeResourceLoader implements Closeable {

  // Null means resources come from the class loader; it is the value maybeGetResource tests to
  // pick a lookup path.
  private final Path archiveFilePath;
  private Path earFilePath;

  // Temp copy of the war taken from an ear; null when the archive was already a war or absent, so
  // internalClose only deletes what was created.
  private final File extractedWarFile;
  private Path warFilePath;

  // Temp copies of the matching jars, kept in the same order as jarZips so each file can be
  // deleted after its zip is closed.
  private final List<File> extractedJarFiles;
  private final List<ZipFile> jarZips = new ArrayList<>();

  private final Logger logger = PLLoggerCategory.CONFIG;

  /**
   * Construct a resource loader.
   *
   * @param archiveFilePath the archive to load resources from.  This can be as follows:
   *                 * an App war
   *                 * an App ear containing only one war
   *                 * null, in which case the resource loader will attempt to load resources from the class loader
   */
  public RollingUpgradeResourceLoader(Path archiveFilePath) {
    this.archiveFilePath = archiveFilePath;

    // Order matters: the war path must be set before extractJarsFromWar reads it, and jars must be
    // extracted before they can be opened.
    if (archiveFilePath != null) {
      try {
        if (archiveFilePath.toString().endsWith(".ear")) {
          earFilePath = archiveFilePath;
          extractedWarFile = extractWarFromEar();
          warFilePath = extractedWarFile.toPath();
        }
        else {
          extractedWarFile = null;
          warFilePath = archiveFilePath;
        }

        extractedJarFiles = extractJarsFromWar();
        for (final File extractedJarFile : extractedJarFiles) {
          try {
            jarZips.add(new ZipFile(extractedJarFile));
          }
          catch (IOException e) {
            throw new RuntimeException("Cannot open zip file for " + extractedJarFile + " from war file " + warFilePath, e);
          }
        }
      }
      catch (RuntimeException e) {
        // Releases whatever was opened or copied before the failure, then rethrows so the caller
        // still sees the original error.
        internalClose();
        throw e;
      }
    }
    else {
      // Both final fields must be assigned on this path too; with them null, internalClose has
      // nothing to delete.
      extractedWarFile = null;
      extractedJarFiles = null;
    }
  }

  // Strict form of maybeGetResource that turns a missing resource into a RuntimeException.
  public InputStream getResource(String resourceName) {
    InputStream rv = maybeGetResource(resourceName);

    if (rv == null) {
      throw new RuntimeException("Unable to load resource " + resourceName);
    }

    return rv;
  }

  // Jars are searched in the order their entries appear in the war, and the first one holding the
  // entry wins. Streams from the jars are read from ZipFile objects that close() shuts.
  public InputStream maybeGetResource(String resourceName) {
    if (archiveFilePath == null) {
      return VerifierListProvider.class.getClassLoader()
              .getResourceAsStream(resourceName);
    }

    // Names the jar being read so an IOException message can say where it happened.
    String currentJarName = "unknown";
    try {
      InputStream result = null;
      for (final ZipFile jarZip : jarZips) {
        currentJarName = jarZip.getName();
        result = getZipFileInputStream(jarZip, resourceName);
        if (result != null) {
          return result;
        }
      }
      // Reached only when no jar has the entry, so this returns null.
      return result;
    }
    catch (IOException e) {
      throw new RuntimeException("Cannot read resource " + resourceName + " from " + currentJarName, e);
    }
  }

  public Path getWarFilePath() {
    return warFilePath;
  }

  private InputStream getZipFileInputStream(final ZipFile zipFile, final String entryName) throws IOException {
    final ZipEntry resourceEntry = zipFile.getEntry(entryName);
    if (resourceEntry == null) {
      return null;
    }
    else {
      return zipFile.getInputStream(resourceEntry);
    }
  }

  @SuppressWarnings("ImplicitArrayToString")
  private File extractWarFromEar() {
    String warFile = null;

    // Every entry name ending in ".war" counts, at any depth in the ear; a second one throws, so
    // exactly one war is accepted.
    try (final ZipFile earFileZip = new ZipFile(earFilePath.toFile())) {
      ZipEntry warFileEntry = null;
      for (Enumeration<? extends ZipEntry> entries = earFileZip.entries(); entries.hasMoreElements(); ) {
        final ZipEntry entry = entries.nextElement();
        final String entryName = entry.getName();

        if (entryName.endsWith(".war")) {
          if (warFileEntry != null) {
            throw new RuntimeException("More than one war file present in " + earFilePath);
          }
          warFile = entryName;
          warFileEntry = entry;
        }
      }

      if (warFile == null) {
        throw new RuntimeException("Cannot find a war file in " + earFilePath);
      }

      return copyZipEntryToTempFile(earFileZip, warFileEntry, warFile);
    }
    catch (IOException e) {
      throw new RuntimeException("Cannot copy war file from ear file " + earFilePath, e);
    }
  }

  private File copyZipEntryToTempFile(final ZipFile zipFile, final ZipEntry zipEntry, final String filename) throws IOException {
    final InputStream inputStream = zipFile.getInputStream(zipEntry);
    final File tempDir = FileUtil.getDeletableTempFileDirectory();
    // Assumes a four-character extension; it works for both ".war" and ".jar". For
    // "WEB-INF/lib/pl-10.0.jar" (length 23), endOfPrefix is 19, prefix runs from index 12 to give
    // "pl-10.0", and suffix is ".jar".
    final int endOfPrefix = filename.length() - ".war".length();
    final String prefix = filename.substring(filename.lastIndexOf('/') + 1, endOfPrefix);
    final String suffix = filename.substring(endOfPrefix);
    final File tempFile = FileUtil.getUniqueFile(tempDir, prefix, suffix);
    // A false result means the unique name was already taken, so the copy is refused instead of
    // overwriting.
    if (!tempFile.createNewFile()) {
      throw new RuntimeException("Unable to create temporary file " + tempFile);
    }
    FileUtil.copyBinaryFile(inputStream, tempFile);
    return tempFile;
  }

  /**
   * Pattern of files to be extracted from the war file.
   */
  private static final Pattern jarPattern = Pattern.compile("WEB-INF/lib/(?:pl|(?:(?:ab|cc|bc|pc|px)-cmd-common))-\\d+(?:.*)\\.jar");

  // Copies each non-directory WEB-INF entry whose full name matches jarPattern, such as
  // "WEB-INF/lib/pc-cmd-common-10.jar", and throws if none matched, so a loader built from an
  // archive always has at least one jar to search.
  private List<File> extractJarsFromWar() {
    List<File> matchedJars = new ArrayList<>();

    try (final ZipFile warZip = new ZipFile(warFilePath.toFile())) {

      for (Enumeration<? extends ZipEntry> entries = warZip.entries(); entries.hasMoreElements(); ) {
        final ZipEntry entry = entries.nextElement();
        final String entryName = entry.getName();

        if (!entryName.startsWith("WEB-INF")) {
          continue;
        }

        if (entry.isDirectory()) {
          continue;
        }

        if (jarPattern.matcher(entryName).matches()) {
          try {
            matchedJars.add(copyZipEntryToTempFile(warZip, entry, entryName));
          }
          catch (IOException e) {
            throw new RuntimeException("Cannot extract " + entryName + " from war file " + warFilePath, e);
          }
        }
      }
    }
    catch (IOException e) {
      throw new RuntimeException("Cannot read " + warFilePath, e);
    }

    if (matchedJars.isEmpty()) {
      throw new RuntimeException("Cannot find Application or PL jarfiles in war file " + warFilePath);
    }

    return matchedJars;
  }

  @Override
  public void close() {
    // Cleanup keeps going past individual failures, which are logged first; the exception here
    // only reports that at least one occurred.
    if (!internalClose()) {
      throw new RuntimeException("Failed to close resources in RollingUpgradeResourceLoader.  See previous exceptions");
    }
  }

  // Returns false if any zip failed to close or any temp file failed to delete. Zips are closed
  // before their files are deleted.
  private boolean internalClose() {
    boolean success = true;

    for (final ZipFile jarZip : jarZips) {
      if (jarZip != null) {
        try {
          jarZip.close();
        }
        catch (IOException e) {
          logger.error("Cannot close jar zip for " + jarZip.getName(), e);
          success = false;
        }
      }
    }

    if (extractedJarFiles != null) {
      for (final File extractedJarFile : extractedJarFiles) {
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


  // Reuses a zip file system already open for the URI when the installed zip provider has one; if
  // none is open, FileSystemNotFoundException drops through to creating a new one with default
  // settings.
  public static FileSystem getZipFileSystem(URI warFileURI) throws IOException {
    try {
      List<FileSystemProvider> fspList = FileSystemProvider.installedProviders();
      for (FileSystemProvider fsp : fspList) {
        if (fsp instanceof ZipFileSystemProvider) {
          ZipFileSystemProvider zipfs = (ZipFileSystemProvider) fsp;
          return zipfs.getFileSystem(warFileURI);
        }
      }
    } catch (FileSystemNotFoundException e) {
      // That's OK
    }
    return FileSystems.newFileSystem(warFileURI, Collections.<String,Object>emptyMap());
  }
}
