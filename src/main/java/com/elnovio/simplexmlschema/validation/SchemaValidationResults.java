/*
 * Collects the errors and warnings that validation reports, each wrapped in a
 * SchemaValidationError built from the element, display key and arguments given to addError or
 * addWarning; readers get read-only views of either list or a combined copy.
 */
package com.elnovio.simplexmlschema.validation;

import com.elnovio.simplexml.api.IXmlElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The errors and warnings of one validation run, in the order they were found.
 */
public class SchemaValidationResults {
  private final List<SchemaValidationError> _errors = new ArrayList<>();
  private final List<SchemaValidationError> _warnings = new ArrayList<>();

  public void addError(IXmlElement<?> element, String displayKey, Object... args) {
    _errors.add(new SchemaValidationError(element, displayKey, args));
  }

  public void addWarning(IXmlElement<?> element, String displayKey, Object... args) {
    _warnings.add(new SchemaValidationError(element, displayKey, args));
  }

  public List<SchemaValidationError> getErrors() {
    // A read-only view, not a copy: errors added later show through, and callers cannot add to it.
    return Collections.unmodifiableList(_errors);
  }

  public List<SchemaValidationError> getWarnings() {
    return Collections.unmodifiableList(_warnings);
  }

  /**
   * Errors first, then warnings.
   */
  public List<SchemaValidationError> getIssues() {
    // A new list each call, so callers may change it freely; errors come before warnings and each
    // keeps the order it was reported in.
    List<SchemaValidationError> issues = new ArrayList<>(_errors);
    issues.addAll(_warnings);
    return issues;
  }

  public boolean hasErrors() {
    return !_errors.isEmpty();
  }

  /**
   * True even when there are only warnings, where hasErrors stays false.
   */
  public boolean hasIssues() {
    return !_errors.isEmpty() || !_warnings.isEmpty();
  }
}
