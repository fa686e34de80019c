// Stand-in for the scripting-language runtime's gw.xml.SimpleXMLNodeFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Makes nodes of the class mapped to the element name; other elements get the parser's default node class.
 */
public class SimpleXMLNodeFactory<T> implements XMLNodeFactory<T> {

  private final Map<String, Class<? extends T>> _classes;

  public SimpleXMLNodeFactory(Map<String, Class<? extends T>> classesByElementName) {
    _classes = classesByElementName;
  }

  /** Maps each class to the local name of its default qualified name. */
  public SimpleXMLNodeFactory(List<Class<? extends T>> classes) {
    _classes = new HashMap<>();
    for (Class<? extends T> c : classes) {
      Object node = newInstance(c);
      QName qname = node instanceof AbstractXMLNode ? ((AbstractXMLNode<?>) node).getDefaultQName() : null;
      String name = qname != null ? qname.getLocalPart() : c.getSimpleName();
      _classes.put(name, c);
    }
  }

  public T createNode(QName qname, T parent, Attributes attributes) {
    Class<? extends T> c = _classes.get(XMLUtilities.qnameToString(qname));
    if (c == null) {
      c = _classes.get(qname.getLocalPart());
    }
    return c == null ? null : newInstance(c);
  }

  private static <N> N newInstance(Class<N> c) {
    try {
      java.lang.reflect.Constructor<N> ctor = c.getDeclaredConstructor();
      ctor.setAccessible(true);
      return ctor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new XMLParseException("Cannot make a node of " + c.getName(), e);
    }
  }
}
