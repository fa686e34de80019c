// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.anonymous.elements.TMessage_Part (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl.anonymous.elements;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL element {@code wsdl:part} of a message: one element the message carries.
 */
public class TMessage_Part extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "part", "wsdl");

  public TMessage_Part() {
    super($QNAME, new AnyType());
  }

  public String getName() {
    return getAttributeValue("name");
  }

  public void setName(String name) {
    setAttributeValue("name", name);
  }

  /** The element the part carries, written as a prefixed name whose namespace is declared on this element. */
  public void setElement(QName element) {
    declareNamespace(element);
    setAttributeValue("element", (element.getPrefix().isEmpty() ? "" : element.getPrefix() + ":") + element.getLocalPart());
  }
}
