/*
 * Post-parse field check that reports a link from a persistent entity to a non-persistent one.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.LinkColumnData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that links defined on persistent entities point to persistent entities.
 */
public class LinkPersistenceValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {

    if (!(fieldToValidate instanceof LinkColumnData)) {
      return;
    }

    LinkColumnData linkToValidate = (LinkColumnData) fieldToValidate;
    // A null target skips this rule; LinkPointsToExistingClassValidator is the check that reports
    // it.
    BaseEntityDataImpl targetEntity = (BaseEntityDataImpl) linkToValidate.getTargetEntity();

    if (targetEntity != null) {
      // The defining type, not the declaring type used by the sibling checks, decides whether the
      // source is persistent.
      BaseEntityDataImpl definingType = (BaseEntityDataImpl) fieldToValidate.getDefiningType();
      // Only the persistent-to-non-persistent direction is an error; a non-persistent entity may
      // link to either kind.
      if (definingType.isPersistent() && !targetEntity.isPersistent()) {
        errorList.add(fieldToValidate, "Entity.Metadata.Validation.LinkToNonPersistent", fieldToValidate.getName(), definingType.getName(), targetEntity.getName());
      }
    }
  }
}
