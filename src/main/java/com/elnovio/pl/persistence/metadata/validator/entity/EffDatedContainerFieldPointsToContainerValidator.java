/*
 * For an effdated branch whose container field is a foreign key, follows the key to its target
 * entity and reports when that target is not flagged as an effdated container. A blank, unresolved
 * or non-foreign-key container field is skipped, since the declared, exists and FK validators
 * report those. Each fault therefore adds at most one error.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.google.common.base.Strings;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

public class EffDatedContainerFieldPointsToContainerValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
    // Only effdated branches have a container field to follow. Other entity kinds pass.
    if (entityData.getEntityType().isEffDatedBranch()) {
      if (Strings.isNullOrEmpty(entityData.getEffDatedContainerFieldName())) {
        return;
      }
      FieldData effDatedContainerField = entityData.getField(entityData.getEffDatedContainerFieldName());
      // The instanceof test already rejects null, so only a resolved foreign-key field reaches the
      // target lookup.
      if (effDatedContainerField != null && effDatedContainerField instanceof ForeignKeyColumnDataImpl) {
        // The target is read from the foreign key and cast to EntityDataImpl before its type flags
        // are checked.
        EntityDataImpl containerEntity = (EntityDataImpl) ((ForeignKeyColumnDataImpl) effDatedContainerField).getTargetEntity();
        // A null target is skipped, so only a resolved target that is not a container is reported.
        if (containerEntity != null && !containerEntity.getEntityType().isEffDatedContainer()) {
          // The message names the branch, its container field and the target it actually points
          // to. Example: branch B whose field "parent" targets the plain entity P adds an error
          // with B, "parent" and P.
          writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchPointsToNonEffDatedContainer",
            entityData.getName(), entityData.getEffDatedContainerFieldName(), containerEntity.getName());
        }
      }
    }
  }
}
