/*
 * Pairs one metadata object name with the immutable set of generated file types it needs, of
 * either the entity or the typelist kind. Instances never change, so merging types builds a new
 * instance.
 */
package com.elnovio.pl.metadata.codegen.request;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GeneratedFileSet<E extends Enum<E>> {

  @NotNull
  private final String _objectName;
  @NotNull
  private final ImmutableSet<E> _fileTypes;

  private GeneratedFileSet(@NotNull final String objectName, @NotNull final ImmutableSet<E> fileTypes) {
    _objectName = objectName;
    _fileTypes = fileTypes;
  }

  @NotNull
  public static <E extends Enum<E>> GeneratedFileSet<E> newInstance(
      @NotNull final String objectName,
      @NotNull final Collection<E> fileTypes
  ) {
    return new GeneratedFileSet<>(objectName, Sets.immutableEnumSet(fileTypes));
  }

  /**
   * Returns the union of the current and the given types as a new instance and leaves this one
   * untouched, so the caller must keep the result.
   */
  GeneratedFileSet<E> addFileTypes(@NotNull final Collection<E> fileTypes) {
    final EnumSet<E> newFileTypes = EnumSet.copyOf(getFileTypes());
    newFileTypes.addAll(fileTypes);
    return newInstance(getObjectName(), newFileTypes);
  }

  @NotNull
  public String getObjectName() {
    return _objectName;
  }

  @NotNull
  public Set<E> getFileTypes() {
    return _fileTypes;
  }

}
