/*
 * Reports whether a view entity property is a name or a column, and gives its path.
 */
package com.elnovio.commons.entity.type2;

public interface IViewEntityPropertyInfoDataInternal extends IEntityPropertyInfoDataInternal
{
  boolean isViewEntityName();

  String getPath();

  boolean isViewEntityColumn();
}
