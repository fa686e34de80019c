/*
 * Exposes the join table type behind an edge link, the link properties toward the foreign entity
 * and toward the owner, and the related array property.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

public interface IEdgeLinkPropertyInfoDataInternal extends ILinkPropertyInfoDataInternal
{
  IEntityType getJoinTableType();

  ILinkPropertyInfo getForeignEntityLinkProperty();

  ILinkPropertyInfo getOwnerLinkProperty();

  IArrayPropertyInfo getArrayProperty();

}
