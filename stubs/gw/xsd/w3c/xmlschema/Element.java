// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.Element (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The XML Schema element {@code xs:element}: an element declaration.
 */
public class Element extends XmlElement {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "element", "xs");
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ATTRIBUTE_QNAME_Type = new QName("", "type", "");
  public static final QName $ATTRIBUTE_QNAME_Ref = new QName("", "ref", "");
  public static final QName $ATTRIBUTE_QNAME_MinOccurs = new QName("", "minOccurs", "");
  public static final QName $ATTRIBUTE_QNAME_MaxOccurs = new QName("", "maxOccurs", "");
  public static final QName $ATTRIBUTE_QNAME_Nillable = new QName("", "nillable", "");

  private static final XmlTypeInstanceTypeDataImpl PROPERTIES = XmlTypeInstanceTypeDataImpl.forClass(Element.class);

  public Element() {
    super($QNAME, new AnyType());
  }

  private Element(XmlElementState state) {
    super(0, state);
  }

  public final String getName() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Name");
  }

  public final void setName(String value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Name", value);
  }

  public final QName getType() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Type");
  }

  public final void setType(QName value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Type", value);
  }

  public final QName getRef() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Ref");
  }

  public final void setRef(QName value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Ref", value);
  }

  public final java.math.BigInteger getMinOccurs() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_MinOccurs");
  }

  public final void setMinOccurs(java.math.BigInteger value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_MinOccurs", value);
  }

  public final String getMaxOccurs() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_MaxOccurs");
  }

  public final void setMaxOccurs(String value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_MaxOccurs", value);
  }

  public final Boolean getNillable() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Nillable");
  }

  public final void setNillable(Boolean value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Nillable", value);
  }
}
