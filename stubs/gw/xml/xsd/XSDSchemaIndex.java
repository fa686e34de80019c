// Stand-in for the scripting-language runtime's gw.xml.xsd.XSDSchemaIndex (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd;

/**
 * A schema that the XSD type loaders know, by the package its types are in.
 */
public class XSDSchemaIndex<T> {

  private final String _namespace;
  private final XSDSource _source;

  public XSDSchemaIndex(String namespace, XSDSource source) {
    _namespace = namespace;
    _source = source;
  }

  public String getNamespace() {
    return _namespace;
  }

  public XSDSource getXSDSource() {
    return _source;
  }
}
