/*
 * Wraps a config file path and derives three values from its file name at construction: the name
 * itself, the object name before the first dot, and a file type taken from the extension.
 * isNotCore inspects the two enclosing directories, and PARSE_ORDER_COMPARATOR orders paths by
 * extension text.
 */
package com.elnovio.pl.metadata.codegen.common.config;

import com.google.common.io.Files;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class MetadataConfigFile {
  @NotNull
  private final Path _path;
  @NotNull
  private final String _fileName;
  @NotNull
  private final String _metadataObjectName;
  @NotNull
  private final MetadataConfigFileType _metadataConfigFileType;

  /**
   * Compares extensions as plain strings, case-sensitively, so "eti" sorts before "etx" and "tti".
   * Paths with the same extension compare equal, and a file with no extension yields "", which
   * sorts first.
   */
  public static final Comparator<Path> PARSE_ORDER_COMPARATOR = Comparator
      .comparing(input -> Files.getFileExtension(input.getFileName().toString()));

  public MetadataConfigFile(@NotNull Path path) {
    _path = path;
    // The path must have a file-name element; a root path such as "/" has none and fails here.
    _fileName = _path.getFileName().toString();
    _metadataObjectName = metadataObjectName(_fileName);
    _metadataConfigFileType = typeOf(_fileName);
  }

  public MetadataConfigFile(@NotNull String pathString) {
    _path = Paths.get(pathString);
    _fileName = _path.getFileName().toString();
    _metadataObjectName = metadataObjectName(_fileName);
    _metadataConfigFileType = typeOf(_fileName);
  }

  @NotNull
  public Path path() {
    return _path;
  }

  @NotNull
  public String name() {
    return _fileName;
  }

  @NotNull
  public MetadataConfigFileType type() {
    return _metadataConfigFileType;
  }

  @NotNull
  public String metadataObjectName() {
    return _metadataObjectName;
  }

  /**
   * True only when the parent directory is named entity or typelist and the grandparent is named
   * extensions, all compared ignoring case. For example, "extensions/entity/X.eti" gives true,
   * while "entity/X.eti" gives false.
   */
  public boolean isNotCore() {
    Path parent = _path.getParent();

    // A bare file name has no parent, so it counts as core.
    if (parent == null) {
      return false;
    }

    String parentName = getFileName(parent);

    if (!("entity".equalsIgnoreCase(parentName) ||
        "typelist".equalsIgnoreCase(parentName))) {
      return false;
    }

    Path parentsParent = parent.getParent();

    return parentsParent != null &&
        "extensions".equalsIgnoreCase(getFileName(parentsParent));
  }

  @NotNull
  private static String getFileName(@NotNull Path file) {
    return file.getFileName().toString();
  }

  @NotNull
  private static MetadataConfigFileType typeOf(@NotNull String fileName) {
    // Matching runs on a lower-cased copy, so "A.ETI" gives ENTITY_BASE. Only suffixes are
    // checked, so "x.tar.eti" also matches.
    String lowerCasedFileName = fileName.toLowerCase();

    if (lowerCasedFileName.endsWith(".eti")) {
      return MetadataConfigFileType.ENTITY_BASE;
    }

    if (lowerCasedFileName.endsWith(".eix") ||
        lowerCasedFileName.endsWith(".etx")) {
      return MetadataConfigFileType.ENTITY_EXTENSION;
    }

    if (lowerCasedFileName.endsWith(".tti")) {
      return MetadataConfigFileType.TYPELIST_BASE;
    }

    if (lowerCasedFileName.endsWith(".tix") ||
        lowerCasedFileName.endsWith(".ttx")) {
      return MetadataConfigFileType.TYPELIST_EXTENSION;
    }

    if (lowerCasedFileName.endsWith(".java") ||
        lowerCasedFileName.endsWith(".gs")) {
      return MetadataConfigFileType.INTERFACE_SOURCE;
    }

    if (lowerCasedFileName.endsWith(".dti")) {
      return MetadataConfigFileType.DATATYPE;
    }

    // Unlike the suffix checks, the tags list must match the whole lower-cased name, so
    // "old_tags.lst" is UNKNOWN.
    if ("tags.lst".equals(lowerCasedFileName)) {
      return MetadataConfigFileType.TAGS_LIST;
    }

    return MetadataConfigFileType.UNKNOWN;
  }

  @NotNull
  private static String metadataObjectName(@NotNull String fileName) {
    // Cuts at the first dot, not the last: "Claim.etx" gives "Claim" and "a.b.eti" gives "a". A
    // name with no dot is returned whole.
    int dotIndex = fileName.indexOf('.');

    return dotIndex == -1 ? fileName : fileName.substring(0, dotIndex);
  }
}
