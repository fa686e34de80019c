/*
 * Reports an entity flagged as an effdated container when its registry table name is null or
 * empty. Only whether the name is present is checked. Nothing here confirms that a table with that
 * name exists.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.google.common.base.Strings;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * If a type is an effdated container
 * then it must have a non-empty {@link EntityDataImpl#getEffDatedRegistryTableName()}.
 */
public class EffDatedContainerDeclaresTableRegistryValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    // Non-container entities are not checked, even if they set a registry table name.
    if (entityToValidate.getEntityType().isEffDatedContainer()) {
      EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
      String effDatedRegistryTableName = entityData.getEffDatedRegistryTableName();
      if (Strings.isNullOrEmpty(effDatedRegistryTableName)) {
        // The error is recorded against entityToValidate, the same object as entityData. It
        // carries only the entity name, because the missing value has nothing to show.
        writableMetadataErrorList.add(entityToValidate, "Entity.Metadata.Validation.EffDatedContainerDoesNotDeclareRegistryTable",
          entityToValidate.getName());
      }
    }
  }
}
