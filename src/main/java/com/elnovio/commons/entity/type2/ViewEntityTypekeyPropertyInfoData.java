/*
 * Describes a typekey property of a view entity that is read through the node's primary path.
 * createQueryColumnBeanPath roots that path at a concrete entity type. The computed-typekey
 * subclass overrides it to build an expression column instead.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.IViewEntityTypekeyNode;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;

class ViewEntityTypekeyPropertyInfoData extends TypekeyPropertyInfoData implements IViewEntityTypekeyPropertyInfoDataInternal {

  ViewEntityTypekeyPropertyInfoData(IEntityTypeInternal ownerType, IViewEntityTypekeyNode typekeyNode ) {
    super(ownerType,typekeyNode);
  }

  public QueryColumnBeanPath createQueryColumnBeanPath(IEntityType queryReturnType) {
    // When the query returns a view entity, the path is rooted at that view's primary type, which
    // is the same type the computed subclass resolves its paths against. Any other return type is
    // used as is.
    IEntityType type = InternalMethods.asIEntityTypeInternal(queryReturnType).isViewEntity() ? InternalMethods.asIEntityTypeInternal(queryReturnType).getViewPrimaryType() : queryReturnType;
    return new QueryColumnBeanPath(type, getFieldNode().getPrimaryPath());
  }

  public boolean isViewEntityName() {
    return false;
  }

  public String getPath() {
    return getFieldNode().getPrimaryPath();
  }

  @Override
  public IViewEntityTypekeyNode getFieldNode() {
    return (IViewEntityTypekeyNode) super.getFieldNode();
  }

  @Override
  public boolean isViewEntityTypekey() {
    return true;
  }
}
