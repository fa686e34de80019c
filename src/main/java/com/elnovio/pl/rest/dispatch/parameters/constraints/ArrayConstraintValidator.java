/*
 * Applies a list of item validators to every element of a list-valued parameter and collects all
 * of their errors, ordered by element first and then by validator.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ArrayConstraintValidator implements ConstraintValidator {
    private final List<? extends ConstraintValidator> _itemValidators;

    public ArrayConstraintValidator(List<? extends ConstraintValidator> itemValidators) {
        //noinspection AssignmentToCollectionOrArrayFieldFromParameter
        _itemValidators = itemValidators;
    }

    @Override
    public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
        // The value must be a non-null List; the cast is unchecked.
        List list = (List) value;
        List<ConstraintValidationError> results = new ArrayList<>();
        for (Object v : list) {
            for (ConstraintValidator itemValidator : _itemValidators) {
                String valueAsString;
                // A null element passes null as the raw text to each validator.
                if (v == null) {
                    valueAsString = null;
                } else if (v instanceof BigDecimal) {
                    valueAsString = ((BigDecimal) v).toPlainString();
                } else {
                    valueAsString = v.toString();
                }
                results.addAll(itemValidator.validateValue(valueAsString, v));
            }
        }
        return results;
    }

    public List<? extends ConstraintValidator> getItemValidators() {
        return _itemValidators;
    }
}
