/*
 * Holds one finished code generation request: immutable lists of entity and typelist file sets,
 * plus a flag for regenerating data types. The constructor copies the given collections, so later
 * changes to the builder's maps do not reach the request.
 */
package com.elnovio.pl.metadata.codegen.request;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

final class CodegenRequestImpl implements CodegenRequest {

  @NotNull
  private final ImmutableList<GeneratedFileSet<GeneratedEntityFileType>> _entitiesToGenerate;
  @NotNull
  private final ImmutableList<GeneratedFileSet<GeneratedTypelistFileType>> _typelistsToGenerate;
  private final boolean _mustGenerateDataTypes;

  CodegenRequestImpl(
      @NotNull final Collection<GeneratedFileSet<GeneratedEntityFileType>> entitiesToGenerate,
      @NotNull final Collection<GeneratedFileSet<GeneratedTypelistFileType>> typelistsToGenerate,
      final boolean mustGenerateDataTypes
  ) {
    _entitiesToGenerate = ImmutableList.copyOf(entitiesToGenerate);
    _typelistsToGenerate = ImmutableList.copyOf(typelistsToGenerate);
    _mustGenerateDataTypes = mustGenerateDataTypes;
  }

  @Override
  @NotNull
  public Collection<GeneratedFileSet<GeneratedEntityFileType>> getEntitiesToGenerate() {
    return _entitiesToGenerate;
  }

  @Override
  @NotNull
  public Collection<GeneratedFileSet<GeneratedTypelistFileType>> getTypelistsToGenerate() {
    return _typelistsToGenerate;
  }

  @Override
  public boolean mustGenerateDataTypes() {
    return _mustGenerateDataTypes;
  }

  @Override
  public boolean isEmpty() {
    // True only when no entity or typelist is listed and data types are not needed; the
    // incremental builder uses this to skip its full build.
    return _entitiesToGenerate.isEmpty() && _typelistsToGenerate.isEmpty() && !_mustGenerateDataTypes;
  }

}
