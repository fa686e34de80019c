/*
 * Joins internal column info with linguistic denormalized column data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

public interface ILinguisticDenormColumnPropertyInfoInternal extends IColumnPropInfoInternal, ILinguisticDenormColumnPropertyInfoDataInternal
{
}
