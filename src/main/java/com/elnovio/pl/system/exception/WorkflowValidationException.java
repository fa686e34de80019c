/*
 * Workflow exception carrying a non-empty array of validation execution results, which it can
 * expose directly, reduce to the first result, or wrap in an EntityValidationException to be
 * returned or thrown.
 */
package com.elnovio.pl.system.exception;

import gw.api.validation.EntityValidationException;
import gw.api.validation.IValidationResult;
import gw.api.validation.ValidationExecutionResult;
import gw.pl.util.ArgCheck;

import java.util.Arrays;
import java.util.List;

public class WorkflowValidationException extends WorkflowException
{
  private ValidationExecutionResult[] _validationExecutionResults;

  public WorkflowValidationException ( final ValidationExecutionResult[] results )
  {
    // An empty array is rejected here, which lets getFirstValidationResult read element 0 without
    // a bounds check.
    ArgCheck.greaterThan ( results.length, 0, "results" );

    _validationExecutionResults = results;
  }


  public WorkflowValidationException ( List results )
  {
    // Every list element must be a ValidationExecutionResult, otherwise toArray throws
    // ArrayStoreException.
    this((ValidationExecutionResult[]) results.toArray(new ValidationExecutionResult[results.size()]));
  }


  public IValidationResult getFirstValidationResult ( )
  {
    return _validationExecutionResults[0].getResult( );
  }


  public ValidationExecutionResult[] getValidationResults ( )
  {
    return _validationExecutionResults;
  }

 
  public EntityValidationException createEntityValidationException()
  {
    return new EntityValidationException(Arrays.asList(_validationExecutionResults));
  }
 
 
  public void throwEntityValidationException() throws EntityValidationException
  {
    throw createEntityValidationException( );
  }

}
