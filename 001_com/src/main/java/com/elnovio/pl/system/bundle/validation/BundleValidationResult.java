package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.validation.ValidationIssueFilter;

import gw.api.validation.IValidationResult;
import gw.api.validation.ValidationIssue;

import java.util.List;

/**
 * A <code>BundleValidationResult</code> instances represent the result of validating a bean
 * in a bundle at a specific level. It extends the ability of an <code>IValidationResult</code>
 * to provide errors and warnings (by level) and simply adds a reference to the entity being
 * validated.
 * @see  com.elnovio.pl.system.bundle.validation.BundleBeanValidatorImpl#validateBeans
 */
public class BundleValidationResult {

  private Key _entityKey;
  /**
   * Null for beans that are not level-aware. It is then passed unchanged to the result's
   * level-based lookups.
   */
  private ValidationLevel _level;
  private IValidationResult _result;

  public BundleValidationResult(Key entityKey, ValidationLevel level,
                                IValidationResult result) {
    _entityKey = entityKey;
    _level = level;
    _result = result;
  }

  public Key getEntityKey() {
    return _entityKey;
  }

  public ValidationLevel getLevel() {
    return _level;
  }

  public IValidationResult getResult() {
    return _result;
  }

  ;

  /**
   * Only messages at this result's level are returned.
   */
  public String[] getErrorMessages() {
    return _result.getErrorMessages(_level);
  }

  public ValidationIssue[] getIssues() {
    // Copied into a typed array because filterIssues returns a raw List.
    List issues = _result.filterIssues(new ValidationIssueFilter.ByLevel(_level));
    return (ValidationIssue[]) issues.toArray(new ValidationIssue[issues.size()]);
  }
}
