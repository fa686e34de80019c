/*
 * Declares read-only queries about an array property: effective dating, ownership, cascade delete,
 * validation and event flags, and the required container match. It also gives the array's schema
 * node, its associated link, its add method and its element entity type, and leaves each answer to
 * implementers.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;

import gw.entity.IEntityType;
import gw.entity.IOneToOnePropertyInfo;
import gw.lang.reflect.IMethodInfo;

public interface IArrayPropertyInfoDataInternal extends IArrayPropertyInfoData, IEntityPropertyInfoDataInternal
{
  boolean isEffDated();

  boolean hasEffDatedContainer();

  boolean isOwned();

  boolean isEdgeFKArray();

  boolean isOneToOneArray();

  boolean triggersValidation();

  boolean isCascadeDelete();

  ContainerMatchType getRequiredMatch();

  boolean isIgnoreForEvents();

  /**
   * Returns this array viewed as a one-to-one link property.
   */
  IOneToOnePropertyInfo asOneToOneLink();

  IArrayNode getFieldNode();

  ILinkPropInfoInternal getAssociatedProperty();

  IMethodInfo getArrayAddMethod();

  IEntityType getComponentEntityType();
}
