/*
 * Reports a typekey column whose default value is not a typecode of its typelist. Columns with no
 * default value, and columns whose typelist cannot be resolved, produce no error here.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

public class TypekeyDefaultValueRefersToExistingTypecodeValidator
  implements PostParseFieldValidator
{
  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    if (!(fieldToValidate instanceof TypekeyColumnDataImpl))
    {
      return;
    }
    TypekeyColumnDataImpl typekeyToValidate = (TypekeyColumnDataImpl) fieldToValidate;
    // Without a default value there is nothing to match against the typelist.
    if (typekeyToValidate.getDefaultValue() != null)
    {
      TypelistDataImpl typelistData = (TypelistDataImpl) typekeyToValidate.getTypelist();
      if (typelistData == null)
      {
        // A missing typelist is reported by TypekeyRefersToExistingTypelistValidator, so skip
      }
      else if (typelistData.getTypecode(typekeyToValidate.getDefaultValue()) == null)
      {
        // A null from getTypecode means the default names no typecode in this typelist. The error
        // cites the column name, the default value and the typelist name the column carries.
        writableMetadataErrorList.add(typekeyToValidate,
                "Entity.Metadata.Validation.TypekeyDefaultNotInTypelist",
                typekeyToValidate.getName(),
                typekeyToValidate.getDefaultValue(),
                typekeyToValidate.getTypelistName());
      }
    }
  }

}
