// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.anonymous.elements.TBindingOperation_Input (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl.anonymous.elements;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL element {@code wsdl:input} of a binding operation: how the request message goes (body and header elements are children).
 */
public class TBindingOperation_Input extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "input", "wsdl");

  public TBindingOperation_Input() {
    super($QNAME, new AnyType());
  }
}
