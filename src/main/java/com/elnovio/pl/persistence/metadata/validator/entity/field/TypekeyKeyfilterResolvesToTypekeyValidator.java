/*
 * Reports each keyfilter of a typekey column whose path leads to a field that is not a typekey
 * column. It uses the same getLeafField walk as the reachability check but skips paths that
 * resolve to nothing. An unreachable path is therefore reported only by
 * TypekeyKeyfilterHasReachablePathValidator.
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

public class TypekeyKeyfilterResolvesToTypekeyValidator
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
    for (KeyfilterDataImpl keyFilter : keyfilters.getKeyfilters())
    {
      // When the last path element names a link association property rather than a field,
      // getLeafField returns the association's value field, so that value field is what must be a
      // typekey.
      FieldDataImpl keyfilterLeafField = getLeafField(((BaseEntityDataImpl) typekeyToValidate.getDefiningType()), keyFilter.getPathToFilterField());
      if (keyfilterLeafField != null && !(keyfilterLeafField instanceof TypekeyColumnDataImpl))
      {
        // The error cites the keyfilter path and the column name, and one error is added per
        // offending keyfilter.
        writableMetadataErrorList.add(typekeyToValidate, "Entity.Metadata.Validation.TypekeyFilterPathNotTypekey",
                keyFilter.getPathToFilterField(),
                typekeyToValidate.getName());
      }
    }
  }

}
