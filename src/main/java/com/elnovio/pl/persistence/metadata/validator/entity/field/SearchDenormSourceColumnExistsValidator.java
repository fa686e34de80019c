/*
 * Reports a search denorm column whose source column name matches no field on the source entity.
 * The source entity comes from getSourceType, inherited from SearchDenormValidatorBase, which is
 * given the metadata service. A null source entity is skipped, so an unresolved source produces no
 * error here.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

/**
 * Verify that the column 'columnName' on SearchDenormColumnData exists on the source entity
 */
public class SearchDenormSourceColumnExistsValidator extends SearchDenormValidatorBase {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormColumnDataImpl)) {
      return;
    }
    final SearchDenormColumnDataImpl searchDenormColumnData = (SearchDenormColumnDataImpl) fieldToValidate;
    final BaseEntityDataImpl sourceEntity = getSourceType(searchDenormColumnData, writableMetadataService);
    // Example: if the source column name is "status" and the source entity has no field of that
    // name, getField returns null and the error is added.
    if (sourceEntity != null && sourceEntity.getField(searchDenormColumnData.getSourceColumnName()) == null) {
      // The message arguments are the denorm column's name, the missing source column name and the
      // source entity's name.
      writableMetadataErrorList.add(searchDenormColumnData, "Entity.Metadata.Validation.SourceColumnDoesNotExist",
          searchDenormColumnData.getName(),
          searchDenormColumnData.getSourceColumnName(),
          sourceEntity.getName());
    }
  }
}
