/*
 * Marks typekey property data as queryable property data, adding no methods.
 */
package com.elnovio.commons.entity.type2;

public interface ITypekeyPropertyInfoData extends IQueryablePropertyInfoData
{
}
