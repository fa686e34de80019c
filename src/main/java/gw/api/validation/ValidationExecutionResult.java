package gw.api.validation;

import com.elnovio.pl.system.validation.ValidationIssueFilter;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.ValidationLevel;

/**
 * A class which represents the all of the pertinent validation
 * information that is generated as the result of a single ValidationExecution.
 *
 */
@PublishInGosu
public class ValidationExecutionResult {

  /** The key of the bean that was the subject of this validation */
  private Key _entityKey;
  /** The validation level that was requested when this validation was performed */
  private ValidationLevel _level;
  /** The result of performing validation on the bean */
  private IValidationResult _result;

  /**
   * Constructs an ExecutionResult from the standard elements of a Validation run.
   * @param entityKey see value of @link #entityKey
   * @param level see value of @link #level
   * @param result see value of @link #result
   */
  public ValidationExecutionResult( Key entityKey, ValidationLevel level, IValidationResult result ) {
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

  public String[] getErrorMessages() {
    // Uses the level stored with this result. For ValidationResultBase results, this includes
    // warning reasons as well as error reasons.
    return _result.getErrorMessages( _level );
  }

  public ValidationIssue[] getIssues() {
    // Filters by level only, so both errors and warnings are returned. An element that is not a
    // ValidationIssue makes toArray throw ArrayStoreException.
    List issues = _result.filterIssues( new ValidationIssueFilter.ByLevel( _level ) );
    return (ValidationIssue[]) issues.toArray( new ValidationIssue[ issues.size() ] );
  }
}
