/*
 * Checks that a view entity's primary entity name resolves, through the metadata service, to a
 * persistent entity. validate returns a boolean instead of only adding errors: it returns true
 * when the check passes or the entity is not a view, and false after an error is added.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.PersistentEntityData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseReportingEntityValidator;

import org.jetbrains.annotations.NotNull;

public class ViewEntityPrimaryEntityValidator implements PostParseReportingEntityValidator {
  @Override
  public boolean validate(@NotNull BaseEntityDataImpl entityToValidate,
                          @NotNull WritableMetadataService writableMetadataService,
                          @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof ViewEntityDataImpl)) {
      return true;
    }

    ViewEntityDataImpl viewEntityData = (ViewEntityDataImpl) entityToValidate;
    String primaryEntityName = viewEntityData.getPrimaryEntityName();
    // The lookup uses the name as it is written on the view, not a resolved primary type.
    EntityData primaryEntity = writableMetadataService.getEntity(primaryEntityName);
    // An unresolved name returns early, so the persistence check below never receives null.
    if (primaryEntity == null) {
      writableMetadataErrorList.add(entityToValidate, "Entity.Metadata.Validation.View.PrimaryEntity.NotFound", primaryEntityName); // NON-NLS
      return false;
    }

    // The test is against the PersistentEntityData interface, so any implementation of it passes.
    if (!(primaryEntity instanceof PersistentEntityData)) {
      writableMetadataErrorList.add(viewEntityData, "Entity.Metadata.Validation.View.PrimaryEntity.IsNotPersistent", primaryEntityName); // NON-NLS
      return false;
    }
    return true;
  }
}
