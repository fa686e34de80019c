// Stand-in for the scripting-language runtime's gw.xml.XmlTypeInstanceTypeData (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * The type of a type instance: the generated class and the properties it reads and writes.
 */
public interface XmlTypeInstanceTypeData {

  Class<?> getJavaClass();

  /** Whether instances of the other type are instances of this one. */
  boolean isAssignableFrom(XmlTypeInstanceTypeData other);
}
