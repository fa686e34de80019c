package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Enumeration supporting the various khan field visibility attributes, giving a modicum of type safety and documentation to their use.
 */
public enum Visibility {
    /**
     * Used for both getter and setter visibility of fields and array associations.
     */
    VISIBLE,
    HIDDEN,
    DOESNOTEXIST,
    UNSPECIFIED;
}
