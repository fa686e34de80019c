/*
 * Exception for a duplicate-key conflict whose message names the entity and each offending
 * field/value pair, and which turns into a DuplicateKeyException SOAP fault carrying that same
 * message. The single-field constructor wraps its arguments in one-element arrays, so both
 * constructors share one message builder.
 */
package com.elnovio.pl.system.webservices;

import gw.api.webservice.exception.DuplicateKeyException;
import gw.api.webservice.exception.SOAPException;

public class XMLDuplicateKeyException extends XMLDataConversionException {

  public XMLDuplicateKeyException (String entityName, String[] fieldNames, String[] values) {
    super(buildDuplicateKeyExceptionMessage(entityName, fieldNames, values));
  }

  public XMLDuplicateKeyException (String entityName, String fieldName, String value) {
    super(buildDuplicateKeyExceptionMessage(entityName, new String[] {fieldName}, new String[] {value}));
  }

  /**
   * values must be at least as long as fieldNames. Fields {a,b,c} with values {1,2,3} on entity
   * User give "User: A User with the fields 'a' = 1, 'b' = 2, and 'c' = 3 already exists; the
   * combination of these fields must be unique".
   */
  private static String buildDuplicateKeyExceptionMessage (String entityName, String[] fieldNames, String[] values) {
    StringBuilder buf = new StringBuilder();

    buf.append(entityName + ": ");

    boolean plural = fieldNames.length > 1;
    buf.append("A " + entityName + " with the field");
    if (plural) {
      buf.append("s");
    }
    buf.append(" ");
    for (int i = 0; i < fieldNames.length; i++) {
      String fieldName = fieldNames[i];

      if (i > 0) {
        buf.append(", ");
        if (i == fieldNames.length - 1) {
          buf.append("and ");
        }
      }

      buf.append("'");
      buf.append(fieldName);
      buf.append("' = ");
      buf.append(values[i]);
    }
    buf.append(" already exists; ");

    if (plural) {
      buf.append("the combination of these fields ");
    } else {
      buf.append("this field ");
    }
    buf.append("must be unique");

    return buf.toString();
  }

  @Override
  public SOAPException convertToSOAPException () {
    return new DuplicateKeyException(getMessage());
  }

}
