/*
 * Reports a subtype entity that has a supertype name but no supertype entity. A subtype that names
 * itself is excluded, because the self-supertype validator reports that case under its own key.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SubtypeEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * This validator checks that the entity does actually have a supertype
 */
public class SubtypeHasSupertypeValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Entities that are not subtypes pass without any error.
    if (!(entityToValidate instanceof SubtypeEntityDataImpl)) {
      return;
    }
    // For example, entity "A" with supertype name "B" and no supertype object yields the error
    // with arguments A and B. Supertype name "A" yields nothing here.
    if (entityToValidate.getSupertype() == null && !entityToValidate.getName().equals(entityToValidate.getSupertypeName())) {
      writableMetadataErrorList.add(entityToValidate, "Entity.Metadata.Validation.SubtypeRefersToNonexistentSuper",
          // ERROR_KEY
              entityToValidate.getName(), entityToValidate.getSupertypeName()); // NON-NLS
    }
  }
}
