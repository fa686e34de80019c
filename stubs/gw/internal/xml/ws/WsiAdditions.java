// Stand-in for the scripting-language runtime's gw.internal.xml.ws.WsiAdditions (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.lang.reflect.IType;

/**
 * What the platform adds to the web services runtime: one instance, which the platform sets when it starts.
 */
public abstract class WsiAdditions {

  private static volatile WsiAdditions _instance = new UtilWsiAdditions();

  public static WsiAdditions getInstance() {
    return _instance;
  }

  public static void setInstance(WsiAdditions instance) {
    _instance = instance;
  }

  /** The XML namespace a published type's schema types are written in, or null when it has none. */
  public abstract String getTargetNamespace(IType type);
}
