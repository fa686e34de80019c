package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.util.List;

/**
 * A single constraint check on a parameter. Implementations return an empty list, not null, when
 * the value passes.
 */
public interface ConstraintValidator {
    /**
     * Validates the provided value against a constraint.
     *
     * @param rawParameter   the unparsed parameter: useful for evaluating character lengths
     * @param parsedValue    the (partially) parsed parameter
     * @return the list of validation errors, will return an empty list if there is no error.
     */
    List<ConstraintValidationError> validateValue(String rawParameter, Object parsedValue);
}
