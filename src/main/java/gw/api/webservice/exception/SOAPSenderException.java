/*
 * Fault blamed on the caller: each constructor sets HTTP status 400, the SOAP Sender fault code
 * and this class's full name as error code.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.xml.ws.WsdlFault;

@PublishInGosu
public class SOAPSenderException extends SOAPException {

  public SOAPSenderException() {
    super();
    withStatus(400);
    withFaultCode(WsdlFault.FaultCode.Sender);
    withErrorCode(getClass().getName());
  }

  public SOAPSenderException(String message) {
    this();
    setMessage(message);
  }

  public SOAPSenderException(Throwable cause) {
    this();
    withCause(cause);
    withMessage(cause.getMessage());
  }
}
