package gw.api.validation;

import com.elnovio.pl.system.typelist.tl.ValidationIssueType;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.validation.ValidationIssueFilter;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * This class is an aggregate set of convenience methods for all implementations of IValidationResult.
 */
@PublishInGosu
public abstract class ValidationResultBase implements IValidationResult {
  /**
   * @return true if no validation issues are in this collection
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isEmpty() {
    // A null level puts no level limit on the filter, so warnings count as well as errors.
    return isEmpty( null );
  }

  /**
   * @param level The minimum validation level
   * @return true if no validation issues are in this collection that match
   *              the given level
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isEmpty( ValidationLevel level ) {
    // Builds the whole filtered list only to test its size.
    return filterIssues( new ValidationIssueFilter.ByLevel(level) ).size() == 0;
  }

  /**
   * @return true if there are validation issues that trigger a validation
   *         error
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasErrors( ) {
    // A null level means errors of any level.
    return hasErrors( null );
  }
  
  /**
   * @return the validation issues that trigger a validation error
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public List getErrors( ) {
    return getErrors( null );
  }
  
  /**
   * All validation levels rank order from low to high
   *
   * @param level  The minimum validation level
   * @return true if there are validation issues that trigger a validation
   *         error with a level equal to or exceeding the given level
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasErrors( ValidationLevel level ) {
    List errors = getErrors( level );
    return errors.size() > 0;
  }

  /**
   * All validation levels rank order from low to high
   *
   * @param level  The minimum validation level
   * @return the validation issues that trigger a validation error with a
   *         level equal to or exceeding the given level
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public List getErrors( ValidationLevel level ) {
    return filterIssues(
      new ValidationIssueFilter.ByLevelAndType(
        level, ValidationIssueType.TC_ERROR.get()  ) );
  }


  /**
   * @return true if there are validation issues that trigger a
   *         validation warning
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasWarnings( ) {
    return hasWarnings( null );
  }
  
  /**
   * @return the validation issues that trigger a validation warning
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public List getWarnings( ) {
    return getWarnings( null );
  }
  
  /**
   * All validation levels rank order from low to high
   *
   * @param level  The minimum validation level
   * @return true if there are validation issues that trigger a
   *         validation warning with level equal to or exceeding the given
   *         level
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasWarnings( ValidationLevel level ) {
    List issues = getWarnings( level );
    return issues.size() > 0;
  }

  /**
   * All validation levels rank order from low to high
   *
   * @param level  The minimum validation level
   * @return the validation issues that trigger a validation warning with
   *         level equal to or exceeding the given level
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public List getWarnings( ValidationLevel level ) {
    return filterIssues(
      new ValidationIssueFilter.ByLevelAndType(
        level, ValidationIssueType.TC_WARNING.get()  ) );
  }

  /**
   * Determines what level exactly was passed, if a valid level was passed at all
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ValidationLevel getValidationLevelPassed() {
    // Finds the error level with the highest priority, then returns the first level, in
    // getAllTypeKeys order, whose priority is above it. Example: levels with priorities 1, 2, 3
    // and errors at 1 and 2 give the level with priority 3. With no errors this is the first level
    // in the list. If an error sits at the top priority, the result is null.
    List levels = ValidationLevel.getAllTypeKeys();
    List errors = getErrors();
    ValidationLevel minimumErrorLevel = null;
    for (int i = 0, n = errors.size(); i < n; i++) {
      ValidationIssue issue = (ValidationIssue) errors.get( i );
      if( minimumErrorLevel == null ||
          issue.getLevel().getPriority() > minimumErrorLevel.getPriority() ) {
        minimumErrorLevel = issue.getLevel();
      }
    }
    for( int i = 0, n = levels.size(); i < n; i++ ) {
      ValidationLevel level = (ValidationLevel) levels.get( i );
      // Returns on the first match in list order, so the result is the next level above only when
      // getAllTypeKeys is in ascending priority.
      if( minimumErrorLevel == null ||
          minimumErrorLevel.getPriority() < level.getPriority() ) {
        return level;
      }
    }
    return null;
  }
  
  /**
   *
   * @return an array of the messages of all validation issues, requiring no level.
   */
  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String[] getErrorMessages() {
    return getErrorMessages( null );
  }
  
  /**
   *
   * @return an array of the messages of all validation issues
   * that are relevant to the level passed.  If level is null, requires no level.
   */
  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String[] getErrorMessages( ValidationLevel level ) {
    // Filters by level only, so warning reasons are included along with error reasons.
    List issues = filterIssues( new ValidationIssueFilter.ByLevel( level ) );
    String[] result = new String[issues.size()];
    for( int i = 0, n = issues.size(); i < n; i++ ) {
      ValidationIssue issue = (ValidationIssue) issues.get(i);
      result[i] = issue.getReason();
    }
    return result;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String toPrettyString(ValidationIssue issue) {
    StringBuffer buf = new StringBuffer();
    // Field name and bad value are printed only for field-specific issues; general issues show
    // type and reason alone.
    if( issue instanceof FieldValidation ) {
      FieldValidation fv = (FieldValidation) issue;
      buf.append("fieldName       =[").append(fv.getFieldName()).append("]\n");
      buf.append("badValue        =[").append(fv.getBadValue()).append("]\n");
    }
    buf.append("issue type      =[").append(issue.getType()).append("]\n");
    buf.append("issue reason    =[").append(issue.getReason()).append("]\n");
    return buf.toString();
  }
}
