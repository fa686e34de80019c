/*
 * Adds an error naming the entity when it is marked both abstract and final, and ignores every
 * other combination and the service argument.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

public class EntityIsNotAbstractAndFinalValidator implements PostParseEntityValidator {
    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        // Both flags must be set, so abstract-only or final-only entities pass, and at most one
        // error is added per call.
        if (entityToValidate.isAbstract() && entityToValidate.isFinal()) {
            writableMetadataErrorList.add(
                    entityToValidate,
                    "Entity.Metadata.Validation.EntityFinalAndAbstract",
                    entityToValidate.getName());
        }
    }
}
