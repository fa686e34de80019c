// Stand-in for the scripting-language runtime's gw.xsd.w3c.soap11.Binding (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.soap11;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The WSDL extension element {@code soap:binding}: marks a WSDL binding as going over SOAP 1.1.
 */
public class Binding extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "binding", "soap");

  public Binding() {
    super($QNAME, new AnyType());
  }
}
