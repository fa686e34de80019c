/*
 * Post-parse field check for non-nullable one-to-one relationships between two persistent
 * entities. When the declaring entity is loadable, the foreign key returned by the associated
 * array's getFkFromElementToThis must be loadable too. Each guard returns early, so the error is
 * added only when every condition holds.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.ArrayData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that foreign key in OneToOne relationship is loadable if entity is loadable
 */
public class OneToOneFKLoadabilityValidator implements PostParseFieldValidator {

    @Override
    public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {

        if (!(fieldToValidate instanceof OneToOneDataImpl)) {
            return;
        }

        OneToOneDataImpl oneToOneToValidate = (OneToOneDataImpl) fieldToValidate;

        // Nullable one-to-ones are exempt from the loadability rule.
        if (oneToOneToValidate.isNullable()) {
            return;
        }

        // Both ends must be persistent entities before the casts below. A null target or declaring
        // type also returns here, since instanceof is false for null.
        if (!(oneToOneToValidate.getTargetEntity() instanceof PersistentEntityDataImpl) || !(oneToOneToValidate.getDeclaringType() instanceof PersistentEntityDataImpl)) {
            return;
        }

        PersistentEntityDataImpl targetEntity = (PersistentEntityDataImpl) oneToOneToValidate.getTargetEntity();
        PersistentEntityDataImpl declEntity = (PersistentEntityDataImpl) oneToOneToValidate.getDeclaringType();

        if (declEntity.isLoadable()) {
            ArrayData array = oneToOneToValidate.getAssociatedArray();
            // With no associated array, or no foreign key on it, there is nothing to check and no
            // error is added.
            if (array != null) {
                ForeignKeyColumnData fkFromTarget = array.getFkFromElementToThis();
                if (fkFromTarget != null && !fkFromTarget.isLoadable()) {
                    errorList.add(fieldToValidate, "Entity.Metadata.Validation.LoadablOtONonLoadable", fieldToValidate.getName(), declEntity.getName(), targetEntity.getName());
                }
            }
        }
    }
}
