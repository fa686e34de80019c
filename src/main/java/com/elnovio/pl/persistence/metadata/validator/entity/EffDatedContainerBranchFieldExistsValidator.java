/*
 * For an effdated container, looks up the declared branches field name among the entity's own
 * fields and reports when nothing matches. A blank name returns early, because
 * EffDatedContainerDeclaresBranchesFieldValidator reports that case. This keeps a missing
 * declaration from also counting as a missing field.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.google.common.base.Strings;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

public class EffDatedContainerBranchFieldExistsValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
    // Entities that are not effdated containers pass, whatever branches field name they hold.
    if (entityData.getEntityType().isEffDatedContainer()) {
      if (Strings.isNullOrEmpty(entityData.getEffDatedBranchesFieldName())) {
        return;
      }
      FieldDataImpl branchesField = (FieldDataImpl) entityData.getField(entityData.getEffDatedBranchesFieldName());
      // The looked-up field is only tested for null. Its kind is checked by
      // EffDatedContainerBranchFieldIsArrayValidator.
      if (branchesField == null) {
        // The error carries the container's name and the unresolved field name.
        writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchFieldNotAField",
          entityData.getName(), entityData.getEffDatedBranchesFieldName());
      }

    }
  }
}
