// Stand-in for the scripting-language runtime's gw.internal.xml.XmlDeserializationContext (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * What a simple value needs while it is read: the namespaces in scope by prefix.
 */
public class XmlDeserializationContext {

  private final Map<String, String> _uriByPrefix;

  public XmlDeserializationContext(Map<String, String> uriByPrefix) {
    _uriByPrefix = uriByPrefix;
  }

  /** Resolves {@code prefix:local} (or {@code local}, in the default namespace) against the namespaces in scope. */
  public QName resolveQName(String text) {
    String s = text.trim();
    int colon = s.indexOf(':');
    String prefix = colon < 0 ? "" : s.substring(0, colon);
    String uri = _uriByPrefix == null ? null : _uriByPrefix.get(prefix);
    return new QName(uri == null ? "" : uri, s.substring(colon + 1), prefix);
  }
}
