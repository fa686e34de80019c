package com.elnovio.pl.system.webservices;

import gw.api.webservice.exception.FieldFormatException;
import gw.api.webservice.exception.SOAPException;

/**
 * A value coming in through an integration does not fit the format of the field it is set on,
 * reported to SOAP callers as a FieldFormatException.
 */
public class XMLFieldFormatException extends XMLDataConversionException {
  private final String _ownersName;
  private final String _propertyName;

  public XMLFieldFormatException(String message, String ownersName, String propertyName) {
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
    return new FieldFormatException(getMessage());
  }
}
