package com.elnovio.pl.web.gradle.tasks.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gradle.api.GradleException;

/**
 * File helpers shared by the web tasks: finding their inputs and writing their outputs.
 */
public final class Resources {

  private Resources() {
  }

  /**
   * Returns the files below the directory, at any depth, that the matcher accepts, sorted by path so
   * that the order (and so the compiled output) is the same on every machine. A missing directory
   * gives an empty list.
   */
  public static List<Path> getAllFilesInDir(Path dir, PathMatcher matcher) {
    if (!Files.isDirectory(dir)) {
      return Collections.emptyList();
    }
    try (Stream<Path> files = Files.walk(dir)) {
      return files.filter(path -> Files.isRegularFile(path) && matcher.matches(path))
                  .sorted(Comparator.comparing(Path::toString))
                  .collect(Collectors.toList());
    } catch (IOException e) {
      throw new GradleException("Unable to list files in " + dir, e);
    }
  }

  /**
   * Returns the file name without its extension: "themes/blue.scss" gives "blue".
   */
  public static String getFileName(Path path) {
    String fileName = path.getFileName().toString();
    int dot = fileName.lastIndexOf('.');
    return dot > 0 ? fileName.substring(0, dot) : fileName;
  }

  /**
   * Writes the content as UTF-8, creating the parent directories first and replacing any existing file.
   */
  public static void prepareAndWriteFile(File file, String content) {
    try {
      Path path = file.toPath();
      if (path.getParent() != null) {
        Files.createDirectories(path.getParent());
      }
      Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new GradleException("Unable to write " + file, e);
    }
  }

  public static void prepareAndWriteFiles(File[] files, String content) {
    for (File file : files) {
      prepareAndWriteFile(file, content);
    }
  }

  public static void prepareAndWriteFiles(List<Path> files, String content) {
    prepareAndWriteFiles(files.stream().map(Path::toFile).toArray(File[]::new), content);
  }
}
