/*
 * Post-parse field check that reports a link column declared on a persistent entity that is marked
 * temporary.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.LinkColumnData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that link columns are not declared on temporary persistent entities.
 */
public class LinkColumnNotOnTempEntityValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {
    // Both tests must pass before the cast below. Non-link fields return early, and so do fields
    // whose declaring type is not a persistent entity, including a null declaring type, since
    // instanceof is false for null.
    if (!(fieldToValidate instanceof LinkColumnData) || !(fieldToValidate.getDeclaringType() instanceof PersistentEntityDataImpl)) {
      return;
    }
    if (((PersistentEntityDataImpl) fieldToValidate.getDeclaringType()).isTemporary()) {
      // The message names the field and then its declaring entity.
      errorList.add(fieldToValidate, "Entity.Metadata.Validation.FKDeclaredOnTempEntity", fieldToValidate.getName(), fieldToValidate.getDeclaringType().getName());
    }
  }
}
