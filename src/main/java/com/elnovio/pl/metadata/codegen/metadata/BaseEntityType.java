/*
 * Kinds of base entity an entity can extend, as returned by getBaseType.
 */
package com.elnovio.pl.metadata.codegen.metadata;

public enum BaseEntityType {
    EDITABLE,
    EFFDATED,
    EFFDATEDBRANCH,
    EFFDATEDCONTAINER,
    JOINARRAY,
    KEYABLE,
    NONKEYABLE,
    RETIREABLE,
    VERSIONABLE
}
