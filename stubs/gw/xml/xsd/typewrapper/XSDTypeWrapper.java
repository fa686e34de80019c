// Stand-in for the scripting-language runtime's gw.xml.xsd.typewrapper.XSDTypeWrapper (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typewrapper;

import gw.lang.reflect.IType;

/**
 * Converts values of a type to the form they are stored in XML (text) and back.
 */
public abstract class XSDTypeWrapper {

  /** The stored form of the value. */
  public abstract Object toStorage(Object value);

  /** The value of the stored form. */
  public abstract Object fromStorage(Object value);

  /** The type of the values. */
  public abstract IType getType();
}
