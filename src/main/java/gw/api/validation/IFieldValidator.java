package gw.api.validation;

import java.util.Map;

/**
 * A field validator written as a class, for validators of GOSU validation type.
 */
public interface IFieldValidator {

  /**
   * Checks the text of a field; returns null or a result without errors when it is valid.
   *
   * @param fieldValue the text to check
   * @param bean the object that owns the field
   * @param context extra parameters the data type passes
   */
  IFieldValidationResult validate(String fieldValue, Object bean, Map<Object, Object> context);
}
