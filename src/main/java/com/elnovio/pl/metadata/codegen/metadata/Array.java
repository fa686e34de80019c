package com.elnovio.pl.metadata.codegen.metadata;

import java.util.Collection;

/**
 * Metadata representation of an array field.
 */
public interface Array extends Field {
    String getArrayEntity();

    /**
     * ArrayImpl returns these as an immutable list.
     */
    Collection<ArrayAssociation> getArrayAssociations();

    boolean isEffDated();
}
