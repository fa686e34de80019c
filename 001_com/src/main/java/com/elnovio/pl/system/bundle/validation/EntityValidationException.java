/*
 * Carries one or more per-bean validation results and turns them into user-facing text. Every
 * constructor ends in the array constructor, which builds the message list from each result's
 * level-filtered error messages. Callers can merge two exceptions with combine, flatten the error
 * messages, or derive a follow-up BundleValidationOption that ignores those messages, so a retried
 * commit can pass warnings already shown.
 */
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.util.ArgCheck;

import gw.api.validation.EntityValidation;
import gw.api.validation.FieldValidation;
import gw.api.validation.IValidationResult;
import gw.api.validation.ValidationIssue;
import gw.api.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An <code>EntityValidationException</code> signals that a set of entities failed validation. It is
 * a specialization of a runtime exception so that interfaces involved in Bundle commits can specify
 * that entity validation exceptions can be thrown a commit of a bundle.
 * <p/>
 * Specific validation failures related to entities are recorded in individual instances of
 * <code>BundleValidationResult</code>; <code>EntityValidationException</code> is simply an envelope
 * for an array of such objects. This class extends <code>UserDisplayableException</code> to ensure
 * that its error messages can be displayed to the user by the user interface.
 * @see com.elnovio.pl.system.bundle.validation.BundleBeanValidator#validateBeans
 * @see com.elnovio.pl.system.bundle.validation.BundleBeanValidatorImpl#validateBeans(List, BundleValidationOption)
 */
public class EntityValidationException extends UserDisplayableException {

  /**
   * Never reassigned after construction; getResults hands out this same array.
   */
  private BundleValidationResult[] _results;

  public EntityValidationException(Key entityKey, ValidationLevel level,
                                   IValidationResult result) {
    this(new BundleValidationResult[] {new BundleValidationResult(entityKey, level, result)});
  }

  public EntityValidationException(BundleValidationResult[] results) {
    // super must run first, so messages are built before the length check, and a null array fails
    // inside constructMessage.
    super(constructMessage(results));
    ArgCheck.greaterThan(results.length, 0, "results");
    _results = results;
  }

  /**
   * Splits the result into one entry per entity validation, all at the given level. A result with
   * no entity validations yields an empty array, which the length check then rejects.
   */
  public EntityValidationException(ValidationResult vr, ValidationLevel level) {
    this(constructResults(vr, level));
  }

  public List getAllErrorMessages() {
    List result = new ArrayList();
    for (int i = 0; i < _results.length; i++) {
      result.addAll(Arrays.asList(_results[i].getErrorMessages()));
    }
    return result;
  }

  public BundleValidationOption getBundleValidationOption() {
    return getBundleValidationOption(null);
  }

  /**
   * Merges this exception's messages with the warnings the previous option already ignored, so
   * retries build up the list. For example, messages [A] and an earlier ignore list [B] give an
   * option ignoring [A, B].
   */
  public BundleValidationOption getBundleValidationOption(BundleValidationOption lastValidationOption) {
    List messages = getAllErrorMessages();
    if (lastValidationOption != null && lastValidationOption.getWarningsToIgnore() != null) {
      messages.addAll(Arrays.asList(lastValidationOption.getWarningsToIgnore()));
    }
    return BundleValidationOption.constructIgnoreWarningsOption(
            (String[]) messages.toArray(new String[messages.size()]));
  }


  /**
   * Flattens each result's error messages at its level into one array, keeping result order.
   */
  private static String[] constructMessage(BundleValidationResult[] results) {
    List strings = new ArrayList();
    for (int i = 0; i < results.length; i++) {
      String[] errorMessages = results[i].getErrorMessages();
      for (int j = 0; j < errorMessages.length; j++) {
        String errorMessage = errorMessages[j];
        strings.add(errorMessage);
      }
    }
    return (String[]) strings.toArray(new String[0]);
  }

  private static BundleValidationResult[] constructResults(ValidationResult vr, ValidationLevel level) {
    EntityValidation[] validations = vr.getEntityValidations();
    BundleValidationResult[] bundleResults = new BundleValidationResult[validations.length];
    for (int i = 0; i < validations.length; i++) {
      bundleResults[i] = new BundleValidationResult(validations[i].getEntityId(), level, validations[i]);
    }
    return bundleResults;
  }

  public BundleValidationResult[] getResults() {
    return _results;
  }

  /**
   * True if any result has errors at its own level; warnings alone give false.
   */
  public boolean hasErrors() {
    for (int i = 0; i < _results.length; i++) {
      BundleValidationResult result = _results[i];
      if (result.getResult().hasErrors(result.getLevel())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Unlike the array passed to super, this text covers warnings as well as errors, each formatted
   * by getIssueMessage.
   */
  public String getMessage() {
    List<String> msgs = new ArrayList<>();
    for (BundleValidationResult b : getResults()) {
      for (Object error : b.getResult().getErrors(b.getLevel())) {
        msgs.add(getIssueMessage(b, (ValidationIssue) error));
      }
      for (Object warning : b.getResult().getWarnings(b.getLevel())) {
        msgs.add(getIssueMessage(b, (ValidationIssue) warning));
      }
    }
    return join(msgs, ";");
  }

  private String getIssueMessage(BundleValidationResult b, ValidationIssue issue) {
    String issueMessage = null;
    if (issue instanceof FieldValidation) {
      // Field issues read Type.field/reason and others Type/reason; the issue type code is then
      // prefixed. For example, code E, type Foo, field bar and reason R give E:Foo.bar/R.
      issueMessage = b.getEntityKey().getType().getName() + "." + ((FieldValidation)issue).getFieldName()+ "/" + issue.getReason();
    } else {
      issueMessage = b.getEntityKey().getType().getName()+ "/" + issue.getReason();
    }

    return issue.getType().getCode() + ":" + issueMessage;
  }

  /**
   * The delimiter goes only between entries, so an empty list gives an empty string.
   */
  private String join(List<String> strings, String delim) {
    StringBuilder retVal = new StringBuilder();
    for (int i=0; i<strings.size(); i++) {
      String str = strings.get(i);
      if (i > 0) {
        retVal.append(delim);
      }
      retVal.append(str);
    }
    return retVal.toString();
  }

  /**
   * Builds a new exception with this exception's results followed by other's; neither input is
   * changed.
   */
  public EntityValidationException combine(EntityValidationException other) {
    ArgCheck.nonNull(other, "other");
    BundleValidationResult[] results1 = getResults();
    BundleValidationResult[] results2 = other.getResults();
    BundleValidationResult[] combined = new BundleValidationResult[results1.length + results2.length];
    System.arraycopy(results1, 0, combined, 0, results1.length);
    System.arraycopy(results2, 0, combined, results1.length, results2.length);
    return new EntityValidationException(combined);
  }
}
