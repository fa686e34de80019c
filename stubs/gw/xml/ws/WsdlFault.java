// Stand-in for the scripting-language runtime's gw.xml.ws.WsdlFault (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

import gw.xml.XmlElement;

/**
 * A SOAP fault.
 */
public class WsdlFault extends WebServiceException {

  /** Whose fault it is: the sender of the request or its receiver (SOAP 1.2 names; SOAP 1.1 says Client and Server). */
  public enum FaultCode {
    Sender,
    Receiver
  }

  private FaultCode _code = FaultCode.Receiver;
  private XmlElement _detail;

  public WsdlFault() {
    super(null);
  }

  public WsdlFault(String reason) {
    super(reason);
  }

  public WsdlFault(Throwable cause) {
    super(cause == null ? null : cause.toString(), cause);
  }

  public WsdlFault(String reason, Throwable cause) {
    super(reason, cause);
  }

  public WsdlFault(FaultCode code, String reason) {
    super(reason);
    _code = code;
  }

  public FaultCode getCode() {
    return _code;
  }

  public void setCode(FaultCode code) {
    _code = code;
  }

  /** The element sent as the fault's detail, or null. */
  public XmlElement getDetail() {
    return _detail;
  }

  public void setDetail(XmlElement detail) {
    _detail = detail;
  }

  @Override
  public boolean isSenderFault() {
    return _code == FaultCode.Sender;
  }
}
