/*
 * Reports an EntityDataImpl that declares a container field name without being flagged as an
 * effdated branch. EffDatedBranchContainerFieldDeclaredValidator enforces the opposite direction.
 * Together they require a container field name to be present exactly when the entity is an
 * effdated branch.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.google.common.base.Strings;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

public class EffDatedContainerFieldDeclaredOnEffDatedBranchValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    // A blank container field name passes whatever the entity type. Otherwise the error carries
    // the entity name and the stray field name.
    if (!Strings.isNullOrEmpty(((EntityDataImpl) entityToValidate).getEffDatedContainerFieldName()) && !entityToValidate.getEntityType().isEffDatedBranch()) {
      writableMetadataErrorList.add(entityToValidate, "Entity.Metadata.Validation.EffDatedContainerNotAnEffDatedBranch",
        entityToValidate.getName(), ((EntityDataImpl) entityToValidate).getEffDatedContainerFieldName());
    }
  }
}
