/*
 * For an effdated entity with a branch type name, resolves that name through the metadata service
 * and reports when the entity found is not flagged as an effdated branch. It covers a different
 * case from EffDatedBranchTypeExistsValidator, which reports unknown names. Between them, one bad
 * name adds one error, not two.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.google.common.base.Strings;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

public class EffDatedBranchTypeIsEffDatedBranchValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    if (entityToValidate.getEntityType().isEffDated()) {
      EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
      // Without a branch type name there is nothing to resolve, so nothing is reported.
      if (!Strings.isNullOrEmpty(entityData.getEffDatedBranchTypeName())) {
        // An entity under this name that is not an EntityDataImpl is not an effdated branch. An unknown name
        // gives null and is left to EffDatedBranchTypeExistsValidator.
        Object branchEntity = writableMetadataService.getEntity(entityData.getEffDatedBranchTypeName());
        if (branchEntity != null && (!(branchEntity instanceof EntityDataImpl) || !((EntityDataImpl) branchEntity).getEntityType().isEffDatedBranch())) {
          // The error goes on the referencing entity, not on the branch type. Example: entity X
          // naming branch type Y, where Y is a plain entity, adds an error with X's name and "Y".
          writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchTypeNotEffDatedBranch",
            entityData.getName(), entityData.getEffDatedBranchTypeName());
        }
      }
    }
  }
}
