/*
 * Raised when a bean fails to keep its validation level. It carries the bean, the level and the
 * validation result, and it builds a readable message on demand.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.validation.ValidationIssueFilter;

import gw.api.validation.EntityValidation;
import gw.api.validation.ValidationIssue;
import gw.api.validation.ValidationResult;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A PostValidationException indicates that a bean failed to maintain its validation level.
 */
public class PostValidationException extends RuntimeException {

  //----------------------------------------------------- member data

  private Validatable _bean;
  private ValidationLevel _level;
  private ValidationResult _vr;

  //----------------------------------------------------- constructor

  public PostValidationException(Validatable bean, ValidationLevel level, ValidationResult vr) {
    this._bean = bean;
    this._level = level;
    this._vr = vr;
  }

  //----------------------------------------------------- methods

  public ValidationResult getValidationResult() {
    return _vr;
  }

  public Validatable getBean() {
    return _bean;
  }

  public ValidationLevel getLevel() {
    return _level;
  }

  /**
   * Returns the text "null" when no level was given, so the result is always printable.
   */
  public String getLevelCode() {
    return _level==null ? "null" : _level.getCode();
  }

  /**
   * Keeps only the issues at this exception's level. A header with the entity type and id is
   * written the first time each EntityValidation appears, followed by each issue's pretty string.
   * The bean must be a KeyableBean for its id to be read.
   */
  public String getMessage() {
    List issues = _vr.filterIssues(new ValidationIssueFilter.ByLevel(_level));
    Set entityValidations = new HashSet();
    StringBuffer sbErrors = new StringBuffer();
    int n = issues.size();
    for (int i = 0; i < n; i++) {
      ValidationIssue issue = (ValidationIssue) issues.get(i);
      final EntityValidation ev = issue.getEntityValidation();
      if (!entityValidations.contains(ev)) {
        sbErrors.append('\n');
        // The header is emitted once per distinct EntityValidation, tracked through the HashSet
        // above.
        sbErrors.append(ev.getEntityId().getType().getRelativeName()).append("(").append(ev.getEntityId()).append(")\n");
        entityValidations.add(ev);
      }
      sbErrors.append(ValidationResult.toPrettyString(issue));
    }
    IType intrType = TypeSystem.getFromObject(_bean);
    return ("The " + intrType.getRelativeName() + " with Id: " + ((KeyableBean) _bean).getId() +
            ", failed to maintain its validation level at: " + (_level==null ? "null" : _level.getCode()) +
            "\nValidation Errors:\n~~~~~~~~~~~~~~~~~~\n" + sbErrors);
  }
}
