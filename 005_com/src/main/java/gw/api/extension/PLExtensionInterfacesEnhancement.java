/*
 * Typed accessor for the AboutPopupWriter extension: it hands a resolver for the AboutPopupWriter
 * type to GWExtensionInterfacesEnhancement.getImplementation and casts the result.
 */
package gw.api.extension;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassPathThing;

@SuppressWarnings("unused")
public class PLExtensionInterfacesEnhancement {
  private static ExtensionInterfaces ENHANCED$TYPE;

  static {
    GosuClassPathThing.init();
  }

  private static IType aboutPopupWriterType() {
    return TypeSystem.getByFullName( "gw.api.extension.AboutPopupWriter", "_default_" );
  }

  public static AboutPopupWriter getAboutPopupWriter() {
    // The method reference defers the TypeSystem name lookup until the resolver's get is called.
    return (AboutPopupWriter) gw.api.extension.GWExtensionInterfacesEnhancement.getImplementation(new LazyTypeResolver(PLExtensionInterfacesEnhancement::aboutPopupWriterType));
  }
}
