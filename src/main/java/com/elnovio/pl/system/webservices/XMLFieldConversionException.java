package com.elnovio.pl.system.webservices;

import gw.api.webservice.exception.FieldConversionException;
import gw.api.webservice.exception.SOAPException;

/**
 * A value coming in through an integration cannot be set on the named field (no such field, or
 * the value cannot be converted), reported to SOAP callers as a FieldConversionException.
 */
public class XMLFieldConversionException extends XMLDataConversionException {
  private final String _ownersName;
  private final String _propertyName;

  public XMLFieldConversionException(String message, String ownersName, String propertyName) {
    super(message);
    _ownersName = ownersName;
    _propertyName = propertyName;
  }

  public String getOwnersName() {
    return _ownersName;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  @Override
  public SOAPException convertToSOAPException() {
    return new FieldConversionException(getMessage());
  }
}
