/*
 * Joins search denormalized property info with column info, adding no methods.
 */
package com.elnovio.commons.entity.type2;

public interface ISearchDenormColumnPropertyInfoInternal extends ISearchDenormPropertyInfoInternal, IColumnPropInfoInternal
{
}
