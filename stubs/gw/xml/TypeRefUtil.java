// Stand-in for the scripting-language runtime's gw.xml.TypeRefUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Turns type references into types of the scripting language.
 */
public class TypeRefUtil {

  private TypeRefUtil() {
  }

  /** The type the reference names, or null for a null reference or a name no type has. */
  public static IType getGosuTypeForTypeRef(TypeRef typeRef) {
    if (typeRef == null) {
      return null;
    }
    return typeRef.getJavaClass() != null ? TypeSystem.get(typeRef.getJavaClass()) : TypeSystem.getByFullNameIfValid(typeRef.getName());
  }
}
