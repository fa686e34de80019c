/*
 * Flags each scalable scalar column whose declaring entity's type is not effective dated. Fields
 * of any other kind, and scalar columns that are not scalable, pass without further checks, and
 * the metadata service argument is not consulted.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that all scalable columns are on EffDated Types
 */
public class ScalableColumnOnlyOnEffDatedValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (fieldToValidate instanceof ScalarColumnDataImpl) {
      final ScalarColumnDataImpl scalarColumn = (ScalarColumnDataImpl) fieldToValidate;
      if (scalarColumn.isScalable()) {
        // This cast requires every scalable scalar column to be declared on a BaseEntityDataImpl;
        // any other declaring type would throw ClassCastException here.
        @SuppressWarnings("TypeMayBeWeakened")
        final BaseEntityDataImpl entityData = (BaseEntityDataImpl) fieldToValidate.getDeclaringType();
        if (!entityData.getEntityType().isEffDated()) {
          // The message argument is the column's own name, and the error is attached to that
          // column.
          writableMetadataErrorList.add(fieldToValidate, "Entity.Metadata.Validation.ScalableColumnOnNonEffDated", fieldToValidate.getName());
        }
      }
    }
  }
}
