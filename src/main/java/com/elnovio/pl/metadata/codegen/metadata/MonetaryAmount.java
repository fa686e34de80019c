package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Metadata representation of a monetary amount field.
 */
public interface MonetaryAmount extends Field {
}
