/*
 * Reports an error for an effective-dated entity whose effdated branch type name is missing. Only
 * EntityDataImpl instances whose entity type reports isEffDated are checked, and every other
 * entity returns early. The service argument is not used. The error is added to the shared error
 * list with the entity's name as its only argument.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.google.common.base.Strings;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/** Fails if an effdated entity does not declare its effdated branch type */
public class EffDatedDeclaresBranchTypeValidator implements PostParseEntityValidator {
    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        if (!(entityToValidate instanceof EntityDataImpl && entityToValidate.getEntityType().isEffDated())) {
            return;
        }

        final EntityDataImpl entityData = (EntityDataImpl) entityToValidate;

        // Guava's isNullOrEmpty treats both null and "" as undeclared, while a name made only of
        // spaces passes.
        if (Strings.isNullOrEmpty(entityData.getEffDatedBranchTypeName())) {
            writableMetadataErrorList.add(
                    entityData,
                    "Entity.Metadata.Validation.EffDatedUndeclaredEffDatedBranchType",
                    entityData.getName());
        }
    }
}
