/*
 * Static helpers build restrictions, subselects and column references on an ISimpleQueryBuilder
 * from a property given as a String name or a PropertyReference, instead of already-resolved
 * property info. Each PropertyReference overload reads the feature name from the reference, and in
 * some subselects the join entity type too. It then forwards to the matching String overload. The
 * String overloads reject a null name with IllegalArgumentException, resolve the name against the
 * builder's entity type through PropertyResolver, and call the builder's own method of the same
 * name. Filter methods resolve with getQueryableProperty, while subselect and getColumnRef use
 * getProperty.
 */
package gw.api.database;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.features.PropertyReference;
import gw.pl.persistence.core.Bean;

import java.util.Arrays;

import manifold.internal.runtime.Bootstrap;

import typekey.UnitOfDistance;

public class GWISimpleQueryBuilderCoreEnhancement<QT extends Bean> {
  private static ISimpleQueryBuilder ENHANCED$TYPE;
  LazyTypeResolver typeparam$QT;

  /**
   * Turns the reference into a property name. A null reference, or one without feature info, gives
   * a null name, which the String overload then rejects with IllegalArgumentException. A null
   * builder is caught first, here, as a NullPointerException.
   */
  public static Restriction compare(ISimpleQueryBuilder queryBuilder, PropertyReference propRef, Relop relop, Object value) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = propRef;
    // Null-safe chain: each step yields null rather than dereferencing a missing reference or
    // feature info.
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    Relop op = relop;
    Object val = value;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return compare(builder, name, op, val);
    }
  }

  /**
   * Checks the name before anything else. Unlike the PropertyReference overloads, it does not test
   * queryBuilder for null itself; the ternary only keeps the entity type lookup from dereferencing
   * it.
   */
  public static Restriction compare(ISimpleQueryBuilder queryBuilder, String propName, Relop relop, Object value) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      // The name is resolved against the builder's own entity type, so it must be a queryable
      // property of that entity. relop and value pass through unchecked.
      return queryBuilder.compare(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), relop, value);
    }
  }

  /**
   * The value is typed String, but the call below binds to the Object-valued String-name overload,
   * because no overload takes both a String name and a String value.
   */
  public static Restriction compareIgnoreCase(ISimpleQueryBuilder queryBuilder, PropertyReference propRef, Relop relop, String value) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = propRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    Relop op = relop;
    String val = value;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return compareIgnoreCase(builder, name, op, val);
    }
  }

  /**
   * Same resolution path as compare, but delegates to the builder's case-insensitive comparison.
   * Neither relop nor value is checked for null here.
   */
  public static Restriction compareIgnoreCase(ISimpleQueryBuilder queryBuilder, String propName, Relop relop, Object value) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.compareIgnoreCase(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), relop, value);
    }
  }

  /**
   * Range form of compare. The reference is reduced to its name and passed with the Range to the
   * String overload below.
   */
  public static Restriction compare(ISimpleQueryBuilder queryBuilder, PropertyReference propRef, Range value) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = propRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    Range range = value;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return compare(builder, name, range);
    }
  }

  /**
   * Validation order matters for callers that catch the exception: a null name is reported before
   * a null range, so a call with both null gets the property-name message.
   */
  public static Restriction compare(ISimpleQueryBuilder queryBuilder, String propName, Range value) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else if (value == null) {
      throw new IllegalArgumentException("value cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.compare(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), value);
    }
  }

  /**
   * Start and end values are passed on exactly as given. This overload only extracts the name and
   * checks the builder.
   */
  public static Restriction between(ISimpleQueryBuilder queryBuilder, PropertyReference propRef, Object startValue, Object endValue) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = propRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    Object start = startValue;
    Object end = endValue;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return between(builder, name, start, end);
    }
  }

  /**
   * Only the property name is validated. Null start or end values reach builder.between unchanged,
   * and the builder decides what they mean.
   */
  public static Restriction between(ISimpleQueryBuilder queryBuilder, String propName, Object startValue, Object endValue) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.between(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), startValue, endValue);
    }
  }

  /**
   * Reduces the reference to a name and forwards the array unchanged to the String overload, which
   * does the null checks.
   */
  public static Restriction compareIn(ISimpleQueryBuilder queryBuilder, PropertyReference propRef, Object[] values) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = propRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    Object[] objArray = values;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return compareIn(builder, name, objArray);
    }
  }

  /**
   * Rejects a null name, then a null array. An empty array is not rejected here and becomes an
   * empty list for the builder to handle.
   */
  public static Restriction compareIn(ISimpleQueryBuilder queryBuilder, String propertName, Object[] values) {
    if (propertName == null) {
      throw new IllegalArgumentException("propertName cannot be null");
    } else if (values == null) {
      throw new IllegalArgumentException("values cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      // Arrays.asList wraps the array as a fixed-size list view without copying, so {1, 2} becomes
      // [1, 2] backed by the same array. Later writes to the array's elements show through the
      // list.
      return queryBuilder.compareIn(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propertName), Arrays.asList(values));
    }
  }

  /**
   * Mirror of compareIn for the negated membership test, with the same name extraction and builder
   * check.
   */
  public static Restriction compareNotIn(ISimpleQueryBuilder queryBuilder, PropertyReference propRef, Object[] values) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = propRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    Object[] objArray = values;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return compareNotIn(builder, name, objArray);
    }
  }

  /**
   * Same checks as compareIn: a null name first, then a null array. The array is again wrapped
   * with Arrays.asList before being handed to the builder.
   */
  public static Restriction compareNotIn(ISimpleQueryBuilder queryBuilder, String propName, Object[] values) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else if (values == null) {
      throw new IllegalArgumentException("values cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.compareNotIn(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), Arrays.asList(values));
    }
  }

  /**
   * Takes a database function as the prefix instead of a literal string. The function itself is
   * not null-checked here.
   */
  public static Restriction startsWith(ISimpleQueryBuilder queryBuilder, String propName, DBFunction value, boolean ignoreCase) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.startsWith(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), value, ignoreCase);
    }
  }

  /**
   * Literal-prefix form. ignoreCase is passed straight through, so case handling is entirely up to
   * the builder.
   */
  public static Restriction startsWith(ISimpleQueryBuilder queryBuilder, String propName, String value, boolean ignoreCase) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.startsWith(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), value, ignoreCase);
    }
  }

  /**
   * The value is a String, so this forwards to the literal-prefix String overload, not the
   * DBFunction one.
   */
  public static Restriction startsWith(ISimpleQueryBuilder queryBuilder, PropertyReference propRef, String value, boolean ignoreCase) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = propRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    String str = value;
    boolean ignore = ignoreCase;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return startsWith(builder, name, str, ignore);
    }
  }

  /**
   * Substring match against a database function value. Only the property name is validated.
   */
  public static Restriction contains(ISimpleQueryBuilder queryBuilder, String propName, DBFunction value, boolean ignoreCase) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.contains(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), value, ignoreCase);
    }
  }

  /**
   * Literal-substring form, structured the same as startsWith.
   */
  public static Restriction contains(ISimpleQueryBuilder queryBuilder, String propName, String value, boolean ignoreCase) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.contains(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), value, ignoreCase);
    }
  }

  /**
   * Reference form of contains. It binds statically to the String-value overload because the value
   * is declared String.
   */
  public static Restriction contains(ISimpleQueryBuilder queryBuilder, PropertyReference propRef, String value, boolean ignoreCase) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = propRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    String str = value;
    boolean ignore = ignoreCase;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return contains(builder, name, str, ignore);
    }
  }

  /**
   * Both sides come from property references. thisPropRef gives a name on the builder's entity.
   * joinPropRef gives both the name of the join property and, from its root type, the entity type
   * that name is resolved against.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, PropertyReference thisPropRef, InOperation inOperation, PropertyReference joinPropRef) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = thisPropRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    InOperation op = inOperation;
    PropertyReference reference1 = joinPropRef;
    IType type = reference1 == null ? (IType)null : reference1.getRootType();
    IType type1 = type;
    IEntityType entType;
    // A root type that is already an IEntityType, or is null, is cast directly. Any other type is
    // coerced at runtime into IEntityType, which is looked up by full name in the "_default_"
    // module.
    if (type1 instanceof IEntityType || type1 == null) {
      entType = (IEntityType)type1;
    } else {
      IType type2 = type1;
      IType targetType = TypeSystem.getByFullName("gw.entity.IEntityType", "_default_");
      entType = (IEntityType)TypeAsTransformer.coerceValue(type2, targetType, RuntimeCoercer.instance());
    }
    PropertyReference reference2 = joinPropRef;
    IFeatureInfo info1 = reference2 == null ? (IFeatureInfo)null : reference2.getFeatureInfo();
    String propertyName = info1 == null ? (String)null : info1.getName();
    if (builder == null) {
      throw new NullPointerException();
    } else {
      // Forwards to the overload taking an explicit entity type and join property name, which
      // checks both names.
      return subselect(builder, name, op, entType, propertyName);
    }
  }

  /**
   * Join side is a database function, so only this side's reference is reduced to a name before
   * forwarding.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, PropertyReference thisPropRef, InOperation inOperation, DBFunction joinPropertyFunction) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = thisPropRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    InOperation op = inOperation;
    DBFunction dBFunction = joinPropertyFunction;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return subselect(builder, name, op, dBFunction);
    }
  }

  /**
   * This side is a database function. The join side is derived from the reference exactly as in
   * the two-reference form, including the runtime coercion of its root type.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, DBFunction thisPropertyFunction, InOperation inOperation, PropertyReference joinPropRef) {
    ISimpleQueryBuilder builder = queryBuilder;
    DBFunction dBFunction = thisPropertyFunction;
    InOperation op = inOperation;
    PropertyReference reference = joinPropRef;
    IType type = reference == null ? (IType)null : reference.getRootType();
    IType type1 = type;
    IEntityType entType;
    if (type1 instanceof IEntityType || type1 == null) {
      entType = (IEntityType)type1;
    } else {
      IType type2 = type1;
      IType targetType = TypeSystem.getByFullName("gw.entity.IEntityType", "_default_");
      entType = (IEntityType)TypeAsTransformer.coerceValue(type2, targetType, RuntimeCoercer.instance());
    }
    PropertyReference reference1 = joinPropRef;
    IFeatureInfo info = reference1 == null ? (IFeatureInfo)null : reference1.getFeatureInfo();
    String propertyName = info == null ? (String)null : info.getName();
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return subselect(builder, dBFunction, op, entType, propertyName);
    }
  }

  /**
   * Both property names are required. The builder's property is resolved with getProperty rather
   * than getQueryableProperty. entityType is not null-checked here and is handed straight to
   * PropertyResolver for the join property.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, String thisProperty, InOperation inOperation, IEntityType entityType, String joinProperty) {
    if (thisProperty == null) {
      throw new IllegalArgumentException("propertyInThisEntity cannot be null");
    } else if (joinProperty == null) {
      throw new IllegalArgumentException("propertyInJoinEntity cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.subselect(PropertyResolver.getProperty((builder == null ? (IEntityType)null : builder.getEntityType()), thisProperty), inOperation, PropertyResolver.getProperty(entityType, joinProperty));
    }
  }

  /**
   * Requires a name for this side and a non-null join function. Only this side needs resolving
   * against the builder's entity.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, String thisProperty, InOperation inOperation, DBFunction joinPropertyFunction) {
    if (thisProperty == null) {
      throw new IllegalArgumentException("propertyInThisEntity cannot be null");
    } else if (joinPropertyFunction == null) {
      throw new IllegalArgumentException("joinFunction cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.subselect(PropertyResolver.getProperty((builder == null ? (IEntityType)null : builder.getEntityType()), thisProperty), inOperation, joinPropertyFunction);
    }
  }

  /**
   * No property on the builder's entity is resolved, since this side is a function. queryBuilder
   * is therefore used only for the final call.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, DBFunction thisPropertyFunction, InOperation inOperation, IEntityType entityType, String joinProperty) {
    if (thisPropertyFunction == null) {
      throw new IllegalArgumentException("thisTableFunction cannot be null");
    } else if (joinProperty == null) {
      throw new IllegalArgumentException("propertyInJoinEntity be null");
    } else {
      return queryBuilder.subselect(thisPropertyFunction, inOperation, PropertyResolver.getProperty(entityType, joinProperty));
    }
  }

  /**
   * Subquery form with references on both sides. Each reference is reduced to a name, and the
   * IQuery is forwarded unchanged.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, PropertyReference thisPropRef, InOperation inOperation, IQuery subQuery, PropertyReference subQueryPropRef) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = thisPropRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    InOperation op = inOperation;
    IQuery query = subQuery;
    PropertyReference reference1 = subQueryPropRef;
    IFeatureInfo info1 = reference1 == null ? (IFeatureInfo)null : reference1.getFeatureInfo();
    String propertyName = info1 == null ? (String)null : info1.getName();
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return subselect(builder, name, op, query, propertyName);
    }
  }

  /**
   * The subquery's property is resolved against the subquery's own entity type, not the builder's.
   * A null subQuery yields a null entity type for that lookup.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, String thisProperty, InOperation inOperation, IQuery subQuery, String subQueryProperty) {
    if (thisProperty == null) {
      throw new IllegalArgumentException("propertyInThisEntity cannot be null");
    } else if (subQueryProperty == null) {
      throw new IllegalArgumentException("propertyInQuery cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      IEntityPropertyInfo property = PropertyResolver.getProperty((builder == null ? (IEntityType)null : builder.getEntityType()), thisProperty);
      IQuery query = subQuery;
      return queryBuilder.subselect(property, inOperation, subQuery, PropertyResolver.getProperty((query == null ? (IEntityType)null : query.getEntityType()), subQueryProperty));
    }
  }

  /**
   * The subquery side is a function, so only this side's property needs resolving. A null subQuery
   * is not rejected here.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, String thisProperty, InOperation inOperation, IQuery subQuery, DBFunction subQueryPropertyFunction) {
    if (thisProperty == null) {
      throw new IllegalArgumentException("propertyInThisEntity cannot be null");
    } else if (subQueryPropertyFunction == null) {
      throw new IllegalArgumentException("propertyInQuery cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.subselect(PropertyResolver.getProperty((builder == null ? (IEntityType)null : builder.getEntityType()), thisProperty), inOperation, subQuery, subQueryPropertyFunction);
    }
  }

  /**
   * Reduces thisPropRef to a name and forwards to the String and DBFunction subquery overload
   * above.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, PropertyReference thisPropRef, InOperation inOperation, IQuery subQuery, DBFunction subQueryPropertyFunction) {
    ISimpleQueryBuilder builder = queryBuilder;
    PropertyReference reference = thisPropRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String name = info == null ? (String)null : info.getName();
    InOperation op = inOperation;
    IQuery query = subQuery;
    DBFunction dBFunction = subQueryPropertyFunction;
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return subselect(builder, name, op, query, dBFunction);
    }
  }

  /**
   * The function side needs no lookup. The subquery property is resolved against the subquery's
   * entity type, which is null when subQuery is null.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, DBFunction thisPropertyFunction, InOperation inOperation, IQuery subQuery, String subQueryProperty) {
    if (thisPropertyFunction == null) {
      throw new IllegalArgumentException("propertyInThisEntity cannot be null");
    } else if (subQueryProperty == null) {
      throw new IllegalArgumentException("propertyInQuery cannot be null");
    } else {
      IQuery query = subQuery;
      return queryBuilder.subselect(thisPropertyFunction, inOperation, subQuery, PropertyResolver.getProperty((query == null ? (IEntityType)null : query.getEntityType()), subQueryProperty));
    }
  }

  /**
   * Reduces subQueryPropRef to a name and forwards to the DBFunction and String overload above.
   */
  public static Table subselect(ISimpleQueryBuilder queryBuilder, DBFunction thisPropertyFunction, InOperation inOperation, IQuery subQuery, PropertyReference subQueryPropRef) {
    ISimpleQueryBuilder builder = queryBuilder;
    DBFunction dBFunction = thisPropertyFunction;
    InOperation op = inOperation;
    IQuery query = subQuery;
    PropertyReference reference = subQueryPropRef;
    IFeatureInfo info = reference == null ? (IFeatureInfo)null : reference.getFeatureInfo();
    String propertyName = info == null ? (String)null : info.getName();
    if (builder == null) {
      throw new NullPointerException();
    } else {
      return subselect(builder, dBFunction, op, query, propertyName);
    }
  }

  /**
   * Resolves with getProperty, not getQueryableProperty, and does no null check of its own on the
   * name.
   */
  public static ColumnRef getColumnRef(ISimpleQueryBuilder queryBuilder, String property) {
    ISimpleQueryBuilder builder = queryBuilder;
    return queryBuilder.getColumnRef(PropertyResolver.getProperty((builder == null ? (IEntityType)null : builder.getEntityType()), property));
  }

  /**
   * Only the spatial property name is resolved. The point, distance and unit pass through to the
   * builder unchecked.
   */
  public static Restriction withinDistance(ISimpleQueryBuilder queryBuilder, String propName, SpatialPoint point, Double distance, UnitOfDistance unitOfDistance) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.withinDistance(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), point, distance, unitOfDistance);
    }
  }

  /**
   * Only geometryPropName is resolved against the entity. beanPathToSpatialColumn is passed to the
   * builder as a raw string.
   */
  public static Restriction withinDistance(ISimpleQueryBuilder queryBuilder, String geometryPropName, String beanPathToSpatialColumn, SpatialPoint point, Double distance, UnitOfDistance unitOfDistance) {
    if (geometryPropName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.withinDistance(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), geometryPropName), beanPathToSpatialColumn, point, distance, unitOfDistance);
    }
  }

  /**
   * selectEntitiesInsidePolygon and polygon pass through as given. The builder interprets the
   * inside or outside choice.
   */
  public static Restriction withinPolygon(ISimpleQueryBuilder queryBuilder, String propName, boolean selectEntitiesInsidePolygon, SpatialPolygon polygon) {
    if (propName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.withinPolygon(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), propName), selectEntitiesInsidePolygon, polygon);
    }
  }

  /**
   * Path-based variant: the geometry property is resolved, and the bean path string goes to the
   * builder untouched.
   */
  public static Restriction withinPolygon(ISimpleQueryBuilder queryBuilder, String geometryPropName, String beanPathToSpatialColumn, boolean selectEntitiesInsidePolygon, SpatialPolygon polygon) {
    if (geometryPropName == null) {
      throw new IllegalArgumentException("propertyName cannot be null");
    } else {
      ISimpleQueryBuilder builder = queryBuilder;
      return queryBuilder.withinPolygon(PropertyResolver.getQueryableProperty((builder == null ? (IEntityType)null : builder.getEntityType()), geometryPropName), beanPathToSpatialColumn, selectEntitiesInsidePolygon, polygon);
    }
  }
  static {
    // Runs once when the class is initialized, before any static method above can execute.
    Bootstrap.init();
  }
}
