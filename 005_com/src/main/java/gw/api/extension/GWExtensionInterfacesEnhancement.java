/*
 * Static enhancement helper that fetches the implementation registered in ExtensionInterfaces for
 * a lazily resolved type.
 */
package gw.api.extension;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.GosuClassPathThing;

@SuppressWarnings("unused")
public class GWExtensionInterfacesEnhancement {
  private static ExtensionInterfaces ENHANCED$TYPE;

  static {
    GosuClassPathThing.init();
  }

  public static Object getImplementation( LazyTypeResolver typeResolver )
  {
    // The resolver is queried twice: once for the lookup key and once for the target type that the
    // found implementation is coerced to.
    return (Object)TypeAsTransformer.coerceValue( ExtensionInterfaces.getImplementation( typeResolver.get() ), typeResolver.get(), TypeVariableCoercer.instance() );
  }
}
