/*
 * Describes a folder plus a set of excluded paths. The pattern stays relative until it is resolved
 * against an ancestor path or rebuilt inside another file system. shouldExclude is an exact Path
 * set lookup, so each exclusion string is stored in several forms: plain, with the platform
 * separator appended, and with "/" appended.
 */
package com.elnovio.pl.system.server.config.manager;

import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DirectoryPattern {

  private final Path _folder;
  private final Set<Path> _exclusions;
  private final boolean _resolved;

  /**
   * The result is unresolved; its exclusions stay relative until resolve is called.
   */
  public static DirectoryPattern create(String folder, String... exclusions) {
    return new DirectoryPattern(folder, exclusions);
  }

  @VisibleForTesting
  public static DirectoryPattern createFromPath(Path folder, Path... exclusions) {
    return new DirectoryPattern(folder, Arrays.stream(exclusions).collect(Collectors.toSet()));
  }

  private DirectoryPattern(String folder, String... exclusions) {
    _folder = Paths.get(folder);
    // The set collapses any variants that become equal Paths.
    _exclusions = Arrays.stream(exclusions)
            .flatMap(s -> Stream.of(s, s + File.separator, s + "/"))
            .map(e -> Paths.get(e))
            .collect(Collectors.toSet());

    _resolved = false;
  }

  private DirectoryPattern(Path folder, Set<Path> exclusions) {
    _folder = folder;
    _exclusions = exclusions;

    _resolved = true;
  }

  /**
   * Exclusions are resolved against the new root, so with folder "config", exclusion "tmp" and
   * ancestor "/app", "/app/config/tmp" is excluded.
   */
  public DirectoryPattern resolve(Path ancestor) {
    Path root = ancestor.resolve(_folder);
    return new DirectoryPattern(root, _exclusions.stream().map(root::resolve).collect(Collectors.toSet()));
  }

  /**
   * Converts the folder and each exclusion through its string form into paths of the given file
   * system, adding the trailing-separator variants again; exclusions are not resolved against the
   * folder here.
   */
  public DirectoryPattern resolveFS(FileSystem zipfs) {

    return new DirectoryPattern(zipfs.getPath(_folder.toString()),
            _exclusions.stream()
                    .map(Path::toString)
                    .flatMap(s -> Stream.of(s, s + File.separator, s + "/"))
                    .map(s -> zipfs.getPath(s))
                    .collect(Collectors.toSet()));
  }

  /**
   * Exact equality only: there is no prefix matching, so children of an excluded directory are not
   * excluded by this check.
   */
  public boolean shouldExclude(Path path) {
    return _exclusions.contains(path);
  }

  public boolean isResolved() {
    return _resolved;
  }

  public Path getFolder() {
    return _folder;
  }
}
