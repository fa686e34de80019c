/*
 * Rejects a registry table name declared on an entity other than the effective-date container.
 * Entities that are not EntityDataImpl return early, and so does the container itself. For every
 * other entity, a non-empty registry table name adds an error naming the entity and the offending
 * table name.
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
 * Ensures that the <code>effDatedTableRegistry</code> is <em>only</em> declared by the EffectiveDate container-entity.
 */
public class EffDatedTableRegistryDeclaredOnlyByEffDatedContainerValidator implements PostParseEntityValidator {
    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {

        // The guard continues only for an EntityDataImpl whose type is not an effdated container.
        if (!(entityToValidate instanceof EntityDataImpl && !entityToValidate.getEntityType().isEffDatedContainer())) {
            return;
        }

        final String effDatedRegistryTableName = ((EntityDataImpl) entityToValidate).getEffDatedRegistryTableName();
        // A null or empty name means nothing was declared, which is the required state for these
        // entities.
        if (!Strings.isNullOrEmpty(effDatedRegistryTableName)) {
            writableMetadataErrorList.add(
                    entityToValidate,
                    "Entity.Metadata.Validation.NonEffDatedDeclaresRegistry",
                    entityToValidate.getName(), effDatedRegistryTableName);
        }
    }
}
