/*
 * Marks a view entity column that serves as the entity's name. It keeps all the column behaviour
 * and only answers true to isViewEntityName.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ViewEntityNameNode;

class ViewEntityNamePropertyInfoData extends ViewEntityColumnPropertyInfoData implements IViewEntityColumnPropertyInfoDataInternal {
  ViewEntityNamePropertyInfoData( IEntityTypeInternal ownerType, ViewEntityNameNode viewEntityName ) {
    super( ownerType, viewEntityName );
  }

  @Override
  public boolean isViewEntityName() {
    return true;
  }
}
