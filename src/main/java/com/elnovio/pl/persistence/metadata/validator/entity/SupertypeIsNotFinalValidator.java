package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * This validator checks that we don't have a situation where a final entity is attempting to
 * be the supertype of another entity
 */
public class SupertypeIsNotFinalValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // This applies to every entity kind. An unresolved (null) supertype is not reported here. The
    // error names both the extending entity and its final supertype.
    if (entityToValidate.getSupertype() != null && entityToValidate.getSupertype().isFinal()) {
      writableMetadataErrorList.add(entityToValidate, "Entity.Metadata.Validation.EntityExtendsFinal", // ERROR_KEY
              entityToValidate.getName(), entityToValidate.getSupertype().getName()); // NON-NLS
    }
  }
}
