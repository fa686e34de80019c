/*
 * Looks up the implementation bound to a lazily resolved extension interface type, then coerces it
 * to that same type before returning it as T.
 */
package gw.api.extension;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;

import manifold.internal.runtime.Bootstrap;

public class GWExtensionInterfacesEnhancement {
  private static ExtensionInterfaces ENHANCED$TYPE;
  static {
    Bootstrap.init();
  }

  public static <T> T getImplementation(LazyTypeResolver TType) {
    // The resolver is queried twice: once for the lookup and once as the coercion target.
    return (T) TypeAsTransformer.coerceValue(ExtensionInterfaces.getImplementation(TType.get()),
        TType.get(),
        TypeVariableCoercer.instance());
  }

}
