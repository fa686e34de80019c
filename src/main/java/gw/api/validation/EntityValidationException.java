/*
 * Exception holding one or more ValidationExecutionResults, each pairing an entity key, a
 * validation level and a validation result, kept in an immutable list. Every constructor ends in
 * the list constructor, which builds the base message from the results' error messages; the
 * getMessage override instead returns one entry per error and warning, joined by ';'.
 * getAllErrorMessages feeds getBundleValidationOption, which turns the reported messages into
 * warnings to ignore on a later validation. combine merges two exceptions into a new one.
 */
package gw.api.validation;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import typekey.ValidationLevel;

public class EntityValidationException extends UserDisplayableException {
  /**
   * Immutable copy of the caller's list, so later changes to that list do not reach this
   * exception.
   */
  private final ImmutableList<ValidationExecutionResult> _results;


  public EntityValidationException( final Key entityKey, final ValidationLevel level,
      final IValidationResult result ) {
    this( Collections.singletonList( new ValidationExecutionResult( entityKey, level, result ) ) );
  }

  public EntityValidationException( final List<? extends ValidationExecutionResult> results ) {
    // constructMessage runs before the size check because the super call must come first; a null
    // list fails inside constructMessage, while an empty list gives an empty message and then
    // reaches the check, which requires more than zero results.
    super( constructMessage( results ) );
    ArgCheck.greaterThan( results.size(), 0, "results" );
    _results = ImmutableList.copyOf( results );
  }

  /**
   * Returns an EntityValidationException whose results are based on the supplied ValidationResult
   * and ValidationLevel
   *
   * @param level  The level to report on
   * @param result The validation result that represents the validation to report
   */
  public EntityValidationException( ValidationResult result, ValidationLevel level ) {
    // Each EntityValidation in the result becomes its own entry at the same level, so a result
    // with no entity validations gives an empty list.
    this( constructResults( result, level ) );
  }

  public List<String> getAllErrorMessages() {
    List<String> result = new ArrayList<String>();
    for ( ValidationExecutionResult validationExecutionResult : _results ) {
      // Messages come from each result at its own level; for ValidationResultBase results these
      // are the reasons of every issue at that level, warnings included.
      result.addAll( Arrays.asList( validationExecutionResult.getErrorMessages() ) );
    }
    return result;
  }

  /**
   * Returns a BundleValidationOption that will validate the bundle while ignoring the warnings produced
   * from this validation.
   */
  public BundleValidationOption getBundleValidationOption() {
    return getBundleValidationOption( null );
  }

  /**
   * Returns a BundleValidationOption that will validate the bundle while ignoring the warnings produced
   * from this validation and the warnings already ignored by lastValidationOption.
   */
  public BundleValidationOption getBundleValidationOption( BundleValidationOption lastValidationOption ) {
    List<String> messages = getAllErrorMessages();
    if ( lastValidationOption != null ) {
      // The earlier option's ignored warnings are appended so that repeated retries keep ignoring
      // everything seen so far; the list from getAllErrorMessages is a fresh ArrayList, so adding
      // to it is allowed.
      messages.addAll( BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access()
          .getWarningsToIgnore( lastValidationOption ) );
    }
    return BundleValidationOption.validateIgnoringWarnings( messages );
  }

  private static String[] constructMessage( final List<? extends ValidationExecutionResult> results ) {
    List<String> strings = new ArrayList<String>();
    for ( ValidationExecutionResult result : results ) {
      String[] errorMessages = result.getErrorMessages();
      Collections.addAll( strings, errorMessages );
    }
    return strings.toArray( new String[strings.size()] );
  }

  /**
   * Constructs ValidationExecutionResults from the passed in ValidationResult and level.
   */
  private static List<ValidationExecutionResult> constructResults( ValidationResult vr, ValidationLevel level ) {
    EntityValidation[] validations = vr.getEntityValidations();
    ArrayList<ValidationExecutionResult> results = new ArrayList<ValidationExecutionResult>();
    for ( EntityValidation validation : validations ) {
      results.add( new ValidationExecutionResult( validation.getEntityId(), level, validation ) );
    }
    return results;
  }


  public List<ValidationExecutionResult> getResults() {
    return _results;
  }

  public boolean hasErrors() {
    for ( ValidationExecutionResult result : _results ) {
      // Each result is checked at its own level; a result with only warnings does not make this
      // true.
      if ( result.getResult().hasErrors( result.getLevel() ) ) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getMessage() {
    List<String> msgs = new ArrayList<String>();
    for ( ValidationExecutionResult executionResult : getResults() ) {
      // Within each result, errors are listed before warnings, and the casts assume every returned
      // issue is a ValidationIssue.
      for ( Object error : executionResult.getResult().getErrors( executionResult.getLevel() ) ) {
        msgs.add( getIssueMessage( executionResult, (ValidationIssue) error ) );
      }
      for ( Object warning : executionResult.getResult().getWarnings( executionResult.getLevel() ) ) {
        msgs.add( getIssueMessage( executionResult, (ValidationIssue) warning ) );
      }
    }
    return join( msgs, ";" );
  }

  private String getIssueMessage( ValidationExecutionResult executionResult, ValidationIssue issue ) {
    String issueMessage;
    if ( issue instanceof FieldValidation ) {
      issueMessage = executionResult.getEntityKey().getType().getName() + "." + ( (FieldValidation) issue ).getFieldName() + "/" + issue.getReason();
    } else {
      issueMessage = executionResult.getEntityKey().getType().getName() + "/" + issue.getReason();
    }
    // With type code C, entity type name T, field F and reason R, a field issue becomes C:T.F/R
    // and any other issue C:T/R.
    return issue.getType().getCode() + ":" + issueMessage;
  }


  /**
   * The delimiter goes before every element but the first, so [a, b] with ';' gives a;b and an
   * empty list gives an empty string.
   */
  private String join( List<String> strings, String delim ) {
    StringBuilder retVal = new StringBuilder();
    for ( int i = 0; i < strings.size(); i++ ) {
      String str = strings.get( i );
      if ( i > 0 ) {
        retVal.append( delim );
      }
      retVal.append( str );
    }
    return retVal.toString();
  }


  public EntityValidationException combine( final EntityValidationException other ) {
    ArgCheck.nonNull( other, "other" );
    // This exception's results come first, then those of other; neither original is changed.
    return new EntityValidationException(
        ImmutableList.<ValidationExecutionResult>builder().addAll( getResults() ).addAll( other.getResults() ).build() );
  }

}
