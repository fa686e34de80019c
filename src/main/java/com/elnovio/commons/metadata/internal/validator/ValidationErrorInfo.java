package com.elnovio.commons.metadata.internal.validator;

import gw.xml.parser2.PLXMLNode;

/**
 * One problem a metadata validator found: how serious it is, its code and message, and the node
 * it was found on.
 */
public class ValidationErrorInfo {
  private final ValidationErrorSeverity _severity;
  private final int _errorCode;
  private final String _message;
  private final PLXMLNode _location;
  private final ErrorNodeFactory _errorNodeFactory;

  public ValidationErrorInfo(ValidationErrorSeverity severity, int errorCode, String message, PLXMLNode location, ErrorNodeFactory errorNodeFactory) {
    _severity = severity;
    _errorCode = errorCode;
    _message = message;
    _location = location;
    _errorNodeFactory = errorNodeFactory;
  }

  public ValidationErrorSeverity getSeverity() {
    return _severity;
  }

  public int getErrorCode() {
    return _errorCode;
  }

  public String getMessage() {
    return _message;
  }

  /**
   * The node the problem was found on, or null if it is not tied to one.
   */
  public PLXMLNode getLocation() {
    return _location;
  }

  public ErrorNodeFactory getErrorNodeFactory() {
    return _errorNodeFactory;
  }
}
