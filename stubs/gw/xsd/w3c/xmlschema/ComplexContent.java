// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.ComplexContent (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The XML Schema element {@code xs:complexContent}: complex content of a complex type.
 */
public class ComplexContent extends XmlElement {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "complexContent", "xs");
  public static final QName $ELEMENT_QNAME_Extension = new QName("http://www.w3.org/2001/XMLSchema", "extension", "xs");

  private static final XmlTypeInstanceTypeDataImpl PROPERTIES = XmlTypeInstanceTypeDataImpl.forClass(ComplexContent.class);

  public ComplexContent() {
    super($QNAME, new AnyType());
  }

  private ComplexContent(XmlElementState state) {
    super(0, state);
  }

  public final gw.xsd.w3c.xmlschema.anonymous.elements.ComplexContent_Extension getExtension() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Extension");
  }

  public final void setExtension(gw.xsd.w3c.xmlschema.anonymous.elements.ComplexContent_Extension value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Extension", value);
  }
}
