/*
 * Static enhancement helper that registers an implementation on an ExtensionInterfacesConfig and
 * resolves the target type from the LazyTypeResolver only when setImplementation is called.
 */
package gw.api.extension;

import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.GosuClassPathThing;

@SuppressWarnings("unused")
public class GWExtensionInterfacesConfigEnhancement {

  private static ExtensionInterfacesConfig ENHANCED$TYPE;

  static {
    GosuClassPathThing.init();
  }

  public static void setImplementation( ExtensionInterfacesConfig that, LazyTypeResolver typeResolver, Object impl) {
    that.setImplementation( typeResolver.get(), impl);
  }
}
