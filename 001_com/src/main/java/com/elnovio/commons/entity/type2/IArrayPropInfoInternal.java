/*
 * Extends the public array property contract with internal queries: flags for effective dating,
 * edge-foreign-key and one-to-one forms, validation, cascade delete, sync tracking and events,
 * plus the required container match, a one-to-one view and the backing IArrayNode metadata.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IOneToOnePropertyInfo;

public interface IArrayPropInfoInternal extends IEntityPropInfoInternal, IArrayPropertyInfo
{
  boolean isEffDated();

  boolean hasEffDatedContainer();

  boolean isEdgeFKArray();

  boolean isOneToOneArray();

  boolean triggersValidation();

  boolean isCascadeDelete();

  ContainerMatchType getRequiredMatch();

  boolean isTracksSynchState();

  boolean isIgnoreForEvents();

  IOneToOnePropertyInfo asOneToOneLink();

  IArrayNode getFieldNode();

  boolean isAddDeprecatedModificationMethods();

  boolean isExposeExternallyAsArray();
}
