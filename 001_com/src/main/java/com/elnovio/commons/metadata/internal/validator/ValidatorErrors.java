package com.elnovio.commons.metadata.internal.validator;

/**
 * Receives the error messages one validator reports for one node.
 */
public interface ValidatorErrors {

  /**
   * All error messages start with the name of the validator
   * @param error the error message
   */
  public void addError(String error);
}
