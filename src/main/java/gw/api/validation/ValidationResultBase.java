/*
 * Implements every IValidationResult query except filterIssues, which subclasses supply. The
 * no-argument forms pass a null level, and each level form wraps the level in a
 * ValidationIssueFilter, by level alone or by level plus issue type, so what a null level matches
 * is decided by that filter. getValidationLevelPassed combines the errors with the ValidationLevel
 * type keys.
 */
package gw.api.validation;

import com.elnovio.pl.system.validation.ValidationIssueFilter;

import gw.lang.PublishInGosu;

import java.util.List;

import typekey.ValidationIssueType;
import typekey.ValidationLevel;

/**
 * Superclass supporting the various manifestations of the ValidationResult.  
 *
 */
@PublishInGosu
public abstract class ValidationResultBase implements IValidationResult {
  
  // ================ Query Methods ================= 
    
  /**
   * @see gw.api.validation.IValidationResult#isEmpty()
   */
  public boolean isEmpty() {
    return isEmpty(null);
  }
    
  /**
   * @see gw.api.validation.IValidationResult#isEmpty(ValidationLevel)
   */
  public boolean isEmpty(ValidationLevel level) {
    // Counts issues of both types, so a result holding only warnings at this level is not empty.
    return filterIssues(new ValidationIssueFilter.ByLevel(level)).size() == 0;
  }

  /**
   * @see gw.api.validation.IValidationResult#hasErrors()
   */
  public boolean hasErrors() { 
    return hasErrors(null);
  }

  /**
   * @see gw.api.validation.IValidationResult#getErrors()
   */
  public List getErrors() {
    return getErrors(null);
  }

  /**
   * @see gw.api.validation.IValidationResult#hasErrors(ValidationLevel)
   */
  public boolean hasErrors(ValidationLevel level) {
    return getErrors(level).size() > 0;
  }

  /**
   * @see gw.api.validation.IValidationResult#getErrors(ValidationLevel)
   */
  public List getErrors(ValidationLevel level) {
    // Errors and warnings differ only in the issue type given to the filter.
    return filterIssues(new ValidationIssueFilter.ByLevelAndType(level, ValidationIssueType.TC_ERROR.get()));
  }

  /**
   * @see gw.api.validation.IValidationResult#hasWarnings()
   */
  public boolean hasWarnings() {
    return hasWarnings(null);
  }
  
  /**
   * @see gw.api.validation.IValidationResult#getWarnings()
   */
  public List getWarnings() {
    return getWarnings(null);
  }
  
  /**
   * @see gw.api.validation.IValidationResult#hasWarnings(ValidationLevel)
   */
  public boolean hasWarnings(ValidationLevel level) {
    return getWarnings(level).size() > 0;
  }

  /**
   * @see gw.api.validation.IValidationResult#getWarnings(ValidationLevel)
   */
  public List getWarnings(ValidationLevel level) {
    return filterIssues(new ValidationIssueFilter.ByLevelAndType(level, ValidationIssueType.TC_WARNING.get()));
  }

  
  /**
   * Returns the first validation level whose priority is above that of every error,
   * or null if there is none.
   */
  public ValidationLevel getValidationLevelPassed() {
    List levels = ValidationLevel.getAllTypeKeys();
    List errors = getErrors();
    ValidationLevel minimumErrorLevel = null;
    int errorCount = errors.size();
    for (int i = 0; i < errorCount; i++) {
      ValidationIssue issue = (ValidationIssue) errors.get(i);
      // Keeps the error level with the highest priority value; errors at priorities 2 and 4 leave
      // priority 4.
      if (minimumErrorLevel == null || issue.getLevel().getPriority() > minimumErrorLevel.getPriority())
        minimumErrorLevel = issue.getLevel();
    }

    int levelCount = levels.size();
    for (int i = 0; i < levelCount; i++) {
      ValidationLevel level = (ValidationLevel) levels.get(i);
      // Levels are taken in the order getAllTypeKeys returns them, with no sorting here. With no
      // errors the first level is returned; otherwise it is the first level whose priority exceeds
      // the kept one, such as priority 5 after 4.
      if (minimumErrorLevel == null || minimumErrorLevel.getPriority() < level.getPriority())
        return level;
    }

    return null;
  }
  
  // ================ Miscellaneous Methods ================= 
    
  public String[] getErrorMessages() {
    return getErrorMessages(null);
  }
  
  public String[] getErrorMessages( ValidationLevel level )
  {
    // No type filter is applied, so warning reasons come back alongside error reasons. An entry
    // can be null, because setReason stores blank reasons as null.
    List issues = filterIssues(new ValidationIssueFilter.ByLevel(level));
    String[] result = new String[issues.size()];
    int issueCount = issues.size();
    for (int i = 0; i < issueCount; i++) {
      ValidationIssue issue = (ValidationIssue) issues.get(i);
      result[i] = issue.getReason();
    }
    return result;
  }

}
