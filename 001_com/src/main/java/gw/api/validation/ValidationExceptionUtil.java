/*
 * Turns a validation result into an exception: throwEntityValidationExceptionIfNecessary throws
 * EntityValidationException when the result has issues at the given level, and otherwise returns
 * normally.
 */
package gw.api.validation;

import com.elnovio.pl.system.bundle.validation.EntityValidationException;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class ValidationExceptionUtil {
  @Scriptable(ScriptabilityModifier.ALL)
  public static void throwEntityValidationExceptionIfNecessary(ValidationResult result, ValidationLevel level) {
    // Warnings alone also trigger the throw, not only errors.
    if (result.hasErrors(level) || result.hasWarnings(level)) {
      throw new EntityValidationException(result, level);
    }
  }
}
