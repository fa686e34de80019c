/*
 * Describes a link property on a view entity. Its path is the node's primary path, it always loads
 * lazily, and it reports itself as a view-entity link but never as the view entity's name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ViewEntityLinkNode;

class ViewEntityLinkPropertyInfoData extends LinkPropertyInfoDataBase implements IViewEntityPropertyInfoDataInternal {
  public ViewEntityLinkPropertyInfoData(IEntityTypeInternal ownerType, ViewEntityLinkNode link) {
    super(ownerType, link);
  }

  @Override
  public ViewEntityLinkNode getFieldNode() {
    return (ViewEntityLinkNode) super.getFieldNode();
  }

  @Override
  public String getPath() {
    return getFieldNode().getPrimaryPath();
  }

  @Override
  public boolean isViewEntityName() {
    return false;
  }

  @Override
  public boolean isLazyLoad() {
    return true;
  }

  @Override
  public boolean isViewEntityLink() {
    return true;
  }
}
