// Stand-in for the scripting-language runtime's schema index (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import javax.xml.namespace.QName;

/**
 * One schema of a package of generated types: its file, and the schema element read from it.
 */
public class XmlSchemaIndex {

  private final String _packageName;
  private final XmlSchemaResource _resource;

  public XmlSchemaIndex(String packageName, XmlSchemaResource resource) {
    _packageName = packageName;
    _resource = resource;
  }

  public String getPackageName() {
    return _packageName;
  }

  public XmlSchemaResource getSchemaResource() {
    return _resource;
  }

  /** The schema file read as an {@code xs:schema} element. */
  public gw.xsd.w3c.xmlschema.Schema getSchema() {
    return XmlElementInternals.instance().cg_parse(XmlElementTypeDataImpl.forClass(gw.xsd.w3c.xmlschema.Schema.class),
            _resource.getRawBytes(), null).cast(gw.xsd.w3c.xmlschema.Schema.class);
  }

  /** The target namespace of the schema. */
  public String getTargetNamespace() {
    String ns = getSchema().getTargetNamespace();
    return ns == null ? "" : ns;
  }

  public QName qualify(String localName) {
    return new QName(getTargetNamespace(), localName);
  }
}
