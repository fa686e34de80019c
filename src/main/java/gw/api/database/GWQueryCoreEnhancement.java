/*
 * Creates a Query for a given entity type through the Gosu type system's reflection instead of a
 * direct constructor call. make finds Query's constructor that takes one IEntityType and invokes
 * it with entityType. It coerces the result to Query if needed and sets a root name on it before
 * returning.
 */
package gw.api.database;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.parser.JavaType_Proxy;
import gw.internal.gosu.parser.MetaType;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

import manifold.internal.runtime.Bootstrap;

public class GWQueryCoreEnhancement<QT extends Bean> {
  private static Query ENHANCED$TYPE;
  LazyTypeResolver typeparam$QT;

  public static Query make(LazyTypeResolver typeParamT, IType entityType) {
    Query query;
    JavaType_Proxy parameterizedType = (JavaType_Proxy)TypeSystem.getByFullName("gw.api.database.Query", "_default_").getParameterizedType(new IType[]{ TypeSystem.getByFullName("gw.pl.persistence.core.Bean", "_default_") });
    ITypeInfo info = parameterizedType == null ? (ITypeInfo)null : parameterizedType.getTypeInfo();
    // Builds the one-element constructor signature holding the IEntityType type, used below to
    // select the matching constructor.
    Object objArray = MetaType.get(TypeSystem.getByFullName("gw.entity.IEntityType", "_default_")).makeArrayInstance(1);
    MetaType.get(TypeSystem.getByFullName("gw.entity.IEntityType", "_default_")).setArrayComponent(objArray, 0, TypeSystem.getByFullName("gw.entity.IEntityType", "_default_"));
    IConstructorInfo constructor = info.getConstructor((IType[])objArray);
    IConstructorHandler handler = constructor == null ? (IConstructorHandler)null : constructor.getConstructor();
    // The argument array's component type comes from typeParamT, and its only element is the
    // requested entity type.
    Object objArray1 = MetaType.get(typeParamT.get()).makeArrayInstance(1);
    MetaType.get(typeParamT.get()).setArrayComponent(objArray1, 0, entityType);
    Object instance = handler.newInstance((IType[])objArray1);
    // Anything that is neither already a Query nor null is coerced at runtime to Query
    // parameterized by typeParamT.
    if (!(instance instanceof Query) && instance != null) {
      Object coerced = (Query)TypeAsTransformer.coerceValue(instance, TypeSystem.getByFullName("gw.api.database.Query", "_default_").getParameterizedType(new IType[]{ typeParamT.get() }), RuntimeCoercer.instance());
      query = (Query)coerced;
    } else {
      query = (Query)instance;
    }
    Query result = query;
    // Every query made here gets the same root name, "gRoot".
    result.setRootName_Beware("gRoot");
    return result;
  }
  static {
    Bootstrap.init();
  }
}
