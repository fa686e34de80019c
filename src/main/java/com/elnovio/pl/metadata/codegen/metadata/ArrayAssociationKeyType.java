package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Stored per association and returned by ArrayAssociation.getKeyType.
 */
public enum ArrayAssociationKeyType {
    /**
     * A literal value key in the entity metadata.
     */
    CONSTANT,

    /**
     * A value from the discriminatorMap of the array subtype entity that corresponds to
     * one or more non-abstract subtypes of the asssociation's array entity.
     */
    SUBTYPE,

    /**
     * A value from a typelist.
     */
    TYPEKEY

}
