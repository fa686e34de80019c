// Stand-in for the scripting-language runtime's gw.xml.XmlNamespace (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import javax.xml.namespace.QName;

/**
 * A namespace URI with the prefix it is written under.
 */
public final class XmlNamespace {

  private final String _namespaceURI;
  private final String _prefix;

  public XmlNamespace(String namespaceURI, String prefix) {
    _namespaceURI = namespaceURI == null ? "" : namespaceURI;
    _prefix = prefix == null ? "" : prefix;
  }

  public String getNamespaceURI() {
    return _namespaceURI;
  }

  public String getPrefix() {
    return _prefix;
  }

  /** The name {@code localPart} in this namespace, written with this prefix. */
  public QName qualify(String localPart) {
    return new QName(_namespaceURI, localPart, _prefix);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof XmlNamespace)) {
      return false;
    }
    XmlNamespace that = (XmlNamespace) o;
    return _namespaceURI.equals(that._namespaceURI) && _prefix.equals(that._prefix);
  }

  @Override
  public int hashCode() {
    return _namespaceURI.hashCode() * 31 + _prefix.hashCode();
  }

  @Override
  public String toString() {
    return _prefix.isEmpty() ? _namespaceURI : _prefix + "=" + _namespaceURI;
  }
}
