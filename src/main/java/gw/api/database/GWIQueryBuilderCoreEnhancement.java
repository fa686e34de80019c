/*
 * Static forms of join, outer-join and inline-view calls on an IQueryBuilder, each taking the
 * builder as its first argument. Each method checks its required arguments first and throws
 * IllegalArgumentException for a null one, resolves property names through PropertyResolver
 * against the builder's entity type or a given type, and then delegates to the builder's own join,
 * outerJoin or inlineView. The static block runs Bootstrap.init once when the class loads, before
 * any of these methods can run.
 */
package gw.api.database;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.features.PropertyReference;
import gw.pl.persistence.core.Bean;

import manifold.internal.runtime.Bootstrap;

public class GWIQueryBuilderCoreEnhancement<QT extends Bean> {

  private static IQueryBuilder ENHANCED$TYPE;
  LazyTypeResolver typeparam$QT;

  static {
    Bootstrap.init();
  }

  /**
   * Looks the name up on the builder's own entity. A resolved property that is already an
   * ILinkPropertyInfo, or is null, is passed as is; any other property is converted to
   * ILinkPropertyInfo by runtime coercion before the join.
   */
  public static Table join( IQueryBuilder queryBuilder, String propertyOnThisEntity ) {
    if (propertyOnThisEntity == null) {
      throw new IllegalArgumentException("propertyOnThisEntity cannot be null");
    } else {
      IEntityPropertyInfo property = PropertyResolver.getProperty(((queryBuilder == null) ? (IEntityType) null : queryBuilder.getEntityType()), propertyOnThisEntity);
      return queryBuilder.join((property instanceof ILinkPropertyInfo) || (property == null)
          ? (ILinkPropertyInfo) property : (ILinkPropertyInfo) TypeAsTransformer.coerceValue(property, TypeSystem.getByFullName("gw.entity.ILinkPropertyInfo", "_default_"), RuntimeCoercer.instance()));
    }
  }

