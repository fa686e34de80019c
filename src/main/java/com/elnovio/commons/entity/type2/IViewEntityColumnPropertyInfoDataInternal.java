/*
 * Adds a query column bean path to view entity column data, merging the column and view-entity
 * data contracts.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

public interface IViewEntityColumnPropertyInfoDataInternal extends IColumnPropertyInfoDataInternal, IViewEntityPropertyInfoDataInternal
{
  QueryColumnBeanPath getQueryColumnBeanPath();
}
