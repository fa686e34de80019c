/*
 * Rejects a second override of a typekey field's key filters. If this override sets key filters
 * and an earlier override of the same field already did, one error is added that cites the
 * earliest such override. Every previous override is cast to TypekeyColumnOverride.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class TypekeyColumnOverrideValidator {

  private TypekeyColumnOverrideValidator() {
  }


  static void validate(
      @NotNull String overriddenFieldName,
      @NotNull TypekeyColumnOverride overrideToValidate,
      @NotNull List<FieldOverride> previousOverrides,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    if (overrideToValidate.getKeyfilters() != null) {

      for (FieldOverride previousOverride : previousOverrides) {
        if (((TypekeyColumnOverride) previousOverride).getKeyfilters() != null) {

          writableMetadataErrorList.add(
              overrideToValidate,
              "Entity.Metadata.Validation.Field.Override.KeyFiltersAlreadyOverridden",
              overriddenFieldName,
              previousOverride.getDeclLocation()
          );

          // Returning at the first match keeps it to one error, however many earlier overrides set
          // key filters.
          return;
        }
      }
    }
  }

}
