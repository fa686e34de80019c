// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLNodeIntrinsicTypeFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one node type of each Java node class, made on first use.
 */
public class XMLNodeIntrinsicTypeFactory {

  private static final Map<Class<?>, IXmlNodeType> TYPES = new ConcurrentHashMap<Class<?>, IXmlNodeType>();

  @SuppressWarnings("unchecked")
  public static IXmlNodeType getType(Class<?> nodeClass) {
    return TYPES.computeIfAbsent(nodeClass, c -> new XMLNodeTypeFromJava((Class<? extends PLXMLNode>) c));
  }
}
