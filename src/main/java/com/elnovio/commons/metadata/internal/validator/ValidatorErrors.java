package com.elnovio.commons.metadata.internal.validator;

import gw.xml.parser2.PLXMLNode;

/**
 * Receives the error messages one validator reports for one node.
 */
public interface ValidatorErrors {

  /**
   * All error messages start with the name of the validator
   * @param error the error message
   */
  public default void addError(String error) {
    addError(ValidationErrorSeverity.ERROR, 0, error, null, null);
  }

  public void addError(ValidationErrorSeverity severity, int errorCode, String error, PLXMLNode location, ErrorNodeFactory errorNodeFactory);
}
