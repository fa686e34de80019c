/*
 * Reports a typekey column whose typelist does not resolve.
 * TypekeyDefaultValueRefersToExistingTypecodeValidator leaves this case to this check.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

public class TypekeyRefersToExistingTypelistValidator
  implements PostParseFieldValidator
{
  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    // Only typekey columns carry a typelist, so every other field is skipped.
    if (!(fieldToValidate instanceof TypekeyColumnDataImpl))
    {
      return;
    }
    TypekeyColumnDataImpl typekeyToValidate = (TypekeyColumnDataImpl) fieldToValidate;
    // A null typelist counts as unresolved. The error cites the column name and the typelist name
    // the column carries.
    if (typekeyToValidate.getTypelist() == null)
    {
      writableMetadataErrorList.add(typekeyToValidate,
              "Entity.Metadata.Validation.TypekeyTypelistNonexistent",
              typekeyToValidate.getName(),
              typekeyToValidate.getTypelistName());
    }
  }
}
