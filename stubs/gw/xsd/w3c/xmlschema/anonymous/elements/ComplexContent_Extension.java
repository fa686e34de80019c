// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.anonymous.elements.ComplexContent_Extension (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.anonymous.elements;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The XML Schema element {@code xs:extension}: the extension of a base type by complex content.
 */
public class ComplexContent_Extension extends XmlElement {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "extension", "xs");
  public static final QName $ATTRIBUTE_QNAME_Base = new QName("", "base", "");
  public static final QName $ELEMENT_QNAME_Sequence = new QName("http://www.w3.org/2001/XMLSchema", "sequence", "xs");
  public static final QName $ELEMENT_QNAME_Attribute = new QName("http://www.w3.org/2001/XMLSchema", "attribute", "xs");

  private static final XmlTypeInstanceTypeDataImpl PROPERTIES = XmlTypeInstanceTypeDataImpl.forClass(ComplexContent_Extension.class);

  public ComplexContent_Extension() {
    super($QNAME, new AnyType());
  }

  private ComplexContent_Extension(XmlElementState state) {
    super(0, state);
  }

  public final QName getBase() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Base");
  }

  public final void setBase(QName value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Base", value);
  }

  public final gw.xsd.w3c.xmlschema.Sequence getSequence() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Sequence");
  }

  public final void setSequence(gw.xsd.w3c.xmlschema.Sequence value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Sequence", value);
  }

  public final List<gw.xsd.w3c.xmlschema.anonymous.elements.ExtensionType_Attribute> getAttribute() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Attribute");
  }

  public final void setAttribute(List<gw.xsd.w3c.xmlschema.anonymous.elements.ExtensionType_Attribute> value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Attribute", value);
  }
}
