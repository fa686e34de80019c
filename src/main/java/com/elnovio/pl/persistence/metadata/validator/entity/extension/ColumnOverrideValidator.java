package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.impl.ColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Validates an {@link EntityColumnDataImpl} {@link ColumnOverride}.
 *
 */
final class ColumnOverrideValidator
{
  /**
   * Only the static validate method is used; instances are never needed.
   */
  private ColumnOverrideValidator() {} // no instantiation of this class

  /**
   * Performs validation of the given {@code overrideToValidate}. Any failures will be added to the
   * {@code writableMetadataErrorList}.
   *
   * @param extendedEntityOrDelegate The {@link EntityOrDelegateData} containing the field identified
   *                                 by {@code overriddenField}. This may be an {@link BaseEntityData entity} or
   *                                 delegate.
   * @param overriddenField The {@link EntityOrDelegateData field} being overridden by the {@code extension}.
   * @param overriddenFieldName The name of the {@link EntityColumnDataImpl field} being overridden. This should be
   *                            passed in rather than fetched from {@code overriddenField} for efficiency.
   * @param overriddenFieldDeclLocation The {@link DeclLocation} of {@code overriddenField} from the base definition.
   *                                    This is passed in rather than
   *                                    {@link EntityOrDelegateData#getDeclLocation(FieldData) fetched} from
   *                                    {@code entityOrDelegate} for efficiency.
   * @param overrideToValidate The {@link ColumnOverride override} being validated.
   * @param previousOverrides A {@link List} of {@link FieldOverride overrides} that have already been declared by
   *                          the {@code extension} for the {@code overriddenField}. This should only contain
   *                          overrides that have been declared before {@code overrideToValidate}.
   * @param writableMetadataService The {@link WritableMetadataService} for the Elnovio platform, which contains the
   *                                metadata for the Elnovio base config.
   * @param writableMetadataErrorList The {@link WritableMetadataErrorList} to which any errors will be added.
   */
  static void validate(
    @NotNull final EntityOrDelegateData extendedEntityOrDelegate,
    @NotNull final EntityColumnDataImpl overriddenField,
    @NotNull final String overriddenFieldName,
    @NotNull final DeclLocation overriddenFieldDeclLocation,
    @NotNull final ColumnOverride overrideToValidate,
    @NotNull final List<FieldOverride> previousOverrides,
    @NotNull final WritableMetadataService writableMetadataService,
    @NotNull final WritableMetadataErrorList writableMetadataErrorList)
  {
    // Dispatch to the validator matching the kind of column being overridden
    if( overriddenField instanceof ForeignKeyColumnDataImpl && overrideToValidate instanceof ForeignKeyColumnOverride )
    {
      // Foreign key column overrides are checked on their own, without previousOverrides or the
      // metadata service, so earlier overrides of the same field cannot affect the result.
      ForeignKeyColumnOverrideValidator.validate(
        (ForeignKeyColumnDataImpl)overriddenField,
        overriddenFieldName,
        overriddenFieldDeclLocation,
        (ForeignKeyColumnOverride)overrideToValidate,
        writableMetadataErrorList
      );
    }
    else if( overriddenField instanceof ScalarColumnDataImpl && overrideToValidate instanceof ScalarColumnOverride )
    {
      // Scalar overrides get every input, including the extended entity or delegate and the
      // earlier overrides, so their checks can depend on what was already declared for the same
      // field.
      ScalarColumnOverrideValidator.validate(
        extendedEntityOrDelegate,
        (ScalarColumnDataImpl)overriddenField,
        overriddenFieldName,
        overriddenFieldDeclLocation,
        (ScalarColumnOverride)overrideToValidate,
        previousOverrides,
        writableMetadataService,
        writableMetadataErrorList
      );
    }
    else if( overriddenField instanceof TypekeyColumnDataImpl && overrideToValidate instanceof TypekeyColumnOverride )
    {
      // Typekey overrides are checked against the earlier overrides only; the base field data and
      // its DeclLocation are not passed.
      TypekeyColumnOverrideValidator.validate(
        overriddenFieldName,
        (TypekeyColumnOverride)overrideToValidate,
        previousOverrides,
        writableMetadataErrorList
      );
    }
    else
    {
      // Any other pairing lands here, whether the field and override kinds differ or the column
      // kind has no branch above. It is not reported through writableMetadataErrorList, so a new
      // column kind needs its own branch before this else. Both the field and the override must
      // match the same kind for a branch to be taken.
      FieldOverrideValidator.throwExceptionForMissingOverrideConsistencyValidator( overrideToValidate );
    }
  }
}
