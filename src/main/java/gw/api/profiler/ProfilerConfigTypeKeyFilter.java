/*
 * Builds a TypeKeyFilter for a ProfilerConfig typekey, bound to the Subtype property of
 * entity.ProfilerConfig found through the Gosu type system. The static block runs Bootstrap.init
 * when the class is first initialized, before any constructor calls getSubtypeProperty.
 */
package gw.api.profiler;

import gw.api.filters.TypeKeyFilter;
import gw.entity.ITypekeyPropertyInfo;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

import typekey.ProfilerConfig;

public class ProfilerConfigTypeKeyFilter extends TypeKeyFilter implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  public ProfilerConfigTypeKeyFilter(ProfilerConfig profilerConfigType) {
    super(profilerConfigType, getSubtypeProperty());
  }

  // Looks up the "Subtype" property of entity.ProfilerConfig, coercing it if needed
  private static ITypekeyPropertyInfo getSubtypeProperty() {
    IType byFullName = TypeSystem.getByFullName("entity.ProfilerConfig", "_default_");
    IPropertyInfo property = (byFullName == null ? (ITypeInfo) null : byFullName.getTypeInfo()).getProperty("Subtype");
    // A property that is already an ITypekeyPropertyInfo, or is null, is returned as is. Any other
    // property is coerced to ITypekeyPropertyInfo through the runtime coercer.
    return !(property instanceof ITypekeyPropertyInfo) && property != null
        ? (ITypekeyPropertyInfo) TypeAsTransformer.coerceValue(property, TypeSystem.getByFullName("gw.entity.ITypekeyPropertyInfo", "_default_"), RuntimeCoercer.instance())
        : (ITypekeyPropertyInfo) property;
  }

  @Override
  public IType getIntrinsicType() {
    // Reports the runtime Gosu type of this instance.
    return GosuRuntimeMethods.getType(this);
  }
}
