// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.Attribute (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The XML Schema element {@code xs:attribute}: an attribute declaration.
 */
public class Attribute extends XmlElement {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "attribute", "xs");
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ATTRIBUTE_QNAME_Type = new QName("", "type", "");
  public static final QName $ATTRIBUTE_QNAME_Use = new QName("", "use", "");
  public static final QName $ATTRIBUTE_QNAME_Default = new QName("", "default", "");
  public static final QName $ATTRIBUTE_QNAME_Ref = new QName("", "ref", "");

  private static final XmlTypeInstanceTypeDataImpl PROPERTIES = XmlTypeInstanceTypeDataImpl.forClass(Attribute.class);

  public Attribute() {
    super($QNAME, new AnyType());
  }

  private Attribute(XmlElementState state) {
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

  public final gw.xsd.w3c.xmlschema.enums.Attribute_Use getUse() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Use");
  }

  public final void setUse(gw.xsd.w3c.xmlschema.enums.Attribute_Use value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Use", value);
  }

  public final String getDefault() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Default");
  }

  public final void setDefault(String value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Default", value);
  }

  public final QName getRef() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Ref");
  }

  public final void setRef(QName value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Ref", value);
  }
}
