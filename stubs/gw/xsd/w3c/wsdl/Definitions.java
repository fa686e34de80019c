// Stand-in for the scripting-language runtime's gw.xsd.w3c.wsdl.Definitions (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL 1.1 element {@code wsdl:definitions}: the root of a WSDL document.
 */
public class Definitions extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/", "definitions", "wsdl");

  public Definitions() {
    super($QNAME, new AnyType());
  }
}
