/*
 * Post-parse field check that forbids a unique localization on a scalar column whose declaring
 * entity is effective dated.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that localized effective dated entity columns can not be unique.
 */
public class EffDatedColumnLocalizationNotUniqueValidator implements PostParseFieldValidator {

    @Override
    public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {
        // Non-scalar fields are outside this rule and return without being checked.
        if (!(fieldToValidate instanceof ScalarColumnDataImpl)) {
            return;
        }
        final ScalarColumnDataImpl scalarColumn = (ScalarColumnDataImpl) fieldToValidate;
        // Short-circuit evaluation lets the null checks guard the calls after them. A column with
        // no localization or no declaring type passes without the entity type ever being read, and
        // all four conditions must hold for the error to be added.
        if (scalarColumn.getLocalization() != null
                && fieldToValidate.getDeclaringType() != null
                && ((BaseEntityDataImpl) fieldToValidate.getDeclaringType()).getEntityType().isEffDated()
                && scalarColumn.getLocalization().isUnique()) {
            // Only the field name goes into the message.
            errorList.add(fieldToValidate, "Entity.Metadata.Validation.EffDatedColLocalizationUnique", fieldToValidate.getName());
        }
    }
}
