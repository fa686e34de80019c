// Stand-in for the scripting-language runtime's gw.xsd.w3c.soap11.Header (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.soap11;

import gw.xml.XmlElement;
import gw.xsd.w3c.soap11.enums.UseChoice;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL extension element {@code soap:header}: a SOAP 1.1 header the input of an operation carries, as a
 * part of a message.
 */
public class Header extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "header", "soap");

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
