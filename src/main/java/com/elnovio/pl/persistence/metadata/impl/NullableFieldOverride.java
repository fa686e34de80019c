/*
 * Declares an override that stores its nullable setting as a raw string attribute and reads it
 * back as an optional boolean.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.MetadataObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NullableFieldOverride extends MetadataObject  {
    void setNullableAttributeValue( @Nullable String nullable );

    default boolean isNullable() {
        // Throws NoSuchElementException when the attribute is unset or blank, so callers should
        // test getNullable().isPresent() first.
        return getNullable().get();
    }

    @NotNull
    OptionalBooleanAttributeValue getNullable();
}
