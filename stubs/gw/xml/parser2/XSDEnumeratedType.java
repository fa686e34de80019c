// Stand-in for the scripting-language runtime's gw.xml.parser2.XSDEnumeratedType (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import java.io.Serializable;

/**
 * A fixed set of named values (a type-safe enumeration); each value registers itself under its key when made.
 */
public abstract class XSDEnumeratedType implements Serializable {

  protected final String _key;

  protected XSDEnumeratedType(String key) {
    _key = key;
    addKey(key, this);
  }

  /** Registers the value under the key, for lookups by name. */
  protected abstract void addKey(String key, XSDEnumeratedType value);

  /** Serialization hook; subclasses return their shared constant for the key. */
  protected Object readResolve() {
    return this;
  }

  public String getKey() {
    return _key;
  }

  @Override
  public String toString() {
    return _key;
  }
}
