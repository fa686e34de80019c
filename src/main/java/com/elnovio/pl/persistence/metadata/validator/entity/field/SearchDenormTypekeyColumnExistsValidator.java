/*
 * Reports an error when a search-denormalized typekey field names a source typekey column that its
 * source entity does not have. The source entity is resolved by getSourceType in
 * SearchDenormValidatorBase. When that returns null, this check is skipped.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormTypekeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public class SearchDenormTypekeyColumnExistsValidator
  extends SearchDenormValidatorBase
{
  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate,
                            @NotNull WritableMetadataService writableMetadataService,
                            @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    // Any other kind of field is ignored, so this validator can be run over every field of an
    // entity.
    if (!(fieldToValidate instanceof SearchDenormTypekeyDataImpl))
    {
      return;
    }
    SearchDenormTypekeyDataImpl searchDenormColumnData = (SearchDenormTypekeyDataImpl) fieldToValidate;
    BaseEntityDataImpl sourceEntity = getSourceType(searchDenormColumnData, writableMetadataService);
    // Nothing can be checked if the source entity could not be resolved.
    if (sourceEntity != null)
    {
      // A null from getField means the source entity has no field by that name. The error cites
      // the denorm field's name, the missing column name and the source entity's name.
      if (sourceEntity.getField(searchDenormColumnData.getSourceTypekeyColumnName()) == null)
      {
        writableMetadataErrorList.add(searchDenormColumnData,
                "Entity.Metadata.Validation.SourceTypekeyNonexistent",
                searchDenormColumnData.getName(),
                searchDenormColumnData.getSourceTypekeyColumnName(),
                sourceEntity.getName());
      }
    }
  }
}
