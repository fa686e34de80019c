/*
 * Post-parse field check that reports an error when a scalar column has both a delegate and a
 * localization. Fields of any other kind, and scalar columns without a delegate, pass with nothing
 * added.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a scalar column cannot be both delegated and localized
 */
public class DelegateCannotHaveLocalizedColumnValidator implements PostParseFieldValidator {

    @Override
    public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {
        if (!(fieldToValidate instanceof ScalarColumnDataImpl)) {
            return;
        }

        ScalarColumnDataImpl scalarColumn = (ScalarColumnDataImpl) fieldToValidate;

        DelegateData delegate = scalarColumn.getDelegate();

        // With no delegate the rule cannot apply, so a localization on its own is allowed.
        if (delegate == null) {
            return;
        }

        if (scalarColumn.getLocalization() != null) {
            // The error is attached to the localization object rather than to the column, and the
            // message names both the column and its delegate.
            errorList.add(scalarColumn.getLocalization(), "Entity.Metadata.Validation.DelegateCannotHaveLocalizedColumn", scalarColumn.getName(), delegate.getName());
        }
    }
}
