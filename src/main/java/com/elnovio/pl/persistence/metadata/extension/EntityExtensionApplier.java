/*
 * Merges an extension into an entity's metadata. Fields are added first, then field overrides are
 * applied, then declarations and interfaces are appended. For persistent entities, events,
 * indexes, constraints and checks are appended as well. Steps that only some entity kinds support
 * are gated by instanceof checks, so extension data the entity kind cannot hold is silently
 * skipped.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainingEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EventDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EventsDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsInterfaceDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Service class provides extension on internal classes that are not necessarily tied to client facing interfaces.
 */
public final class EntityExtensionApplier
{
  private EntityExtensionApplier()
  {
  }

  public static void apply(
    @NotNull BaseEntityDataImpl extendedEntity,
    @NotNull ExtensionDataImpl entityExtension )
  {
    for( FieldData field : entityExtension.getFields() )
    {
      extendedEntity.addField( field );
    }

    // This runs after the field additions, so the override name lookups see the extended field
    // set.
    EntityOrDelegateExtensionApplier.apply( extendedEntity, entityExtension );

    // Implements-delegate declarations are dropped for entities that cannot contain delegates.
    if( extendedEntity instanceof DelegateContainingEntityDataImpl )
    {
      for( ImplementsEntityDataImpl implementsDelegateDeclaration : entityExtension.getImplementsDelegateDeclarations() )
      {
        ((DelegateContainingEntityDataImpl)extendedEntity).addImplementsDelegateDeclaration( implementsDelegateDeclaration );
      }
    }

    for( ImplementsInterfaceDataImpl implementsInterfaceData : entityExtension.getImplementedInterfaces() )
    {
      extendedEntity.addImplementedInterface( implementsInterfaceData );
    }

    // Events, indexes and checks are applied only to persistent entities; for other entities they
    // are ignored.
    if( extendedEntity instanceof PersistentEntityDataImpl )
    {
      EventsDataImpl extensionEvents = entityExtension.getEvents();
      if( extensionEvents != null )
      {
        EventsDataImpl existingEvents = ((PersistentEntityDataImpl)extendedEntity).getEvents();
        // With no existing events, the extension's events object is installed as is. Otherwise its
        // events are appended one by one to the existing container, and the extension's container
        // itself is not kept.
        if( existingEvents == null )
        {
          ((PersistentEntityDataImpl)extendedEntity).setEvents( extensionEvents );
        }
        else
        {
          for( EventDataImpl eventData : extensionEvents.getEvents() )
          {
            existingEvents.addEvent( eventData );
          }
        }
      }

      // Each collection is appended in its own order; removal indexes are only recorded through
      // addRemoveIndex, and nothing is deleted here.
      entityExtension.getIndexes().forEach( ((PersistentEntityDataImpl)extendedEntity)::addIndex );
      entityExtension.getRemoveIndexes().forEach( ((PersistentEntityDataImpl)extendedEntity)::addRemoveIndex );
      entityExtension.getCheckConstraints().forEach( ((PersistentEntityDataImpl)extendedEntity)::addCheckConstraint );
      entityExtension.getCustomConsistencyChecks().forEach( ((PersistentEntityDataImpl)extendedEntity)::addCustomConsistencyCheck );
      entityExtension.getDBCheckBuilders().forEach( ((PersistentEntityDataImpl)extendedEntity)::addDBCheckBuilder );
      entityExtension.getJoinTableConsistencyChecks().forEach( ((PersistentEntityDataImpl)extendedEntity)::addJoinTableConsistencyCheck );
    }

    // A non-null description replaces the entity's description; null leaves it unchanged.
    if( entityExtension.getFullDescription() != null )
    {
      extendedEntity.setFullDescription( entityExtension.getFullDescription() );
    }
  }
}
