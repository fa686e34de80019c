package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;

import org.jetbrains.annotations.NotNull;

/**
 * Validates an {@link EdgeForeignKeyOverride}.
 *
 */
class EdgeForeignKeyOverrideValidator
{
  /**
   * Performs validation of the given {@code overrideToValidate}. Any failures will be added to the
   * {@code writableMetadataErrorList}.
   *
   * This validation is not cumulative. It only validates {@code overrideToValidate}.
   *
   * @param overriddenField The {@link EdgeForeignKeyDataImpl field} being overriden by the {@code extension}.
   * @param overriddenFieldName The name of the {@link EdgeForeignKeyDataImpl field} being overriden. This should
   *                            be passed in rather than fetched from {@code overriddenField} for efficiency.
   * @param overriddenFieldDeclLocation The {@link DeclLocation} of {@code overriddenField} from the base definition.
   *                                    This is passed in rather than
   *                                    {@link EntityOrDelegateData#getDeclLocation(FieldData) fetched} from
   *                                    {@code entity} for efficiency.
   * @param overrideToValidate The {@link EdgeForeignKeyOverride override} being validated.
   * @param writableMetadataErrorList The {@link WritableMetadataErrorList} to which any errors will be added.
   */
  static void validate(
    @NotNull final EdgeForeignKeyDataImpl overriddenField,
    @NotNull final String overriddenFieldName,
    @NotNull final DeclLocation overriddenFieldDeclLocation,
    @NotNull final EdgeForeignKeyOverride overrideToValidate,
    @NotNull final WritableMetadataErrorList writableMetadataErrorList )
  {
    // FK overrides can only change a few things
    // change extractable
    if( overrideToValidate.getExtractable().isPresent()  &&
          overriddenField.isExtractable() && !overrideToValidate.isExtractable() )
    {
      // Only narrowing is an error. Base extractable with the override set to false fails; base
      // not extractable with the override set to true passes; an absent value keeps the base
      // setting and is not checked.
      writableMetadataErrorList.add(
        overrideToValidate,
        "Entity.Metadata.Validation.Field.Override.IsNotExtractableButFieldIsExtractable",
        overriddenFieldName,
        overriddenFieldDeclLocation
      );
    }

    // Same rule for overlap table: turning it off on a field that overlaps fails, turning it on or
    // leaving it unset passes. Both checks run, so one override can add two errors.
    if( overrideToValidate.getOverlapTable().isPresent()  &&
          overriddenField.isOverlapTable() && !overrideToValidate.isOverlapTable() )
    {
      writableMetadataErrorList.add(
        overrideToValidate,
        "Entity.Metadata.Validation.Field.Override.DoesNotOverlapTableButFieldOverlapsTable",
        overriddenFieldName,
        overriddenFieldDeclLocation
      );
    }
  }
}
