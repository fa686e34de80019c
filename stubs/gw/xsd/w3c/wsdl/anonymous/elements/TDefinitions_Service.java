// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Service (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl.anonymous.elements;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL element {@code wsdl:service} of a WSDL document: its ports.
 */
public class TDefinitions_Service extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "service", "wsdl");

  public TDefinitions_Service() {
    super($QNAME, new AnyType());
  }

  public String getName() {
    return getAttributeValue("name");
  }

  public void setName(String name) {
    setAttributeValue("name", name);
  }

  public java.util.List<TService_Port> getPort() {
    return new gw.xsd.w3c.wsdl.WsdlChildList<>(this, TService_Port.$QNAME, TService_Port.class);
  }
}
