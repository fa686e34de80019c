// Stand-in for the scripting-language runtime's gw.xml.XmlElementTypeData (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import javax.xml.namespace.QName;

/**
 * The type of an element: its generated class and its name.
 */
public interface XmlElementTypeData {

  Class<?> getJavaClass();

  QName getQName();

  /** Whether content of the other type is content of this element's type. */
  boolean isAssignableFrom(XmlTypeInstanceTypeData other);
}
