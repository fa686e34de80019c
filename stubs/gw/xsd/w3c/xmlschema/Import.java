// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.Import (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.xml.namespace.QName;

/**
 * The XML Schema element {@code xs:import}: a schema import.
 */
public class Import extends XmlElement {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "import", "xs");
  public static final QName $ATTRIBUTE_QNAME_Namespace = new QName("", "namespace", "");
  public static final QName $ATTRIBUTE_QNAME_SchemaLocation = new QName("", "schemaLocation", "");

  private static final XmlTypeInstanceTypeDataImpl PROPERTIES = XmlTypeInstanceTypeDataImpl.forClass(Import.class);

  public Import() {
    super($QNAME, new AnyType());
  }

  private Import(XmlElementState state) {
    super(0, state);
  }

  public final String getNamespace() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_Namespace");
  }

  public final void setNamespace(String value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_Namespace", value);
  }

  public final String getSchemaLocation() {
    return PROPERTIES.getPropertyValue(get$TypeInstance(), "_SchemaLocation");
  }

  public final void setSchemaLocation(String value) {
    PROPERTIES.setPropertyValue(get$TypeInstance(), "_SchemaLocation", value);
  }
}
