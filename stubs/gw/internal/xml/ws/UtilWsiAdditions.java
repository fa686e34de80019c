// Stand-in for the scripting-language runtime's gw.internal.xml.ws.UtilWsiAdditions (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.lang.reflect.IType;

/**
 * The runtime's own additions: a type's namespace is made from its package.
 */
public class UtilWsiAdditions extends WsiAdditions {

  /** {@code http://example.com/} followed by the package as a path, e.g. {@code http://example.com/a/b}; null for no package. */
  @Override
  public String getTargetNamespace(IType type) {
    if (type.getNamespace() == null) {
      return null;
    }
    return "http://example.com/" + type.getNamespace().replace('.', '/');
  }
}
