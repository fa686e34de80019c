package gw.entity;

import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;

import java.util.Collection;

/**
 * Event metadata for one entity type: the arrays and links that point at it, and the names of its
 * sync events for add, change and removal.
 */
public interface IEventType {
  Collection<ArrayNode> getArraysReferingToMe();

  Collection<ForeignKeyNode> getLinksToMe(boolean includeGroupMembers);

  IEntityType getType();

  boolean shouldFireEvents();

  String getNameOfSyncEventForAdd();

  String getNameOfSyncEventForChange();

  String getNameOfSyncEventForRemoval();
}
