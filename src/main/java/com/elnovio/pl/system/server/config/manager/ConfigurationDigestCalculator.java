/*
 * Turns a module's files into a map from a location-independent relative path to a per-file
 * digest. computeFileDigest resolves each DirectoryPattern against the module root and uses
 * listAndFilterFiles to walk each resolved folder, skipping excluded subtrees. It then rewrites
 * each file path under a root named after the module and asks the FileDigester for that file's
 * digest. STANDARD_DIR_PATTERNS is the default set of folders to hash.
 */
package com.elnovio.pl.system.server.config.manager;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.server.config.manager.digester.DigestSource;
import com.elnovio.pl.system.server.config.manager.digester.FileDigester;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Calculates a configuration file digest.
 */
public class ConfigurationDigestCalculator {
  private FileDigester fileDigester;

  /**
   * plugins/Gosu is hashed except for its gclasses, gresources and idea-gclasses subfolders; the
   * other four folders are hashed whole.
   */
  public final static Set<DirectoryPattern> STANDARD_DIR_PATTERNS =
          ImmutableSet.of(
                  //directories without excludes
                  DirectoryPattern.create("config"),
                  DirectoryPattern.create("pages"),
                  DirectoryPattern.create("gsrc"),
                  DirectoryPattern.create("plugins/shared"),
                  //directories with excludes
                  DirectoryPattern.create("plugins/Gosu", "gclasses", "gresources", "idea-gclasses"));

  public ConfigurationDigestCalculator(FileDigester fileDigester) {
    this.fileDigester = fileDigester;
  }


  /**
   * @return a map of file hashes, with the path relative to fakeRoot.
   */
  public Map<Path, byte[]> computeFileDigest(Logger logger, Path moduleRoot, String moduleName, Set<DirectoryPattern> directoryPatterns) {
    // Overlapping patterns can list a file twice; both copies get the same key below, so the map
    // keeps one.
    List<Path> filePathList = new ArrayList<>();

    for (DirectoryPattern pattern : directoryPatterns) {
      DirectoryPattern resolvedPattern = pattern.resolve(moduleRoot);
      filePathList.addAll(listAndFilterFiles(logger, resolvedPattern));
    }

    // The moduleRoot is replaced by the moduleName before calculating the digests, so that the same module
    // yields the same paths even when it lives at different locations on different servers.
    Path parentDirOfModuleRoot = moduleRoot.getParent();
    // The module root needs at least a parent and a grandparent; otherwise getParent returns null
    // here.
    Path grandParentDirOfModuleRoot = parentDirOfModuleRoot.getParent();
    // For root /opt/app/modules/base and name "base-x", the sibling is /opt/app/base-x and
    // relativizing from /opt/app gives "base-x".
    Path fakeModuleRoot = grandParentDirOfModuleRoot.relativize(parentDirOfModuleRoot.resolveSibling(moduleName));

    // Order does not matter here because Configuration sorts the paths before fingerprinting.
    Map<Path, byte[]> map = new HashMap<>();
    for (Path path : filePathList) {
      // Continuing the example, /opt/app/modules/base/config/a.xml becomes base-x/config/a.xml.
      Path relativePath = fakeModuleRoot.resolve(moduleRoot.relativize(path));
      logger.debug("Adding the hash for \"{}\" to the list of files to verify", relativePath.toString());
      // The digest is read from the real file path; only the map key uses the rewritten path.
      map.put(relativePath, fileDigester.calculateFileDigest(DigestSource.createPathSource(path)));
    }
    return map;
  }

  public static List<Path> listAndFilterFiles(final Logger logger, final DirectoryPattern pattern) {
    final Path root = pattern.getFolder();

    // Patterns made by create must go through resolve first, since their folder and exclusions are
    // still relative.
    if (!pattern.isResolved()) {
      throw new IllegalStateException("Directory pattern for " + root.toString() + " must be resolved before use.");
    }
    // A missing folder contributes no files rather than failing the build.
    if (!Files.exists(root)) {
      return Collections.emptyList();
    }

    final List<Path> fileList = new ArrayList<>();
    try {
      Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
          super.preVisitDirectory(dir, attrs);
          // The walk passes full paths, which match only because resolve put the exclusions under
          // the same root; the root itself can also be excluded.
          if (pattern.shouldExclude(dir)) {
            if (logger.isDebugEnabled()) {
              logger.debug("Skipping {} under {}", root.relativize(dir).toString(), root.toString());
            }
            // Skipping the subtree keeps every file below the excluded directory out of the list.
            return FileVisitResult.SKIP_SUBTREE;
          }
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
          logger.debug("Adding the file {} to the list of files", file.toString());
          // Each non-directory entry the walk reaches is added without further filtering.
          fileList.add(file);
          return super.visitFile(file, attrs);
        }
      });
    } catch (IOException e) {
      // The checked exception is wrapped, so an unreadable tree aborts the whole digest
      // computation.
      throw new RuntimeException(e);
    }

    return fileList;
  }

}
