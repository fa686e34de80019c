/*
 * Conversion fault carrying a message, with this class's full name as error code.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class FieldFormatException extends DataConversionException {
  public FieldFormatException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
