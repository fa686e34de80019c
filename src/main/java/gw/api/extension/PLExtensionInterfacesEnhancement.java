/*
 * Typed accessor for the AboutPopupWriter extension. The type is resolved by its full name only
 * when the resolver is evaluated, and the generic lookup then returns the bound implementation.
 */
package gw.api.extension;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;

import manifold.internal.runtime.Bootstrap;

public class PLExtensionInterfacesEnhancement {
  private static ExtensionInterfaces ENHANCED$TYPE;
  static {
    Bootstrap.init();
  }

  private static IType aboutPopupWriterType() {
    return TypeSystem.getByFullName( "gw.api.extension.AboutPopupWriter" , "_default_" );
  }

  public static AboutPopupWriter getAboutPopupWriter() {
    return (AboutPopupWriter) GWExtensionInterfacesEnhancement.getImplementation(new LazyTypeResolver(PLExtensionInterfacesEnhancement::aboutPopupWriterType));
  }

}
