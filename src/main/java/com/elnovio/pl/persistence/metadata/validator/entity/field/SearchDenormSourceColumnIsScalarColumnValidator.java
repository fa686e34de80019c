/*
 * Reports a search denorm column whose source column exists on the source entity but is not a
 * ScalarColumnDataImpl. A source entity that does not resolve, or a column that is missing, is
 * skipped here. The existence validator alone reports a missing column.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

/**
 * The column field referenced by the SearchDenormColumnData should be a column field not a filtered column field
 */
public class SearchDenormSourceColumnIsScalarColumnValidator extends SearchDenormValidatorBase {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormColumnDataImpl)) {
      return;
    }
    final SearchDenormColumnDataImpl searchDenormColumnData = (SearchDenormColumnDataImpl) fieldToValidate;
    final BaseEntityDataImpl sourceEntity = getSourceType(searchDenormColumnData, writableMetadataService);
    // getField is called twice with the same name. The null test matters because instanceof is
    // false for null: without it, a missing column would satisfy the negated type test and be
    // reported here as well as by the existence validator.
    if (sourceEntity != null
        && sourceEntity.getField(searchDenormColumnData.getSourceColumnName()) != null
        && !(sourceEntity.getField(searchDenormColumnData.getSourceColumnName()) instanceof ScalarColumnDataImpl)) {
      // The message arguments are the denorm column's name and the source column name.
      writableMetadataErrorList.add(searchDenormColumnData, "Entity.Metadata.Validation.SourceColumnNotColumn",
          searchDenormColumnData.getName(),
          searchDenormColumnData.getSourceColumnName());
    }
  }
}
