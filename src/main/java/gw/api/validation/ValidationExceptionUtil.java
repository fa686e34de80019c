package gw.api.validation;

import com.elnovio.pl.system.bundle.validation.DisplayableEntityValidationException;

import gw.lang.PublishInGosu;

import typekey.ValidationLevel;

@PublishInGosu
public class ValidationExceptionUtil {

  /**
   * Generates a thrown entity validation exception from the passed in result and level
   */
  public static void throwEntityValidationExceptionIfNecessary(ValidationResult result, ValidationLevel level) {
    // Warnings at the level are enough to throw. The method returns normally only when the level
    // has neither errors nor warnings.
    if (result.hasErrors(level) || result.hasWarnings(level)) {
      throw new EntityValidationException(result, level);
    }
  }

  /**
   * Generates a thrown displayable entity validation exception from the passed in result and level
   */
  public static void throwDisplayableValidationExceptionIfNecessary(ValidationResult result, ValidationLevel level) {
    if (result.hasErrors(level) || result.hasWarnings(level)) {
      throw new DisplayableEntityValidationException(result, level);
    }
  }

}
