// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Binding (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl.anonymous.elements;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL element {@code wsdl:binding}: how the operations of a port type go over a protocol (the protocol's binding element is a child).
 */
public class TDefinitions_Binding extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "binding", "wsdl");

  public TDefinitions_Binding() {
    super($QNAME, new AnyType());
  }

  public String getName() {
    return getAttributeValue("name");
  }

  public void setName(String name) {
    setAttributeValue("name", name);
  }

  public java.util.List<TBinding_Operation> getOperation() {
    return new gw.xsd.w3c.wsdl.WsdlChildList<>(this, TBinding_Operation.$QNAME, TBinding_Operation.class);
  }
}
