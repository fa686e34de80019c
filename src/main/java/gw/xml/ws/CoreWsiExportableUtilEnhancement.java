/*
 * Unmarshals an XmlElement into a value of a lazily resolved type, with Bootstrap.init() run once
 * when the class initializes.
 */
package gw.xml.ws;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.xml.XmlElement;

import manifold.internal.runtime.Bootstrap;

public class CoreWsiExportableUtilEnhancement {
  private static WsiExportableUtil ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  public static <T> T unmarshal(LazyTypeResolver typeResolver, XmlElement el) {
    // The resolved type drives both the unmarshalling and the coercion, and the cast to T is
    // unchecked.
    return (T) TypeAsTransformer.coerceValue(WsiExportableUtil.unmarshal(el, typeResolver.get()), typeResolver.get(), TypeVariableCoercer.instance());
  }
}
