// Stand-in for the scripting-language runtime's base of generated SOAP header holders (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The SOAP headers sent with one call of a web service operation; passed as the last argument of the call.
 */
public abstract class WsdlSoapHeadersImpl {

  private final List<XmlElement> _additionalHeaders = new ArrayList<>();

  /** Header elements sent besides the ones the WSDL declares; the list is live. */
  public List<XmlElement> getAdditionalHeaders() {
    return _additionalHeaders;
  }
}
