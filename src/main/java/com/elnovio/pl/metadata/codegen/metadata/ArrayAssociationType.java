package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Returned by ArrayAssociation.getType; the builder leaves it null unless set.
 */
public enum ArrayAssociationType {
    /**
     * Part of a standard array
     */
    ARRAY,

    /**
     * Part of an "entity joinarray"
     */
    LINK
}
