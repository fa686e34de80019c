package com.elnovio.pl.persistence.metadata.validator.entity;

import com.google.common.base.Strings;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * For an effdated container, the element type of its branches array must be an effdated branch.
 */
public class EffDatedContainerBranchFieldIsEffDatedValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
    if (entityData.getEntityType().isEffDatedContainer()) {
      if (Strings.isNullOrEmpty(entityData.getEffDatedBranchesFieldName())) {
        return;
      }
      FieldDataImpl branchesField = (FieldDataImpl) entityData.getField(entityData.getEffDatedBranchesFieldName());
      // Skipping these cases keeps the cast to ArrayDataImpl below from failing and avoids
      // duplicate errors.
      if (branchesField == null || !(branchesField instanceof ArrayDataImpl)) {
        // Other validators handle this case
        return;
      }

      // An element type that is not an EntityDataImpl is not an effdated branch; an unknown one is
      // left to ArrayValidator. The error is attached to the container and names its branches
      // field, not the element entity.
      Object targetEntity = ((ArrayDataImpl) branchesField).getElementType();
      if (targetEntity != null && (!(targetEntity instanceof EntityDataImpl) || !((EntityDataImpl) targetEntity).getEntityType().isEffDatedBranch())) {
        writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchFieldNotEffDatedBranch",
          entityData.getName(), entityData.getEffDatedBranchesFieldName());
      }
    }
  }
}
