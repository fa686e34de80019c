// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.anonymous.elements.TBinding_Operation (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl.anonymous.elements;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL element {@code wsdl:operation} of a binding.
 */
public class TBinding_Operation extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "operation", "wsdl");

  public TBinding_Operation() {
    super($QNAME, new AnyType());
  }

  public String getName() {
    return getAttributeValue("name");
  }

  public void setName(String name) {
    setAttributeValue("name", name);
  }

  /** The input of the operation, or null. */
  public TBindingOperation_Input getInput() {
    return (TBindingOperation_Input) getChild(TBindingOperation_Input.$QNAME);
  }

  public void setInput(TBindingOperation_Input input) {
    XmlElement old = getChild(TBindingOperation_Input.$QNAME);
    if (old != null) {
      removeChild(old);
    }
    addChild(input);
  }
}
