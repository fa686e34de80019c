/*
 * Reports a search denorm column whose source column exists on the source entity, is a scalar
 * column, and carries a localization setting. The source entity comes from the inherited
 * getSourceType. A null source entity, a missing column and a non-scalar column all pass here. The
 * existence and scalar-column validators in this package report those cases instead, so one
 * mistake does not raise several errors.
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
 * The column field referenced by the SearchDenormColumnData should be a column field not a localized 
 * column field
 */
public class SearchDenormSourceColumnIsNotLocalizedValidator extends SearchDenormValidatorBase {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormColumnDataImpl)) {
      return;
    }
    final SearchDenormColumnDataImpl searchDenormColumnData = (SearchDenormColumnDataImpl) fieldToValidate;
    final BaseEntityDataImpl sourceEntity = getSourceType(searchDenormColumnData, writableMetadataService);
    if (sourceEntity != null) {
      // The cast assumes any field returned by getField is a FieldDataImpl.
      final FieldDataImpl sourceColumn = (FieldDataImpl) sourceEntity.getField(searchDenormColumnData.getSourceColumnName());
      if (sourceColumn != null) {
        if (sourceColumn instanceof ScalarColumnDataImpl) {
          // Any non-null localization value counts as localized; its content is not inspected.
          if (((ScalarColumnDataImpl) sourceColumn).getLocalization() != null) {
            // The message arguments are the denorm column's name and the source column name.
            writableMetadataErrorList.add(searchDenormColumnData,
                "Entity.Metadata.Validation.SourceColumnLocalized",
                searchDenormColumnData.getName(),
                searchDenormColumnData.getSourceColumnName());
          }
        }
      }
    }
  }
}
