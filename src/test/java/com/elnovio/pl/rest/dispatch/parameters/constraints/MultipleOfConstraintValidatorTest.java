package com.elnovio.pl.rest.dispatch.parameters.constraints;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A double that is an exact decimal multiple of a decimal base value passes.
 */
public class MultipleOfConstraintValidatorTest {

  @Test
  public void decimalMultipleOfDecimalBaseIsAccepted() {
    MultipleOfConstraintValidator validator = new MultipleOfConstraintValidator(0.1d);

    assertTrue(validator.validateValue("0.3", 0.3d).isEmpty());
  }
}
