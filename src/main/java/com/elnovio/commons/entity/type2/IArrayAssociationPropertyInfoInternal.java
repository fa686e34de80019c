/*
 * Joins queryable property info with array association data, declaring no methods of its own.
 */
package com.elnovio.commons.entity.type2;

public interface IArrayAssociationPropertyInfoInternal extends IQueryablePropertyInfoInternal,
  IArrayAssociationPropertyInfoDataInternal
{
}
