// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.anonymous.elements.TService_Port (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl.anonymous.elements;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL element {@code wsdl:port} of a service: a binding at an address (the address is a child element).
 */
public class TService_Port extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "port", "wsdl");

  public TService_Port() {
    super($QNAME, new AnyType());
  }

  public String getName() {
    return getAttributeValue("name");
  }

  public void setName(String name) {
    setAttributeValue("name", name);
  }
}
