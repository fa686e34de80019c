/*
 * Conversion fault for duplicate keys, with this class's full name as error code.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class DuplicateKeyException extends DataConversionException {
  public DuplicateKeyException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
