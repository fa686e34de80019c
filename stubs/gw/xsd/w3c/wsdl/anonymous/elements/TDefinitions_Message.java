// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Message (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl.anonymous.elements;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL element {@code wsdl:message}: a message and its parts.
 */
public class TDefinitions_Message extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "message", "wsdl");

  public TDefinitions_Message() {
    super($QNAME, new AnyType());
  }

  public String getName() {
    return getAttributeValue("name");
  }

  public void setName(String name) {
    setAttributeValue("name", name);
  }

  public java.util.List<TMessage_Part> getPart() {
    return new gw.xsd.w3c.wsdl.WsdlChildList<>(this, TMessage_Part.$QNAME, TMessage_Part.class);
  }
}
