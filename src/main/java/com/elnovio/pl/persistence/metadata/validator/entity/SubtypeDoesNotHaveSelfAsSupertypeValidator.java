/*
 * Reports an error when a subtype entity names itself as its own supertype. The check compares the
 * entity's name with its supertype name, so it does not need the supertype to have been looked up.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SubtypeEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * This validator checks that the entity is not its own supertype
 */
public class SubtypeDoesNotHaveSelfAsSupertypeValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Entities that are not subtypes are skipped without any error.
    if (!(entityToValidate instanceof SubtypeEntityDataImpl)) {
      return;
    }
    // Plain string equality is used, so a supertype name that differs from the entity's name only
    // in case is not reported here.
    if (entityToValidate.getName().equals(entityToValidate.getSupertypeName())) {
      writableMetadataErrorList.add(entityToValidate, "Entity.Metadata.Validation.SubtypeRefersToSelf",
          // ERROR_KEY
              entityToValidate.getName()); // NON-NLS
    }
  }
}
