/*
 * Joins search denormalized property info with typekey info, adding no methods.
 */
package com.elnovio.commons.entity.type2;

public interface ISearchDenormTypekeyPropertyInfoInternal extends ISearchDenormPropertyInfoInternal, ITypekeyPropInfoInternal
{
}
