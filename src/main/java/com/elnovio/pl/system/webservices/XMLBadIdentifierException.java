/*
 * Reports an identifier that names no object. Two factories build the message for a bad public ID,
 * and SOAP callers receive it as a BadIdentifierException rather than the parent's
 * DataConversionException.
 */
package com.elnovio.pl.system.webservices;

import gw.api.webservice.exception.BadIdentifierException;
import gw.api.webservice.exception.SOAPException;

/**
 * Error raised when an identifier, such as a public ID, names no object.
 */
public class XMLBadIdentifierException extends XMLDataConversionException {
  public XMLBadIdentifierException(String message) {
    super(message);
  }

  public static XMLBadIdentifierException badPublicId(String entityName, String publicId) {
    // Reuses the message that BadIdentifierException's own badPublicId factory builds.
    return new XMLBadIdentifierException(BadIdentifierException.badPublicId(entityName, publicId).getMessage());
  }

  public static XMLBadIdentifierException badPublicIdInLink(String entityName, String linkField, String publicId) {
    // Entity A, field b and ID 7 give "A.b refers to an invalid PublicID 7".
    return new XMLBadIdentifierException(entityName + "." + linkField + " refers to an invalid PublicID " + publicId);
  }

  @Override
  public SOAPException convertToSOAPException() {
    return new BadIdentifierException(getMessage());
  }
}
