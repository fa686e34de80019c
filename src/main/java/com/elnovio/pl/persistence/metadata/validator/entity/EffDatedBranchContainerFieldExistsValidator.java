/*
 * For an effdated branch, looks up the declared container field name among the entity's own fields
 * and reports the entity when nothing is found. A blank name is skipped because
 * EffDatedBranchContainerFieldDeclaredValidator already reports it, which keeps one bad
 * declaration to one error.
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
 * If a type is an effdated branch, then its container name must
 * be the name of a field in that object.
 */
public class EffDatedBranchContainerFieldExistsValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    if (entityToValidate.getEntityType().isEffDatedBranch()) {
      EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
      // The blank check comes first, so getField is only called with a non-empty name. The error
      // carries the entity name and the unresolved field name.
      if (!Strings.isNullOrEmpty(entityData.getEffDatedContainerFieldName()) && entityData.getField(entityData.getEffDatedContainerFieldName()) == null) {
        writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchDeclaresNonexistentContainer",
          entityData.getName(), entityData.getEffDatedContainerFieldName());
      }
    }
  }
}
