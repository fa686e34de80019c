/*
 * Adds the source entity property to the data of a linguistic denormalized column.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;

public interface ILinguisticDenormColumnPropertyInfoDataInternal extends IColumnPropertyInfoDataInternal
{
  IEntityPropertyInfo getSourceProperty();
}
