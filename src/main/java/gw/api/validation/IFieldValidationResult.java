package gw.api.validation;

import java.util.List;

/**
 * The errors and warnings a field validator found.
 */
public interface IFieldValidationResult {

  boolean hasErrors();

  boolean hasWarnings();

  List<String> getErrors();

  List<String> getWarnings();
}
