package com.elnovio.pl.system.webservices;

import com.elnovio.pl.system.exception.ConvertToSOAPException;

import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.SOAPException;

/**
 * Error raised while converting data coming in or going out through an integration, reported to SOAP
 * callers as a DataConversionException.
 */
public class XMLDataConversionException extends RuntimeException implements ConvertToSOAPException {
  public XMLDataConversionException(String message) {
    super(message);
  }

  public XMLDataConversionException(String message, Throwable cause) {
    super(message, cause);
  }

  @Override
  public SOAPException convertToSOAPException() {
    return new DataConversionException(getMessage());
  }
}
