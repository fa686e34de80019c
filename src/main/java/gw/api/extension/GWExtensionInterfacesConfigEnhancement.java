/*
 * Static helper that lets a config bind an implementation to a lazily resolved type. The resolver
 * is evaluated once, when the method is called, and its type is passed to the config.
 */
package gw.api.extension;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;

import manifold.internal.runtime.Bootstrap;

public class GWExtensionInterfacesConfigEnhancement {
  private static ExtensionInterfacesConfig ENHANCED$TYPE;
  static {
    Bootstrap.init();
  }

  public static <T> void setImplementation(ExtensionInterfacesConfig self, LazyTypeResolver TIntType, T TImplementationType) {
    self.setImplementation(TIntType.get(),
      TImplementationType);
  }

}
