/*
 * Read-only view of one array association: its kind, its key type and keys, its localization flag,
 * its prefix and its accessor visibilities.
 */
package com.elnovio.pl.metadata.codegen.metadata;

import java.util.Set;

public interface ArrayAssociation {
    ArrayAssociationType getType();

    ArrayAssociationKeyType getKeyType();

    String getKeyFieldName();

    Set<String> getKeys();

    boolean isLocalization();

    String getPropertyPrefix();

    Visibility getGetterVisibility();

    Visibility getSetterVisibility();
}
