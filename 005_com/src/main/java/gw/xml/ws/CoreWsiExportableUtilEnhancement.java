package gw.xml.ws;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.xml.XmlElement;

/**
 * N.B.: This class is for internal use only and is not supported in published APIs.
 */
public class CoreWsiExportableUtilEnhancement {
  /**
   * Declared for the enhancement mechanism and never assigned in this class.
   */
  private static WsiExportableUtil ENHANCED$TYPE;

  static {
    GosuClassPathThing.init();
  }

  /**
   * Core enhancement methods not visible to Gosu
   */

  public static Object unmarshal(LazyTypeResolver typeResolver, XmlElement el) {
    // The element is unmarshalled as the resolved type and the result is then coerced to that type
    // with the type-variable coercer. The resolver is queried once for each use.
    return TypeAsTransformer.coerceValue(WsiExportableUtil.unmarshal(el,(IType) typeResolver.get()),(IType) typeResolver.get(), TypeVariableCoercer.instance());
  }
}
