/*
 * Rejects a foreign-key column override that switches importing against existing objects on for a
 * column declared without it.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;

import org.jetbrains.annotations.NotNull;

final class ForeignKeyColumnOverrideValidator {
  private ForeignKeyColumnOverrideValidator() {}
  static void validate(
      @NotNull ForeignKeyColumnDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull DeclLocation overriddenFieldDeclLocation,
      @NotNull ForeignKeyColumnOverride overrideToValidate,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    // An error is added only when the override sets the flag explicitly, the field has it off and
    // the override turns it on. A field set to false with an override of true is an error; a field
    // set to true, an override of false, or no value in the override all pass.
    if (overrideToValidate.getImportableAgainstExistingObject().isPresent()
        && !overriddenField.isImportableAgainstExistingObject()
        && overrideToValidate.isImportableAgainstExistingObject()) {
      writableMetadataErrorList.add(
          overrideToValidate,
          "Entity.Metadata.Validation.Field.Override.IsImportableButFieldIsNotImportable",
          overriddenFieldName,
          overriddenFieldDeclLocation);
    }
  }
}
