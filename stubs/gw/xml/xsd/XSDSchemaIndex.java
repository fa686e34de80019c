// Stand-in for the scripting-language runtime's gw.xml.xsd.XSDSchemaIndex (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd;

/**
 * A schema that the XSD type loaders know, by the package its types are in.
 */
public class XSDSchemaIndex<T> {

  private final String _namespace;
  private final XSDSource _source;
  private final T _context;

  public XSDSchemaIndex(String namespace, XSDSource source) {
    this(namespace, source, null);
  }

  /** With what the type loader that found the schema keeps with it. */
  public XSDSchemaIndex(String namespace, XSDSource source, T context) {
    _namespace = namespace;
    _source = source;
    _context = context;
  }

  public String getNamespace() {
    return _namespace;
  }

  public XSDSource getXSDSource() {
    return _source;
  }

  public T getContext() {
    return _context;
  }
}
