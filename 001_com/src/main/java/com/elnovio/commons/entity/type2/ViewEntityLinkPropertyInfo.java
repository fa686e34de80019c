/*
 * Link property of a view entity, built from a ViewEntityLinkNode and its ViewEntityTypeInfo; it
 * always reports lazy loading and a view-entity link, and never a view-entity name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ViewEntityLinkNode;

class ViewEntityLinkPropertyInfo extends LinkPropertyInfoBase implements ILinkPropInfoInternal,
		IViewEntityLinkPropInfoInternal {
	public ViewEntityLinkPropertyInfo(ViewEntityLinkNode link, ViewEntityTypeInfo typeInfo) {
		super(link, typeInfo);
	}

	@Override
	protected ViewEntityLinkNode getFieldNode() {
		// Narrows the base's node to ViewEntityLinkNode, the node type the constructor takes.
		return (ViewEntityLinkNode) super.getFieldNode();
	}
	
	public String getPath() {
		return getFieldNode().getPrimaryPath();
	}

	/* Never an entity name, it's always a property */
	public boolean isViewEntityName() {
		return false;
	}

	public boolean isLazyLoad() {
		return true;
	}

  public boolean isViewEntityLink() {
    return true;
  }
}
