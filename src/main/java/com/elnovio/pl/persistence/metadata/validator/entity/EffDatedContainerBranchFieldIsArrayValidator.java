/*
 * For an effdated container, resolves the branches field by name and reports when it exists but is
 * not an ArrayDataImpl. A blank name and an unresolved name are left to the declaring and
 * existence validators, so each fault adds only one error. The element-type check in
 * EffDatedContainerBranchFieldIsEffDatedValidator returns early unless this field is an array.
 */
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

public class EffDatedContainerBranchFieldIsArrayValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof EntityDataImpl)) {
      return;
    }

    EntityDataImpl entityData = (EntityDataImpl) entityToValidate;
    if (entityData.getEntityType().isEffDatedContainer()) {
      // A blank name is reported only by EffDatedContainerDeclaresBranchesFieldValidator.
      if (Strings.isNullOrEmpty(entityData.getEffDatedBranchesFieldName())) {
        return;
      }
      FieldDataImpl branchesField = (FieldDataImpl) entityData.getField(entityData.getEffDatedBranchesFieldName());
      // The null test keeps an unresolved name, already reported by the existence validator, from
      // adding a second error here. Example: a branches field declared as a plain column adds an
      // error with the container name and that field name.
      if (branchesField != null && !(branchesField instanceof ArrayDataImpl)) {
        writableMetadataErrorList.add(entityData, "Entity.Metadata.Validation.EffDatedBranchFieldNotAnArray",
          entityData.getName(), entityData.getEffDatedBranchesFieldName());
      }
    }
  }
}
