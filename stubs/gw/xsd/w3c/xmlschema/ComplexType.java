// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.ComplexType (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The XML Schema element {@code xs:complexType}: a complex type definition.
 */
public class ComplexType extends XmlElement {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "complexType", "xs");
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ELEMENT_QNAME_ComplexContent = new QName("http://www.w3.org/2001/XMLSchema", "complexContent", "xs");
  public static final QName $ELEMENT_QNAME_Sequence = new QName("http://www.w3.org/2001/XMLSchema", "sequence", "xs");
  public static final QName $ELEMENT_QNAME_Attribute = new QName("http://www.w3.org/2001/XMLSchema", "attribute", "xs");

  private static final XmlTypeInstanceTypeDataImpl PROPERTIES = XmlTypeInstanceTypeDataImpl.forClass(ComplexType.class);

  public ComplexType() {
    super($QNAME, new AnyType());
  }

  private ComplexType(XmlElementState state) {
    super(0, state);
  }

  public final String getName() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Name");
  }

  public final void setName(String value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Name", value);
  }

  public final ComplexContent getComplexContent() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_ComplexContent");
  }

  public final void setComplexContent(ComplexContent value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_ComplexContent", value);
  }

  public final Sequence getSequence() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Sequence");
  }

  public final void setSequence(Sequence value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Sequence", value);
  }

  public final List<Attribute> getAttribute() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Attribute");
  }

  public final void setAttribute(List<Attribute> value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Attribute", value);
  }
}
