/*
 * Post-parse field check that reports a non-nullable one-to-one from a loadable persistent entity
 * to a persistent target that is not loadable. OneToOneFKLoadabilityValidator checks the foreign
 * key from the associated array; this check looks at the target entity itself.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Checks that the target of a non-nullable OneToOne is loadable if its declaring entity is loadable
 */
public class OneToOneLoadabilityValidator implements PostParseFieldValidator {

    @Override
    public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {

        if (!(fieldToValidate instanceof OneToOneDataImpl)) {
            return;
        }

        OneToOneDataImpl oneToOneToValidate = (OneToOneDataImpl) fieldToValidate;

        // The null and instanceof tests below decide whether the rule applies. Nullable
        // one-to-ones, and any end that is not a persistent entity, pass.
        BaseEntityDataImpl declEntity = (BaseEntityDataImpl) oneToOneToValidate.getDeclaringType();
        BaseEntityDataImpl targetEntity = (BaseEntityDataImpl) oneToOneToValidate.getTargetEntity();

        if (targetEntity != null &&
                !((OneToOneDataImpl) fieldToValidate).isNullable() &&
                declEntity instanceof PersistentEntityDataImpl &&
                targetEntity instanceof PersistentEntityDataImpl) {

            PersistentEntityDataImpl entityData = (PersistentEntityDataImpl) declEntity;
            PersistentEntityDataImpl target = (PersistentEntityDataImpl) targetEntity;

            // Only loadable-to-non-loadable is an error; a declaring entity that is not loadable
            // may point at any target. The message names the two entities, not the field.
            if (entityData.isLoadable() && !target.isLoadable()) {
                errorList.add(fieldToValidate, "Entity.Metadata.Validation.LoadablOtONonNullable", entityData.getName(), target.getName());
            }
        }
    }
}
