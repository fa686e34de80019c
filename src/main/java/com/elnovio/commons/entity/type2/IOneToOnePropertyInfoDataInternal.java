/*
 * Adds to link data the array property tied to a one-to-one link.
 */
package com.elnovio.commons.entity.type2;

public interface IOneToOnePropertyInfoDataInternal extends ILinkPropertyInfoDataInternal
{

  IArrayPropInfoInternal getArrayProperty();
  
}
