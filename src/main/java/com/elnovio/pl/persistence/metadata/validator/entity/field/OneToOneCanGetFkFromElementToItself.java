/*
 * Post-parse field check that reports a one-to-one relationship that has a target entity but no
 * foreign key column.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Checks that OneToOne relationship with a target entity has a foreign key column
 */
public class OneToOneCanGetFkFromElementToItself implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {

    if (!(fieldToValidate instanceof OneToOneDataImpl )) {
      return;
    }

    OneToOneDataImpl oneToOneToValidate = (OneToOneDataImpl) fieldToValidate;

    // A one-to-one with no target entity is not reported here; only a present target with no FK
    // column is an error.
    if (oneToOneToValidate.getTargetEntity() != null && oneToOneToValidate.getFkColumn() == null) {
      // The target is named through getTargetEntityName rather than through the target object.
      errorList.add(oneToOneToValidate, "Entity.Metadata.Validation.OneToOneNoFK", oneToOneToValidate.getName(), oneToOneToValidate.getTargetEntityName());
    }
  }
}
