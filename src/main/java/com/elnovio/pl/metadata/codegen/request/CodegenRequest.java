package com.elnovio.pl.metadata.codegen.request;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A request to generate code
 */
public interface CodegenRequest {

    /**
     * @return True if this request contains nothing to generate
     */
    boolean isEmpty();

    /**
     * @return A readable collection with the individual entity files to generate
     */
    @NotNull
    Collection<GeneratedFileSet<GeneratedEntityFileType>> getEntitiesToGenerate();

    /**
     * @return A readable collection with the individual typelist files to generate
     */
    @NotNull
    Collection<GeneratedFileSet<GeneratedTypelistFileType>> getTypelistsToGenerate();

    /**
     * @return true if the data type enhancement must be (re)generated
     */
     boolean mustGenerateDataTypes();
}
