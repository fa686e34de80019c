/*
 * Adds to the view and typekey data contracts a way to build a query column bean path rooted at a
 * given entity type.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.entity.IEntityType;

public interface IViewEntityTypekeyPropertyInfoDataInternal
  extends IViewEntityPropertyInfoDataInternal, ITypekeyPropertyInfoDataInternal {
  QueryColumnBeanPath createQueryColumnBeanPath(IEntityType rootEntity);
}
