/*
 * Filters entities by a single type key value, both in database queries and on objects already
 * loaded. The constructor builds a TypeKeyRestriction holding the key and property in one-element
 * arrays, wraps it in a QueryFilterProxy, and hands that proxy to the superclass with the key's
 * display name. Query builders then get an equality restriction on the property. applyFilter
 * repeats the same comparison in memory by reading the property reflectively from each tested
 * object.
 */
package gw.api.filters;

import gw.api.database.IQueryBuilder;
import gw.api.database.Relop;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IBlock;
import gw.lang.function.Procedure1;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bean;

import manifold.internal.runtime.Bootstrap;

public class TypeKeyFilter extends gw.api.filters.StandardQueryFilter implements IGosuClassObject
{
  /**
   * Key that every matching object must carry; it may be null, and then applyFilter matches only
   * objects whose property is null.
   */
  TypeKey _typeKey;
  ITypekeyPropertyInfo _typekeyPropertyInfo;

  static {
    Bootstrap.init();
  }

  /**
   * Query side of the filter: invoke receives the query builder and adds one equality comparison,
   * reading only element zero of each array.
   */
  public static class TypeKeyRestriction extends Procedure1 {
    private final ITypekeyPropertyInfo[] typekeyPropertyInfos;
    private final TypeKey[] typeKeys;

    static {
      Bootstrap.init();
    }

    public TypeKeyRestriction(ITypekeyPropertyInfo[] infos,
                              TypeKey[] keys) {
      typekeyPropertyInfos = infos;
      typeKeys = keys;
    }

    @Override
    public final void invoke(Object pTupleExpr_) {
      IQueryBuilder q = (IQueryBuilder) pTupleExpr_;
      // Restrict the builder to rows whose type key property equals the filter's type key
      q.compare(typekeyPropertyInfos[0], Relop.Equals, typeKeys[0]);
    }
  }

  public TypeKeyFilter(final TypeKey typeKey, final ITypekeyPropertyInfo typekeyPropertyInfo) {
    // The label is the key's display name, or null when no key is given, and the restriction is
    // wired to the same key and property that are stored below.
    super((typeKey == null ? (java.lang.String) null : typeKey.getDisplayName()), new TypeKeyFilter.QueryFilterProxy(new TypeKeyFilter.TypeKeyRestriction(new ITypekeyPropertyInfo[]{typekeyPropertyInfo}, new TypeKey[]{typeKey})));
    this._typeKey = typeKey;
    this._typekeyPropertyInfo = typekeyPropertyInfo;
  }

  @Override()
  @SuppressWarnings(value = "all")
  public boolean applyFilter(final Object testObject) {
    // A null test object gives a null value without any property lookup; otherwise the property is
    // read by the name taken from the stored property info.
    Object value = testObject == null ? (java.lang.Object) null : ReflectUtil.getProperty(testObject, (_typekeyPropertyInfo == null ? (java.lang.String) null : _typekeyPropertyInfo.getName()));
    // Values that are not already TypeKey instances are converted through the runtime coercer
    // before the comparison.
    TypeKey testKey = !(value instanceof TypeKey) && value != null
        ? (TypeKey) TypeAsTransformer.coerceValue(value, TypeSystem.getByFullName("gw.entity.TypeKey", "_default_"), RuntimeCoercer.instance())
        : (TypeKey) value;
    // Null-aware equality: two nulls match, a single null never matches, and otherwise equals
    // decides, so a null _typeKey matches only objects whose property is null.
    return (_typeKey == testKey || (_typeKey != null && testKey != null && _typeKey.equals(testKey)));
  }

  /**
   * Adapts a block to the QueryFilter interface: addRestrictionsToQuery passes the builder as the
   * block's single argument, and toString reports the block.
   */
  public static class QueryFilterProxy implements gw.api.filters.StandardQueryFilter.QueryFilter, IGosuClassObject {
    final IBlock _block;

    static {
      Bootstrap.init();
    }

    public QueryFilterProxy(IBlock block) {
      _block = block;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    final static String QUERY_FILTER_NAME = "gw.api.filters.StandardQueryFilter.QueryFilter";

    public String toString() {
      return _block.toString();
    }

    public void addRestrictionsToQuery(IQueryBuilder builder) {
      _block.invokeWithArgs(new IQueryBuilder[]{builder});
    }

    public IType getIntrinsicType() {return GosuRuntimeMethods.getType(this);}
  }

  public IType getIntrinsicType() {return GosuRuntimeMethods.getType(this);}
}
