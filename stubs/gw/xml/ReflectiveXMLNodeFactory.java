// Stand-in for the scripting-language runtime's gw.xml.ReflectiveXMLNodeFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Makes the node of an element from the class named after it: {@code <package>.<Name><suffix>}, where the name is
 * the element's local name with its first letter capitalized, looked up in each package in turn. Elements with no
 * such class get the parser's default node class.
 */
public class ReflectiveXMLNodeFactory<T extends AbstractXMLNode> implements XMLNodeFactory<T> {

  private final String[] _packages;
  private String _classSuffix = "";
  private final Map<String, Class<?>> _classes = new ConcurrentHashMap<>();

  public ReflectiveXMLNodeFactory(String... packages) {
    _packages = packages;
  }

  public void setClassSuffix(String classSuffix) {
    _classSuffix = classSuffix == null ? "" : classSuffix;
    _classes.clear();
  }

  public String getClassSuffix() {
    return _classSuffix;
  }

  @SuppressWarnings("unchecked")
  public T createNode(QName qname, T parent, Attributes attributes) {
    Class<?> c = findClass(qname.getLocalPart());
    if (c == null) {
      return null;
    }
    try {
      java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
      ctor.setAccessible(true);
      return (T) ctor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new XMLParseException("Cannot make a node of " + c.getName() + " for element " + qname, e);
    }
  }

  /** The class of nodes for the element name, or null. */
  public Class<?> findClass(String elementName) {
    Class<?> c = _classes.get(elementName);
    if (c == null) {
      String baseName = convertToBaseClassName(elementName) + _classSuffix;
      for (String pkg : _packages) {
        try {
          c = Class.forName(pkg + "." + baseName, false, getClassLoader());
          if (AbstractXMLNode.class.isAssignableFrom(c)) {
            break;
          }
          c = null;
        }
        catch (ClassNotFoundException e) {
          // try the next package
        }
      }
      if (c == null) {
        return null;
      }
      _classes.put(elementName, c);
    }
    return c;
  }

  /** The class name for an element name, without package or suffix. */
  protected String convertToBaseClassName(String elementName) {
    return elementName.isEmpty() ? elementName : Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1);
  }

  protected ClassLoader getClassLoader() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return loader == null ? ReflectiveXMLNodeFactory.class.getClassLoader() : loader;
  }
}
