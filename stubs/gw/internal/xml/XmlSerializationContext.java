// Stand-in for the scripting-language runtime's gw.internal.xml.XmlSerializationContext (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * What a simple value needs while it is written: the prefixes in scope for the namespaces it names.
 */
public class XmlSerializationContext {

  private final Map<String, String> _prefixByUri;

  public XmlSerializationContext(Map<String, String> prefixByUri) {
    _prefixByUri = prefixByUri;
  }

  /** The name as written in the XML: {@code prefix:local}, or just {@code local} in no namespace. */
  public String getQNameString(QName name) {
    String prefix = _prefixByUri.get(name.getNamespaceURI());
    if (prefix == null) {
      prefix = name.getPrefix();
    }
    return prefix == null || prefix.isEmpty() ? name.getLocalPart() : prefix + ":" + name.getLocalPart();
  }
}
