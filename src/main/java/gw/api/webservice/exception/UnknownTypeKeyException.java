/*
 * Conversion fault for an unknown type key, with this class's full name as error code.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class UnknownTypeKeyException extends DataConversionException {
  public UnknownTypeKeyException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
