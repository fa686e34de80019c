/*
 * Event settings of an entity type: the arrays and foreign keys that point at it, whether it fires
 * events, and its add, change and removal sync event names.
 */
package gw.entity;

import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;

import java.util.Collection;

public interface IEventType {
  Collection<? extends IArrayNode> getArraysReferingToMe();

  Collection<ForeignKeyNode> getLinksToMe(boolean includeGroupMembers);

  IEntityType getType();

  boolean shouldFireEvents();

  String getNameOfSyncEventForAdd();

  String getNameOfSyncEventForChange();

  String getNameOfSyncEventForRemoval();
}
