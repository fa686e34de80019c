package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Base interface for all metadata objects.
 */
public interface MetadataObject {
}
