/*
 * Treats a type as a query type when it parameterizes IQueryBeanResult with an entity type. That
 * entity type is then the query's primary entity type.
 */
package com.elnovio.commons.entity.type2;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

public final class QueryTypes {

  private QueryTypes() {
  }

  public static boolean isQueryType(IType type) {
    return getQueryBeanResultParameterType(type) != null;
  }

  public static IEntityType getPrimaryEntityType(IType queryType) {
    IEntityType entityType = getQueryBeanResultParameterType(queryType);
    if (entityType == null) {
      // Unlike isQueryType, which just returns false, this throws an IllegalArgumentException
      // naming the type.
      throw new IllegalArgumentException(String.format("Type %s is not a query type", queryType.getName()));
    }
    return entityType;
  }

  private static IEntityType getQueryBeanResultParameterType(IType type) {
    // Looks for the IQueryBeanResult parameterization of the given type. Null means the type is
    // not a query type.
    IType queryBeanResultType = TypeSystem.findParameterizedType(type, JavaTypes.getSystemType(IQueryBeanResult.class));
    if (queryBeanResultType == null) {
      return null;
    }

    IType[] typeParameters = queryBeanResultType.getTypeParameters();
    if (typeParameters == null) {
      return null;
    }

    // Only the first type argument is checked. A non-entity argument yields null, just as a
    // missing parameterization does.
    IType entityType = typeParameters[0];
    return entityType instanceof IEntityType ? (IEntityType) entityType : null;
  }

}
