/*
 * Joins internal entity info with search denormalized data, adding no methods.
 */
package com.elnovio.commons.entity.type2;

public interface ISearchDenormPropertyInfoInternal extends IEntityPropInfoInternal, ISearchDenormPropertyInfoDataInternal
{
}
