/*
 * Feature filter, shared as a single instance, that lets through only those properties of a type
 * that can be used in query expressions. A feature counts when it resolves to a queryable property
 * that is a column, array or link, or that is a monetary amount.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;
import gw.util.IFeatureFilter;

/**
 * FeatureFilter to pick out those properties of a type that can be used in query expressions
 */
public class QueryExpressionFeatureFilter implements IFeatureFilter
{
  private static final QueryExpressionFeatureFilter INSTANCE = new QueryExpressionFeatureFilter();

  public static QueryExpressionFeatureFilter instance()
  {
    return INSTANCE;
  }

  private QueryExpressionFeatureFilter()
  {
  }

  @Override
  public boolean acceptFeature(IType beanType, IFeatureInfo fi)
  {
    IQueryablePropertyInfo epi;
    // A queryable property info is checked directly. For an entity type, any other feature is
    // looked up by name in the entity's type info. Any other type resolves to null, so the feature
    // is rejected.
    if (fi instanceof IQueryablePropertyInfo)
      epi = (IQueryablePropertyInfo)fi;
    else if (beanType instanceof IEntityType)
      epi = ((IEntityType)(beanType)).getTypeInfo_Entity().getProperty(fi.getName());
    else
      epi = null;
    return epi != null && (InternalMethods.asIQueryablePropertyInfoInternal(epi).isColumnOrArrayOrLink() || epi instanceof IMonetaryAmountPropertyInfo);
  }
}
