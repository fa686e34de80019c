// Stand-in for the scripting-language runtime's gw.xml.ws.WsdlFault (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

/**
 * A SOAP fault.
 */
public class WsdlFault extends WebServiceException {

  /** Whose fault it is: the sender of the request or its receiver (SOAP 1.2 names; SOAP 1.1 says Client and Server). */
  public enum FaultCode {
    Sender,
    Receiver
  }

  private final FaultCode _code;

  public WsdlFault(FaultCode code, String message) {
    super(message, code == FaultCode.Sender);
    _code = code;
  }

  public FaultCode getCode() {
    return _code;
  }
}
