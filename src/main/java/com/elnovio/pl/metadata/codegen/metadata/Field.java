/*
 * Common properties of every metadata field: name, accessor visibilities, description, column
 * name, and the deprecated and required flags.
 */
package com.elnovio.pl.metadata.codegen.metadata;

public interface Field {
    String getName();

    Visibility getGetterVisibility();

    Visibility getSetterVisibility();

    String getDescription();

    String getColumnName();

    boolean isDeprecated();

    boolean isRequired();
}
