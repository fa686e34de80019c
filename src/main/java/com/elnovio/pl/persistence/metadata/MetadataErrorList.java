/*
 * Read-only view of metadata errors grouped by configuration file path. Lookups by metadata object
 * or by declaration location reduce to that path. isEmpty and size count paths, not errors.
 */
package com.elnovio.pl.persistence.metadata;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface MetadataErrorList {
  default boolean isEmpty() { return keySet().isEmpty(); }
  /**
   * Example: three errors in one file and one error in another give size 2.
   */
  default int size() { return keySet().size(); }

  @NotNull
  Set<String> keySet();

  @NotNull
  Collection<List<MetadataError>> values();

  @NotNull
  default List<MetadataError> get(@NotNull MetadataObject metadataObject) {
    return get(metadataObject.getDeclLocation());
  }

  @NotNull
  default List<MetadataError> get(@NotNull DeclLocation declLocation) {
    return get(declLocation.path());
  }

  @NotNull
  List<MetadataError> get(@NotNull String path);
}
