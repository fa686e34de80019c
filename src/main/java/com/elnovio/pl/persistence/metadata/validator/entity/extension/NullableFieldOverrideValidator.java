/*
 * Stops an override from allowing nulls on a field declared non-null, while still letting an
 * override make a nullable field non-null.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.NullableField;
import com.elnovio.pl.persistence.metadata.impl.NullableFieldOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;

import org.jetbrains.annotations.NotNull;

final class NullableFieldOverrideValidator {
  static void validate(
      @NotNull NullableField overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull DeclLocation overriddenFieldDeclLocation,
      @NotNull NullableFieldOverride overrideToValidate,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    // A present getNullable means the override states nullability at all. The error fires only
    // when it is present, the field is non-null and the override is nullable. For example, a
    // non-null field with an override of nullable true fails, while an override to non-null or one
    // with no value passes.
    if (overrideToValidate.getNullable().isPresent()
        && !overriddenField.isNullable()
        && overrideToValidate.isNullable()) {
      writableMetadataErrorList.add(
          overrideToValidate,
          "Entity.Metadata.Validation.Field.Override.AllowsNullsButFieldWasDeclaredNonNull",
          overriddenFieldName,
          overriddenFieldDeclLocation);
    }
  }
}
