/*
 * Adds to the queryable and associative-array contracts a bean path to the identity column and a
 * lookup for a denormalized column.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.entity.IQueryablePropertyInfo;

public interface IArrayAssociationPropertyInfoDataInternal extends IQueryablePropertyInfoDataInternal, IAssociativeArrayPropertyInfo
{
  QueryColumnBeanPath getIdentityBeanPath();

  IQueryablePropertyInfo maybeGetDenormalizedColumn();
}
