/*
 * Describes one folder to hash, plus subfolders to skip, in either an unresolved relative form or
 * a resolved form. create yields the unresolved form; resolve, resolveFS and createFromPath yield
 * resolved patterns. ConfigurationDigestCalculator refuses unresolved ones. shouldExclude compares
 * by exact path equality, so exclusions must be resolved against the same root as the directories
 * being walked.
 */
package com.elnovio.pl.system.server.config.manager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.FluentIterable;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;

public class DirectoryPattern {
  private final Path _folder;
  private final Set<Path> _exclusions;

  private final boolean _resolved;

  public static DirectoryPattern create(String folder, String... exclusions) {
    return new DirectoryPattern(folder, exclusions);
  }

  // Wraps calls to (private) constructor.
  @VisibleForTesting
  public static DirectoryPattern createFromPath(Path folder, Path... exclusions) {
    return new DirectoryPattern(folder, FluentIterable.of(exclusions).toSet());
  }

  private DirectoryPattern(String folder, String... exclusions) {
    this._folder = Paths.get(folder);
    // Each exclusion is stored in three spellings: plain, with the platform separator, and with
    // "/". toSet drops spellings that turn into equal paths.
    this._exclusions = FluentIterable.of(exclusions)
            .transformAndConcat(s -> Arrays.asList(s, s + File.separator, s + "/"))
            .transform(e -> Paths.get(e))
            .toSet();
    this._resolved = false;
  }

  private DirectoryPattern(Path folder, Set<Path> exclusions) {
    this._folder = folder;
    this._exclusions = exclusions;
    this._resolved = true;
  }

  public DirectoryPattern resolve(Path ancestor) {
    final Path root = ancestor.resolve(_folder);
    // Each exclusion becomes root/exclusion, so it can match the full directory paths met while
    // walking under root.
    return new DirectoryPattern(root, FluentIterable.from(_exclusions)
            .transform(exclusion -> root.resolve(exclusion)).toSet());
  }

  public DirectoryPattern resolveFS(FileSystem zipfs) {
    // Moves the pattern into another FileSystem, such as a zip file system. Exclusions are
    // re-expanded into three spellings but not placed under the folder.
    return new DirectoryPattern(zipfs.getPath(_folder.toString()),
            FluentIterable.from(_exclusions).transform(exclusion -> exclusion.toString())
                    .transformAndConcat(s -> Arrays.asList(s, s + File.separator, s + "/"))
                    .transform(s -> zipfs.getPath(s)).toSet());
  }

  public boolean shouldExclude(Path path) {
    // Exact membership only; a path below an excluded directory does not match, which is why the
    // walker skips the whole subtree instead.
    return _exclusions.contains(path);
  }

  public boolean isResolved() {
    return _resolved;
  }

  public Path getFolder() {
    return _folder;
  }
}