  /**
   * Takes the property from a property reference instead of a name, so no lookup happens; a null
   * reference gives a null property that goes straight to join.
   */
  public static Table join( IQueryBuilder queryBuilder, PropertyReference propRef ) {
    IPropertyInfo info = (propRef == null) ? (IPropertyInfo) null : propRef.getPropertyInfo();
    return queryBuilder.join((info instanceof ILinkPropertyInfo) || (info == null)
        ? (ILinkPropertyInfo) info : (ILinkPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.ILinkPropertyInfo", "_default_"), RuntimeCoercer.instance()));
  }

  /**
   * Here the name is looked up on the given type rather than on the builder's entity, then passed
   * through the same link coercion.
   */
  public static Table join( IQueryBuilder queryBuilder, IType type, String propertyOnOtherEntity ) {
    if (type == null) {
      throw new IllegalArgumentException("type cannot be null");
    } else if (propertyOnOtherEntity == null) {
      throw new IllegalArgumentException("propertyOnOtherEntity be null");
    } else {
      IEntityPropertyInfo property = PropertyResolver.getProperty(type, propertyOnOtherEntity);
      return queryBuilder.join((property instanceof ILinkPropertyInfo) || (property == null)
          ? (ILinkPropertyInfo) property : (ILinkPropertyInfo) TypeAsTransformer.coerceValue(property, TypeSystem.getByFullName("gw.entity.ILinkPropertyInfo", "_default_"), RuntimeCoercer.instance()));
    }
  }

  /**
   * Resolves one property on each side and hands both to join without the link coercion used by
   * the single-property forms; the null checks cover the two names and the other type.
   */
  public static Table join( IQueryBuilder queryBuilder, String propertyOnThisEntity, IType otherEntity, String propertyOnOtherEntity ) {
    if (propertyOnThisEntity == null) {
      throw new IllegalArgumentException("propertyOnThisEntity cannot be null");
    } else if (otherEntity == null) {
      throw new IllegalArgumentException("otherEntity cannot be null");
    } else if (propertyOnOtherEntity == null) {
      throw new IllegalArgumentException("propertyOnOtherEntity be null");
    } else {
      return queryBuilder.join(
          PropertyResolver.getProperty(((queryBuilder == null) ? (IEntityType) null : queryBuilder.getEntityType()), propertyOnThisEntity),
          PropertyResolver.getProperty(otherEntity, propertyOnOtherEntity));
    }
  }

  /**
   * Same lookup and coercion as the single-name join, delegating to outerJoin.
   */
  public static Table outerJoin( IQueryBuilder queryBuilder, String propertyOnThisEntity ) {
    if (propertyOnThisEntity == null) {
      throw new IllegalArgumentException("propertyOnThisEntity cannot be null");
    } else {
      IEntityPropertyInfo property = PropertyResolver.getProperty(((queryBuilder == null) ? (IEntityType) null : queryBuilder.getEntityType()), propertyOnThisEntity);
      return queryBuilder.outerJoin((property instanceof ILinkPropertyInfo) || (property == null)
          ? (ILinkPropertyInfo) property : (ILinkPropertyInfo) TypeAsTransformer.coerceValue(property, TypeSystem.getByFullName("gw.entity.ILinkPropertyInfo", "_default_"), RuntimeCoercer.instance()));
    }
  }

  /**
   * Same as the typed join, but delegating to outerJoin.
   */
  public static Table outerJoin( IQueryBuilder queryBuilder, IType type, String propertyOnOtherEntity ) {
    if (type == null) {
      throw new IllegalArgumentException("type cannot be null");
    } else if (propertyOnOtherEntity == null) {
      throw new IllegalArgumentException("propertyOnOtherEntity cannot be null");
    } else {
      IEntityPropertyInfo property = PropertyResolver.getProperty(type, propertyOnOtherEntity);
      return queryBuilder.outerJoin((property instanceof ILinkPropertyInfo) || (property == null)
          ? (ILinkPropertyInfo) property : (ILinkPropertyInfo) TypeAsTransformer.coerceValue(property, TypeSystem.getByFullName("gw.entity.ILinkPropertyInfo", "_default_"), RuntimeCoercer.instance()));
    }
  }

  /**
   * Same as the reference join, but delegating to outerJoin.
   */
  public static Table outerJoin( IQueryBuilder queryBuilder, PropertyReference propRef ) {
    IPropertyInfo info = (propRef == null) ? (IPropertyInfo) null : propRef.getPropertyInfo();
    return queryBuilder.outerJoin((info instanceof ILinkPropertyInfo) || (info == null)
        ? (ILinkPropertyInfo) info : (ILinkPropertyInfo) TypeAsTransformer.coerceValue(info, TypeSystem.getByFullName("gw.entity.ILinkPropertyInfo", "_default_"), RuntimeCoercer.instance()));
  }

  /**
   * Looks up one property on this builder's entity and the other on the inline view query's entity
   * type, then passes both with the query to inlineView; no link coercion is applied here.
   */
  public static Table inlineView(IQueryBuilder queryBuilder, String joinPropertyOnThisEntity, Query inlineViewQuery, String joinPropertyOnViewEntity) {
    if (joinPropertyOnThisEntity == null) {
      throw new IllegalArgumentException("joinPropertyOnThisEntity cannot be null");
    } else if (inlineViewQuery == null) {
      throw new IllegalArgumentException("inlineViewQuery cannot be null");
    } else if (joinPropertyOnViewEntity == null) {
      throw new IllegalArgumentException("joinPropertyOnViewEntity cannot be null");
    } else {
      IEntityPropertyInfo property = PropertyResolver.getProperty(((queryBuilder == null) ? (IEntityType) null : queryBuilder.getEntityType()), joinPropertyOnThisEntity);
      Query query = inlineViewQuery;
      return queryBuilder.inlineView(
          property,
          inlineViewQuery,
          PropertyResolver.getProperty(((query == null) ? (IEntityType) null : query.getEntityType()), joinPropertyOnViewEntity));
    }
  }
}
