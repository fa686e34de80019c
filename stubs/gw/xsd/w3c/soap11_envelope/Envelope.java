// Stand-in for the scripting-language runtime's gw.xsd.w3c.soap11_envelope.Envelope (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.soap11_envelope;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The SOAP 1.1 element {@code soap:Envelope}: the message a web service call sends or answers.
 */
public class Envelope extends XmlElement {

  public static final QName $QNAME = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Envelope", "soap");

  public Envelope() {
    super($QNAME, new AnyType());
  }
}
