// Stand-in for the scripting-language runtime's gw.xsd.w3c.soap12.Header (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.soap12;

import gw.xml.XmlElement;
import gw.xsd.w3c.soap12.enums.UseChoice;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL extension element {@code soap12:header}: a SOAP 1.2 header the input of an operation carries, as a
 * part of a message.
 */
public class Header extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/soap12/", "header", "soap12");

  public Header() {
    super($QNAME, new AnyType());
  }

  /** The message holding the header's part, written as a prefixed name declared on this element. */
  public void setMessage(QName message) {
    String prefix = message.getPrefix().isEmpty() ? "tns" : message.getPrefix();
    declareNamespace(message.getNamespaceURI(), prefix);
    setAttributeValue("message", prefix + ":" + message.getLocalPart());
  }

  public void setPart(String part) {
    setAttributeValue("part", part);
  }

  public void setUse(UseChoice use) {
    setAttributeValue("use", use.getStringValue());
  }
}
