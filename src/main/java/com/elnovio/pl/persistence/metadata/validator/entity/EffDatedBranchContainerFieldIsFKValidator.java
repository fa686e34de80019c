/*
 * For an effdated branch, resolves the container field by name and reports it when the field
 * exists but is not a ForeignKeyColumnDataImpl. A blank name returns early and an unresolved name
 * is skipped. Those cases belong to the declared and exists validators, so each fault adds a
 * single error.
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

/**
 * If a type is an effdated branch, then its container
 * field must be of type FK.
 */
public class EffDatedBranchContainerFieldIsFKValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (entityToValidate instanceof EntityDataImpl
        && entityToValidate.getEntityType().isEffDatedBranch()) {
      EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
      if (Strings.isNullOrEmpty(entityData.getEffDatedContainerFieldName())) {
        return;
      }

      // A null result means the name matched no field on this entity.
      FieldData effDatedContainerField = entityData.getField(entityData.getEffDatedContainerFieldName());
      // The null test matters: without it, a missing field would fail the instanceof test and add
      // a second error next to the one from the exists validator. Example: a container field that
      // is a plain column adds an error with the entity name and that field name.
      if (effDatedContainerField != null && !(effDatedContainerField instanceof ForeignKeyColumnDataImpl)) {
        writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchDeclaresNonFkContainerField",
          entityData.getName(), entityData.getEffDatedContainerFieldName());
      }
    }
  }
}
