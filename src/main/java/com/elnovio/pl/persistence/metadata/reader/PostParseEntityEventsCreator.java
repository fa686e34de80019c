/*
 * Adds three standard events to every persistent entity in the metadata service whose events
 * container is non-null, naming each event after the entity. Only entities that the service
 * returns at the time of the call are visited, and entities without an events container are left
 * unchanged.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.impl.EventDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

public class PostParseEntityEventsCreator {
  private final WritableMetadataService _owningService;

  public PostParseEntityEventsCreator(WritableMetadataService writableMetadataService) {
    _owningService = writableMetadataService;
  }

  public void addStandardEventsToPersitentEntitiesThatDeclaresEventsTag() {
    for (EntityData entityData : _owningService.getAllEntities()) {
      // The cast is only reached for persistent entities. A null events container skips the
      // entity, since addStandardEvents dereferences it three times.
      if (entityData.isPersistent() && ((PersistentEntityDataImpl)entityData).getEvents() != null)
        addStandardEvents((PersistentEntityDataImpl)entityData);
    }
  }

  private void addStandardEvents(PersistentEntityDataImpl entityData) {
    // For an entity named Claim this adds ClaimAdded, ClaimChanged and ClaimRemoved, with
    // descriptions such as "Claim was added". Nothing here checks whether events with these names
    // already exist.
    EventDataImpl added = new EventDataImpl();
    added.setDescription(entityData.getName() + " was added");
    added.setName(entityData.getName() + "Added");
    entityData.getEvents().addEvent(added);

    EventDataImpl changed = new EventDataImpl();
    changed.setDescription(entityData.getName() + " was changed");
    changed.setName(entityData.getName() + "Changed");
    entityData.getEvents().addEvent(changed);

    EventDataImpl removed = new EventDataImpl();
    removed.setDescription(entityData.getName() + " was removed");
    removed.setName(entityData.getName() + "Removed");
    entityData.getEvents().addEvent(removed);
  }

}
