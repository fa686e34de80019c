/*
 * Filters ProfilerConfig entities by a typekey value of their Subtype property. The constructor
 * looks that property up on entity.ProfilerConfig through the type system and passes it with the
 * value to TypeKeyFilter.
 */
package gw.api.profiler;

import gw.api.filters.TypeKeyFilter;
import gw.entity.ITypekeyPropertyInfo;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import typekey.ProfilerConfig;

@SuppressWarnings("UnusedDeclaration")
public class ProfilerConfigTypeKeyFilter extends TypeKeyFilter implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }
  
  /**
   * getSubtypeProperty is static because it runs before the superclass constructor, and the lookup
   * is repeated for each new filter.
   */
  public ProfilerConfigTypeKeyFilter(ProfilerConfig v) {super(v, getSubtypeProperty());}
  
  private static ITypekeyPropertyInfo getSubtypeProperty() {
    IType t = TypeSystem.getByFullName("entity.ProfilerConfig", "_default_");
    IPropertyInfo pi = t.getTypeInfo().getProperty("Subtype");
    // A property that already is an ITypekeyPropertyInfo, or null, is cast directly (null casts to
    // null); anything else goes through the runtime coercer.
    if ((pi instanceof ITypekeyPropertyInfo) || pi == null) {
      return (ITypekeyPropertyInfo) pi;
    } 
    else {
      return (ITypekeyPropertyInfo) TypeAsTransformer.coerceValue(pi,
          TypeSystem.getByFullName("gw.entity.ITypekeyPropertyInfo", "_default_"), RuntimeCoercer.instance());
    }
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
  
}
