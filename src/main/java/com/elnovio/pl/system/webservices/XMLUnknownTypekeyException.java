/*
 * Builds the exceptions raised when a SOAP request gives a type key code that a type list lacks,
 * with wording that separates a null code from an unknown one, and converts itself into the
 * SOAP-facing UnknownTypeKeyException.
 */
package com.elnovio.pl.system.webservices;

import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.UnknownTypeKeyException;

/**
 * Exception reserved for SOAP requests that have a typekey that is unknown.
 */
public class XMLUnknownTypekeyException extends XMLDataConversionException {
  public static XMLUnknownTypekeyException badTypeKey(String typeListName, String code) {
    return new XMLUnknownTypekeyException(buildMessage(typeListName, code));
  }

  /**
   * Same message as badTypeKey, prefixed with the entity and field, e.g. "Bad value for field
   * Contact.Status: The type list ...".
   */
  public static XMLUnknownTypekeyException badTypeKeyForField(String entityName, String fieldName, String typeListName, String code) {
    return new XMLUnknownTypekeyException("Bad value for field " + entityName + "." + fieldName + ": " + buildMessage(typeListName, code));
  }

  private XMLUnknownTypekeyException(String message) {
    super(message);
  }

  private static String buildMessage(String typeListName, String code) {
    // A null code gets its own wording rather than being quoted as the code 'null'.
    if (code == null) {
      return "Null value given for type key in the type list '" + typeListName + "'";
    } else {
      return "The type list '" + typeListName + "' does not contain a type key with the code '" + code + "'";
    }
  }

  /**
   * Only the message carries over to the SOAP exception.
   */
  public SOAPException convertToSOAPException() {
    return new UnknownTypeKeyException(this.getMessage());
  }
}
