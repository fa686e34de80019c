/*
 * Post-parse field check that reports a link column whose target entity is null.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.LinkColumnData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a Link entity field points to the existing class.
 */
public class LinkPointsToExistingClassValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {

    // Other field kinds have no link target and pass.
    if (!(fieldToValidate instanceof LinkColumnData)) {
      return;
    }

    LinkColumnData linkToValidate = (LinkColumnData) fieldToValidate;
    // A null target is reported as a reference to a nonexistent entity. The message gets only the
    // field name, since there is no target object to name.
    if (linkToValidate.getTargetEntity() == null) {
      errorList.add(fieldToValidate, "Entity.Metadata.Validation.Field.RefersToNonexistentEntity", fieldToValidate.getName());
    }
  }
}
