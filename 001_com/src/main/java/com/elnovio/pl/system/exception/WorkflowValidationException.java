/*
 * Holds a non-empty array of bundle validation results raised for a workflow, and can turn them
 * into an EntityValidationException. The list constructor copies the list into an array and
 * delegates to the array constructor, so the non-empty check covers both.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.bundle.validation.BundleValidationResult;
import com.elnovio.pl.system.bundle.validation.EntityValidationException;
import com.elnovio.util.ArgCheck;

import gw.api.validation.IValidationResult;

import java.util.List;

/**
 * Thrown when the validation layer detects an error in a workflow.
 * Holds one or more validation results.
 */
public class WorkflowValidationException extends WorkflowException {
  private BundleValidationResult[] _validationResults;

  public WorkflowValidationException(BundleValidationResult[] results)
  {
    // Rejecting an empty array keeps getFirstValidationResult from indexing past the end.
    ArgCheck.greaterThan(results.length, 0, "results");
    _validationResults = results;
  }

  public WorkflowValidationException(List results) {
    this((BundleValidationResult[]) results.toArray(
            new BundleValidationResult[results.size()]));
  }

  public IValidationResult getFirstValidationResult() {
    return _validationResults[0].getResult();
  }

  public BundleValidationResult[] getValidationResults() {
    return _validationResults;
  }

  public EntityValidationException createEntityValidationException() {
    return new EntityValidationException(_validationResults);
  }

  public void throwEntityValidationException() throws EntityValidationException {
    // The newly created exception is thrown, so this method never returns normally.
    throw createEntityValidationException();
  }
}
