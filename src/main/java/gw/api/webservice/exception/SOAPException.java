/*
 * Base web service fault built on the externalizable exception, exposing its message and extra
 * detail messages as bean-style properties.
 */
package gw.api.webservice.exception;

import gw.api.exception.ErrorDetail;
import gw.api.exception.ExternalizableException;
import gw.lang.PublishInGosu;

@PublishInGosu
public class SOAPException extends ExternalizableException {

  public Throwable detail;

  public SOAPException() {
    super();
    // getClass gives the runtime class, so even this first call stores the most derived class
    // name.
    withErrorCode(getClass().getName());
  }

  /**
   * Takes its message from the cause; a null cause fails when that message is read.
   */
  public SOAPException(Throwable cause) {
    this();
    withCause(cause);
    withMessage(cause.getMessage());
  }

  public SOAPException(String message) {
    this();
    withMessage(message);
  }

  public void setMessage(String message) {
    withMessage(message);
  }

  public String getOtherMessages() {
    StringBuilder sb = new StringBuilder();
    for (ErrorDetail detail : getErrorInfo().getDetails()) {
      sb.append(detail.getMessage());
    }
    // Detail messages are joined with no separator, and having no details gives null rather than
    // an empty string.
    return sb.length() > 0 ? sb.toString() : null;
  }

  public void setOtherMessages(String otherMessages) {
    super.withDetail(new ErrorDetail().withMessage(otherMessages));
  }

  public boolean isDetail() {
    return detail != null;
  }

  public Throwable getDetail() {
    return detail;
  }
}
