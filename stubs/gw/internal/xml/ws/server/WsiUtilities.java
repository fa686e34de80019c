// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.WsiUtilities (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LockingLazyVar;

/**
 * What makes a method of a web service one of its operations.
 */
public class WsiUtilities {

  /** The web-method annotation type ({@code gw.xml.ws.annotation.WsiWebMethod}), or null where there is none. */
  public static final LockingLazyVar<IType> WEB_METHOD_ANNOTATION_TYPE = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullNameIfValid("gw.xml.ws.annotation.WsiWebMethod");
    }
  };

  /**
   * A public instance method is an operation unless its web-method annotation excludes it; the methods every
   * object has and the type-system accessor of compiled script classes are not.
   */
  public static boolean isOperation(IMethodInfo method, IWsiWebMethod annotation) {
    if (!method.isPublic() || method.isStatic()) {
      return false;
    }
    if (annotation != null && annotation.getExclude()) {
      return false;
    }
    String name = method.getDisplayName();
    if (name.startsWith("@") || "getIntrinsicType".equals(name)) {
      return false;
    }
    for (java.lang.reflect.Method objectMethod : Object.class.getMethods()) {
      if (objectMethod.getName().equals(name) && objectMethod.getParameterCount() == method.getParameters().length) {
        return false;
      }
    }
    return true;
  }
}
