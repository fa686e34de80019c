// Stand-in for the scripting-language runtime's gw.internal.xml.portabletype.PortableTypeSystem (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.portabletype;

import gw.lang.reflect.IType;

/**
 * The type system the XML library resolves type names through; the application installs one at start.
 */
public abstract class PortableTypeSystem {
  private static volatile PortableTypeSystem _instance;

  public static void set(PortableTypeSystem typeSystem) {
    _instance = typeSystem;
  }

  public static PortableTypeSystem get() {
    return _instance;
  }

  /** The type of the given full name, or null when there is none. */
  public abstract IType getByFullNameIfValid(String fullName);
}
