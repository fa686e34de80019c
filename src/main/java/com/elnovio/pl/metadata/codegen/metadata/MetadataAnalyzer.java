package com.elnovio.pl.metadata.codegen.metadata;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Analyzes metadata subtype relationships. Note for generating code entities, a proxy can be used to get the the entity, which will contain all information needed for codegen.
 */
public interface MetadataAnalyzer {
    /**
     * Both lookups declare a non-null result, so lookup problems are signalled through
     * MetadataException rather than by returning null.
     */
    @NotNull
    Entity getEntity(@NotNull String entityName) throws MetadataException;

    @NotNull
    Typelist getTypelist(String typekeyName) throws MetadataException;

    Collection<DataType> getDataTypes() throws MetadataException;
}
