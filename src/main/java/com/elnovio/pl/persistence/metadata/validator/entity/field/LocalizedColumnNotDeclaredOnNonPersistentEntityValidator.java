/*
 * Post-parse field check that reports a localized scalar column whose declaring type is a
 * non-persistent entity.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.NonPersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a localized column is not declared on a non-persistent entity.
 */
public class LocalizedColumnNotDeclaredOnNonPersistentEntityValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {

    // Localization is read only from scalar columns here, so other fields return early.
    if (!(fieldToValidate instanceof ScalarColumnDataImpl)) {
      return;
    }

    ScalarColumnDataImpl columnData = (ScalarColumnDataImpl) fieldToValidate;
    // A column without a localization, or one declared on any other kind of type, passes. The null
    // check short-circuits before the instanceof test.
    if (columnData.getLocalization() != null
            && columnData.getDeclaringType() != null
            && columnData.getDeclaringType() instanceof NonPersistentEntityDataImpl) {

      // The error is attached to the column itself and names the column and its declaring entity.
      errorList.add(columnData, "Entity.Metadata.Validation.LocalizationOnNonPersistent", columnData.getName(), columnData.getDeclaringType().getName());
    }
  }
}
