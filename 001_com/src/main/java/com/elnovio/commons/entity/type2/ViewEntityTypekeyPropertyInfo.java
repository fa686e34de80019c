/*
 * Typekey property of a view entity, built from an IViewEntityTypekeyNode. Its path is the node's
 * primary path, and query column bean paths built from it are rooted at the primary entity type
 * when the query returns a view entity.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.IViewEntityTypekeyNode;
import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.entity.IEntityType;

class ViewEntityTypekeyPropertyInfo extends TypekeyPropertyInfo implements IViewEntityTypekeyPropInfoInternal {
  ViewEntityTypekeyPropertyInfo(IViewEntityTypekeyNode typekeyNode, ViewEntityTypeInfo typeInfo) {
    super( typekeyNode, typeInfo );
  }

  public QueryColumnBeanPath createQueryColumnBeanPath(IEntityType queryReturnType) {
    // view entities resolve the path against their primary entity
    IEntityType type = queryReturnType.isViewEntity() ? queryReturnType.getViewPrimaryType() : queryReturnType;
    return new QueryColumnBeanPath(type, getFieldNode().getPrimaryPath());
  }

  public boolean isViewEntityName() {
    return false;
  }

  @Override
  public String getPath() {
    return getFieldNode().getPrimaryPath();
  }

  @Override
  protected IViewEntityTypekeyNode getFieldNode() {
    // Narrows the base's node to the node type the constructor takes.
    return (IViewEntityTypekeyNode) super.getFieldNode();
  }

  public boolean isViewEntityTypekey() {
    return true;
  }
}
