/*
 * Names the source object property and the source property that a search denormalized property
 * refers to.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;

public interface ISearchDenormPropertyInfoDataInternal extends IEntityPropertyInfoDataInternal
{
  IEntityPropertyInfo getSourceObjectProperty();

  IEntityPropertyInfo getSourceProperty();
}
