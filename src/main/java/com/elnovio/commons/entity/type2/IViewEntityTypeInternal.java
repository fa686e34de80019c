/*
 * Joins internal entity type with view entity type data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

public interface IViewEntityTypeInternal extends IEntityTypeInternal, IViewEntityTypeDataInternal
{
   

}
