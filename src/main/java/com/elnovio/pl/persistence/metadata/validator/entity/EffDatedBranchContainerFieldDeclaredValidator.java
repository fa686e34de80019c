/*
 * Reports an entity flagged as an effdated branch when its container field name is null or empty.
 * Whether that name resolves to a field, and whether the field is a foreign key, is checked by the
 * separate exists and FK validators. Those validators skip a blank name, so this class alone
 * reports it.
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
 * If a type is an effdated branch
 * then it must have a non-empty {@link EntityDataImpl#getEffDatedContainerFieldName()}
 */
public class EffDatedBranchContainerFieldDeclaredValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Only EntityDataImpl carries a container field name, so other BaseEntityDataImpl kinds are
    // ignored.
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    if (entityToValidate.getEntityType().isEffDatedBranch()) {
      EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
      // Null and "" are treated alike here. A name made only of spaces counts as declared.
      if (Strings.isNullOrEmpty(entityData.getEffDatedContainerFieldName())) {
        writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchDoesNotDeclareContainer",
          entityData.getName());
      }
    }
  }
}
