/*
 * Sender-side fault for input that cannot be converted or resolved; each constructor sets this
 * class's full name as the error code.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class DataConversionException extends SOAPSenderException {

  public DataConversionException() {
    super();
    withErrorCode(getClass().getName());
  }

  public DataConversionException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
