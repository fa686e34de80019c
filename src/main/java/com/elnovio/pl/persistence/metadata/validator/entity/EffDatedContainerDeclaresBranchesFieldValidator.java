/*
 * Reports an entity flagged as an effdated container when its branches field name is null or
 * empty. The other container validators return early on a blank name and depend on this class to
 * report it.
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
 * then it must have a non-empty {@link EntityDataImpl#getEffDatedBranchesFieldName()}.
 */
public class EffDatedContainerDeclaresBranchesFieldValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Only EntityDataImpl carries a branches field name, so other entity kinds are skipped.
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    if (entityToValidate.getEntityType().isEffDatedContainer()) {
      EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
      // Null and "" are treated alike. A name made only of spaces passes here and is then looked
      // up as a field by the other validators.
      if (Strings.isNullOrEmpty(entityData.getEffDatedBranchesFieldName())) {
        writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedContainerDoesNotDeclareBranchField",
          entityData.getName());
      }
    }
  }
}
