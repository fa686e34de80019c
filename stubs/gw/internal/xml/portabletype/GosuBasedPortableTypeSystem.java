// Stand-in for the scripting-language runtime's gw.internal.xml.portabletype.GosuBasedPortableTypeSystem (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.portabletype;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Resolves type names through the runtime's own type system.
 */
public class GosuBasedPortableTypeSystem extends PortableTypeSystem {
  @Override
  public IType getByFullNameIfValid(String fullName) {
    return TypeSystem.getByFullNameIfValid(fullName);
  }
}
