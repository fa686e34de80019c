/*
 * Keeps errors and warnings in two separate lists that only grow, in the order added and with
 * duplicates kept; hasErrors and hasWarnings just test those lists for emptiness.
 */
package gw.api.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the messages a field validator reports, in the order reported.
 */
public class FieldValidationResult implements IFieldValidationResult {
  private final List<String> _errors = new ArrayList<String>();
  private final List<String> _warnings = new ArrayList<String>();

  public void addError(String error) {
    _errors.add(error);
  }

  public void addWarning(String warning) {
    _warnings.add(warning);
  }

  public boolean hasErrors() {
    return !_errors.isEmpty();
  }

  public boolean hasWarnings() {
    return !_warnings.isEmpty();
  }

  /**
   * Returns a read-only view rather than a copy, so messages added later show through it while
   * callers cannot change the list.
   */
  public List<String> getErrors() {
    return Collections.unmodifiableList(_errors);
  }

  public List<String> getWarnings() {
    return Collections.unmodifiableList(_warnings);
  }
}
