/*
 * Reports an error when the source typekey column named by a search-denormalized typekey field
 * exists on the source entity but is not a typekey column. The source entity is resolved through
 * getSourceType, as in the existence check. When the entity or the column is missing, this check
 * stays silent, so a misspelled name yields only the SearchDenormTypekeyColumnExistsValidator
 * error rather than two.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormTypekeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public class SearchDenormTypekeyColumnIsTypekeyColumnValidator
  extends SearchDenormValidatorBase
{
  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    // Only search-denormalized typekey fields are checked; every other field returns at once.
    if (!(fieldToValidate instanceof SearchDenormTypekeyDataImpl))
    {
      return;
    }
    SearchDenormTypekeyDataImpl searchDenormColumnData = (SearchDenormTypekeyDataImpl) fieldToValidate;
    BaseEntityDataImpl sourceEntity = getSourceType(searchDenormColumnData, writableMetadataService);
    // Note that we can only check this validation if we came up with a sourceEntity and verified that the column name is valid, if not a different validation will fail.
    if (sourceEntity != null && sourceEntity.getField(searchDenormColumnData.getSourceTypekeyColumnName()) != null)
    {
      // The same lookup as in the guard is repeated here. A column that is present but of another
      // field kind, such as a scalar column, triggers the error, which cites the denorm field's
      // name and the column name.
      if (!(sourceEntity.getField(searchDenormColumnData.getSourceTypekeyColumnName()) instanceof TypekeyColumnDataImpl))
      {
        writableMetadataErrorList.add(searchDenormColumnData,
                "Entity.Metadata.Validation.SourceTypekeyNotTypekey",
                searchDenormColumnData.getName(),
                searchDenormColumnData.getSourceTypekeyColumnName());
      }
    }
  }
}
