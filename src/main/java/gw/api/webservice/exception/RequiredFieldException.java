/*
 * Conversion fault for a missing required field, with this class's full name as error code.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class RequiredFieldException extends DataConversionException {
  public RequiredFieldException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
