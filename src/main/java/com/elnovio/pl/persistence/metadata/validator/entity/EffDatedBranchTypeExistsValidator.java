/*
 * For an effdated entity with a branch type name, asks the metadata service for an entity under
 * that name and reports when none comes back. The check uses the service's registry rather than
 * the entity's own fields. Whether the entity found is really an effdated branch is checked by
 * EffDatedBranchTypeIsEffDatedBranchValidator.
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
 * If a type is effdated, then its branch type name, when set, must name
 * an existing entity.
 */
public class EffDatedBranchTypeExistsValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    // The test is isEffDated, not the branch or container flags used by the neighbouring
    // validators.
    if (entityToValidate.getEntityType().isEffDated()) {
      EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
      // A null or empty branch type name is allowed and skips the lookup. A null result from
      // getEntity is reported with the entity name and the branch type name.
      if (!Strings.isNullOrEmpty(entityData.getEffDatedBranchTypeName())
          && writableMetadataService.getEntity(entityData.getEffDatedBranchTypeName()) == null) {
        writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchTypeDoesNotExist",
          entityData.getName(), entityData.getEffDatedBranchTypeName());
      }
    }
  }
}
