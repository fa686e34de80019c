// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.Sequence (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The XML Schema element {@code xs:sequence}: a sequence of particles.
 */
public class Sequence extends XmlElement {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "sequence", "xs");
  public static final QName $ELEMENT_QNAME_Element = new QName("http://www.w3.org/2001/XMLSchema", "element", "xs");

  private static final XmlTypeInstanceTypeDataImpl PROPERTIES = XmlTypeInstanceTypeDataImpl.forClass(Sequence.class);

  public Sequence() {
    super($QNAME, new AnyType());
  }

  private Sequence(XmlElementState state) {
    super(0, state);
  }

  public final List<Element> getElement() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Element");
  }

  public final void setElement(List<Element> value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Element", value);
  }
}
