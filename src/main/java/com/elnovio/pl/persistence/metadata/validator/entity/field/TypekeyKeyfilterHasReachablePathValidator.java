/*
 * Reports each keyfilter of a typekey column whose path cannot be followed to a field, starting at
 * the entity that defines the column. getLeafField in TypekeyKeyfilterValidator does the walk,
 * following link columns and link association properties, and returns null when any step fails.
 * Whether a reachable leaf is a typekey is checked by TypekeyKeyfilterResolvesToTypekeyValidator.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.KeyfilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.KeyfiltersDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public class TypekeyKeyfilterHasReachablePathValidator
  extends TypekeyKeyfilterValidator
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
    KeyfiltersDataImpl keyfilters = typekeyToValidate.getKeyfilters();
    // One error is added per unreachable keyfilter, so a column with two bad paths gets two
    // errors.
    for (KeyfilterDataImpl keyFilter : keyfilters.getKeyfilters())
    {
      FieldDataImpl keyfilterLeafField = getLeafField(((BaseEntityDataImpl) typekeyToValidate.getDefiningType()), keyFilter.getPathToFilterField());
      // For example, in "a.b", element a must be a link column or a link association property of
      // the defining type, and b must be found on its target. If a is a plain scalar field, the
      // walk stops and null comes back. A null path also yields null.
      if (keyfilterLeafField == null)
      {
        writableMetadataErrorList.add(typekeyToValidate, "Entity.Metadata.Validation.TypekeyFilterPathNotReachable",
                keyFilter.getPathToFilterField(),
                typekeyToValidate.getName());
      }
    }
  }
}
