/*
 * Decides whether a validation result should stop a commit. A result can fail on errors only, on
 * errors or warnings, or on errors and on any warnings missing from an ignore list. That list is
 * built from earlier exception messages through constructIgnoreWarningsOption.
 */
package com.elnovio.pl.system.bundle.validation;

import gw.api.validation.IValidationResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import typekey.ValidationLevel;

/**
 * An option for how a <code>BundleValidator</code> should validate 
 */
public class BundleValidationOption {

  public static final BundleValidationOption VALIDATE_ERRORS_ONLY
          = new BundleValidationOption(true, true);

  public static final BundleValidationOption VALIDATE_ERRORS_AND_WARNINGS
          = new BundleValidationOption(true, false);

  public static final BundleValidationOption DONT_VALIDATE
          = new BundleValidationOption(false, false);

  /**
   * Sets errorsOnly to false, so the ignore-list branch of shouldThrowException applies whenever
   * the array is non-null.
   */
  public static BundleValidationOption constructIgnoreWarningsOption(String[] warningsToIgnore) {
    return new BundleValidationOption(true, false, warningsToIgnore);
  }
  ;

  private boolean _shouldValidate = true;
  private boolean _errorsOnly = false;
  private String[] _warningsToIgnore = null;

  public BundleValidationOption(boolean shouldValidate, boolean errorsOnly) {
    _shouldValidate = shouldValidate;
    _errorsOnly = errorsOnly;
  }

  private BundleValidationOption(boolean shouldValidate, boolean errorsOnly, String[] warningsToIgnore) {
    _shouldValidate = shouldValidate;
    _errorsOnly = errorsOnly;
    _warningsToIgnore = warningsToIgnore;
  }

  public boolean shouldValidate() {
    return _shouldValidate;
  }

  /**
   * errorsOnly takes priority over any ignore list. With a list, errors always throw and warnings
   * throw unless every message is listed; with neither, any error or warning throws.
   */
  public boolean shouldThrowException(IValidationResult result) {
    if (_errorsOnly) {
      return result.hasErrors();
    } else if (_warningsToIgnore != null) {
      if (result.hasErrors()) {
        return true;
      } else if (result.hasWarnings()) {
        // Compares getErrorMessages, the same messages EntityValidationException collects for the
        // list. For example, ignoring [A, B] with messages [A] gives false, while messages [A, C]
        // gives true.
        return !warningsAreSubSet(_warningsToIgnore, result.getErrorMessages());
      } else {
        return false;
      }
    } else {
      return result.hasErrors() || result.hasWarnings();
    }
  }

  /**
   * Makes the same decision as above, counting only issues at the given level.
   */
  public boolean shouldThrowException(IValidationResult result, ValidationLevel level) {
    if (_errorsOnly) {
      return result.hasErrors(level);
    } else if (_warningsToIgnore != null) {
      if (result.hasErrors(level)) {
        return true;
      } else if (result.hasWarnings(level)) {
        return !warningsAreSubSet(_warningsToIgnore, result.getErrorMessages(level));
      } else {
        return false;
      }
    } else {
      return result.hasErrors(level) || result.hasWarnings(level);
    }
  }

  String[] getWarningsToIgnore() {
    return _warningsToIgnore;
  }

  /**
   * Order and duplicates don't matter, and an empty second array always counts as a subset.
   */
  private boolean warningsAreSubSet(String[] warnings, String[] otherWarnings) {
    Set warningSet = new HashSet(Arrays.asList(warnings));
    Set otherSet = new HashSet(Arrays.asList(otherWarnings));
    return warningSet.containsAll(otherSet);
  }

}
