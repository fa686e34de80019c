// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.Definitions (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl;

import gw.xml.XmlElement;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Binding;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Message;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Service;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The WSDL 1.1 element {@code wsdl:definitions}: the root of a WSDL document.
 */
public class Definitions extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "definitions", "wsdl");

  public Definitions() {
    super($QNAME, new AnyType());
  }

  public String getTargetNamespace() {
    return getAttributeValue("targetNamespace");
  }

  public void setTargetNamespace(String targetNamespace) {
    setAttributeValue("targetNamespace", targetNamespace);
  }

  public List<TDefinitions_Message> getMessage() {
    return new WsdlChildList<>(this, TDefinitions_Message.$QNAME, TDefinitions_Message.class);
  }

  public List<TDefinitions_Binding> getBinding() {
    return new WsdlChildList<>(this, TDefinitions_Binding.$QNAME, TDefinitions_Binding.class);
  }

  public List<TDefinitions_Service> getService() {
    return new WsdlChildList<>(this, TDefinitions_Service.$QNAME, TDefinitions_Service.class);
  }
}
