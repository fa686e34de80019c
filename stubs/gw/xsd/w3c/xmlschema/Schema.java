// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.Schema (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The XML Schema element {@code xs:schema}: the root of a schema document.
 */
public class Schema extends XmlElement {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "schema", "xs");
  public static final QName $ATTRIBUTE_QNAME_TargetNamespace = new QName("", "targetNamespace", "");
  public static final QName $ATTRIBUTE_QNAME_Version = new QName("", "version", "");
  public static final QName $ATTRIBUTE_QNAME_ElementFormDefault = new QName("", "elementFormDefault", "");
  public static final QName $ATTRIBUTE_QNAME_AttributeFormDefault = new QName("", "attributeFormDefault", "");
  public static final QName $ELEMENT_QNAME_Import = new QName("http://www.w3.org/2001/XMLSchema", "import", "xs");
  public static final QName $ELEMENT_QNAME_Element = new QName("http://www.w3.org/2001/XMLSchema", "element", "xs");
  public static final QName $ELEMENT_QNAME_ComplexType = new QName("http://www.w3.org/2001/XMLSchema", "complexType", "xs");
  public static final QName $ELEMENT_QNAME_Attribute = new QName("http://www.w3.org/2001/XMLSchema", "attribute", "xs");

  private static final XmlTypeInstanceTypeDataImpl PROPERTIES = XmlTypeInstanceTypeDataImpl.forClass(Schema.class);

  public Schema() {
    super($QNAME, new AnyType());
  }

  private Schema(XmlElementState state) {
    super(0, state);
  }

  public final String getTargetNamespace() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_TargetNamespace");
  }

  public final void setTargetNamespace(String value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_TargetNamespace", value);
  }

  public final String getVersion() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Version");
  }

  public final void setVersion(String value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Version", value);
  }

  public final gw.xsd.w3c.xmlschema.enums.FormChoice getElementFormDefault() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_ElementFormDefault");
  }

  public final void setElementFormDefault(gw.xsd.w3c.xmlschema.enums.FormChoice value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_ElementFormDefault", value);
  }

  public final gw.xsd.w3c.xmlschema.enums.FormChoice getAttributeFormDefault() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_AttributeFormDefault");
  }

  public final void setAttributeFormDefault(gw.xsd.w3c.xmlschema.enums.FormChoice value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_AttributeFormDefault", value);
  }

  public final List<Import> getImport() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Import");
  }

  public final void setImport(List<Import> value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Import", value);
  }

  public final List<Element> getElement() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Element");
  }

  public final void setElement(List<Element> value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Element", value);
  }

  public final List<ComplexType> getComplexType() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_ComplexType");
  }

  public final void setComplexType(List<ComplexType> value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_ComplexType", value);
  }

  public final List<Attribute> getAttribute() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Attribute");
  }

  public final void setAttribute(List<Attribute> value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Attribute", value);
  }
}
