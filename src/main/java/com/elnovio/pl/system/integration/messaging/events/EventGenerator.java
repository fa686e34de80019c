package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.graph.LinkFactory;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.util.Assert;

import entity.Assignable;
import entity.EventAware;
import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.entity.IEventType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Class that generates bean changed events.
 */
public abstract class EventGenerator<T> {

    /**
     * A lazy var to avoid creating this if we don't need it.
     */
    private LazyVar<GraphToTopLevelObjects> _graphToTopLevelObjects =
          new LazyVar<GraphToTopLevelObjects>() {
              // This runs on the first get(). Graph lookups are therefore paid only when a bean
              // that fires no events of its own needs its referencing top-level objects.
              // _linkFactory is already set by then.
              protected GraphToTopLevelObjects init() {
                  return new GraphToTopLevelObjects( _linkFactory );
              }
          };
    private LinkFactory _linkFactory;

    /**
     * This is a shared read-only empty set for subclasses, for example when no root entities need
     * locking. Adding to it throws UnsupportedOperationException.
     */
    protected SortedSet EMTPY_SORTED_SET = Collections.unmodifiableSortedSet(new TreeSet());


    /**
     * Constructor.
     *
     * @param linkFactory the link factory used to find referencing top level objects
     */
    protected EventGenerator( LinkFactory linkFactory ) {
      _linkFactory = linkFactory;
    }

    /**
     * The method responsible for generating bean events based on the
     * <code>changedBeans</code> parameter.
     *
     * @param changedBeans The changed beans.
     * @return An array of {@link EventDescriptor} instances.
     */

    public EventDescriptor[] generateBeanChangeEvents( ChangedBeans changedBeans ) {
      List eventList = new ArrayList();

      // get the changed beans
      List insertedBeans = changedBeans.getInsertedBeans();
      // The list is copied because CollectionUtils.filter removes elements in place. The copy
      // keeps the filter off the list returned by changedBeans.
      List updatedBeans = new ArrayList( changedBeans.getUpdatedBeans() );
      // Updated beans whose only changes are in ignored-for-events fields are dropped here. They
      // fire no update event, pull in no referencing top-level objects, and add no assignment
      // events. Inserted and removed beans are not filtered.
      CollectionUtils.filter( updatedBeans, getEventRelevantFieldsChangedPredicate());
      List removedBeans = changedBeans.getRemovedBeans();

      // the changed beans are processed in a "safe order", so that events for
      // referenced beans are generated before events for the beans referring to them.

      // we get them back in "sub lists" so we try to minimize the sorting
      // that we need to do in this method.
      List[] orderedInsertLists =
            getOrderedSubListsOfTopLevelBeans( getTopLevelObjectList( insertedBeans ) );
      // get the list of "top level objects", the objects for which events
      // really get fired for the changes in our various graphs.
      List[] orderedUpdateLists =
            getOrderedSubListsOfTopLevelBeans(
                  getTopLevelObjectListIncludingIndirectlyUpdatedTopLevelObjects( insertedBeans, updatedBeans, removedBeans )
            );
      List[] orderedRemoveLists =
            getOrderedSubListsOfTopLevelBeans( getTopLevelObjectList( removedBeans ) );

      /*
       * we do the same for assignment events.  These must be done in the same
       * order as reqular events
       */
      List[] orderedInsertAssignableLists =
            getOrderedSubListsOfTopLevelBeans( getAssignableList( insertedBeans ) );
      // Update assignment events come from the filtered updatedBeans. Insert assignment events
      // consider every inserted bean.
      List[] orderedUpdateAssignableLists =
            getOrderedSubListsOfTopLevelBeans( getAssignableList( updatedBeans ) );

      /*
       * Assume that all of the ordered lists are the same length.
       */
      for( int i = 0; i < orderedInsertLists.length; i++ ) {

        // First generate the events for the insert list at this level, and
        // then for each subsequent list.
        if( orderedInsertLists[ i ] != null ) {
          // At each level i the order is: inserts, insert assignments, updates, update
          // assignments, removes. All events of level i come before those of level i+1. The loop
          // length comes from orderedInsertLists alone, so the other arrays must be at least that
          // long. A null slot means no beans at that level.
          processInsertedBeans(
                orderedInsertLists[ i ], eventList );
        }

        if (orderedInsertAssignableLists[i] != null) {
          processAssignableEvents(orderedInsertAssignableLists[i], eventList);
        }

        // do the same for the update list
        if( orderedUpdateLists[ i ] != null ) {
          processUpdatedBeans(
                orderedUpdateLists[ i ], eventList );
        }

        if (orderedUpdateAssignableLists[i] != null){
          processAssignableEvents(orderedUpdateAssignableLists[i], eventList);
        }

        // and for the remove list
        if( orderedRemoveLists[ i ] != null ) {
          processRemovedBeans(
                orderedRemoveLists[ i ], eventList );
        }
      }

      // next, acquire a lock on all of the root entities referenced
      // from the generated events.

      // first, get the list of distinct root entities referenced from these
      // events.
      SortedSet referencedRootEntities = getReferencedRootEntities( eventList );

      // then lock them.
      acquireLocks( referencedRootEntities );


      // transform the list into an array
      EventDescriptor[] eventDescriptors = (EventDescriptor[])
            eventList.toArray( new EventDescriptor[ eventList.size() ] );

      // The array keeps the generation order above. acquireLocks has already run on the referenced
      // root entities before callers receive it.
      return eventDescriptors;
    }

    private void processAssignableEvents(List list, List eventList) {
      Assignable assignable = null;
      List generated;

      for (Iterator iterator = list.iterator(); iterator.hasNext();) {
        assignable = (Assignable) iterator.next();
        generated = InternalMethods.asAssignableInternal(assignable).generateAssignmentEvents();
        eventList.addAll(generated);
      }
    }

    /**
     * Return a new list of assignables that are contained in the passes
     * list.
     */
    private List getAssignableList(List listOfBeans) {
       ArrayList assignableList = new ArrayList();
       // A data model without the Assignable delegate has no assignable beans.
       IEntityType assignableType = Assignable.TYPE.get();

       for (Iterator iterator = listOfBeans.iterator(); assignableType != null && iterator.hasNext();) {
        KeyableBean element = (KeyableBean) iterator.next();

        // The check uses the entity's intrinsic type, and it does not look at shouldFireEvents. A
        // bean can therefore yield both assignment events and ordinary events.
        if (assignableType.isAssignableFrom(element.getIntrinsicType())) {
          assignableList.add(element);
        }
      }

      return assignableList;
    }

    /**
     * @return a predicate that evalutates if the event relevant fields
     * have changed or not, used to filter out bean-changed instances sent to
     * messaging.
     */
    protected Predicate getEventRelevantFieldsChangedPredicate() {
       return EventRelevantFieldsChangedPredicate.getInstance();
    }

    /**
     * get the root entities referenced from the given events
     */
    protected abstract SortedSet getReferencedRootEntities( Collection<EventDescriptor> eventList );

    /**
     * acquire locks on the entities.
     */
    protected abstract void acquireLocks( SortedSet<T> referencedRootEntities );


    /**
     * Gets a list of top level objects which are affected by so-far resolved inserts,
     * updates and removes. This method includes the top level objects referred to by
     * changedBeans and also the top level object referring to inserted, updated or
     * removed beans that do not themselves fire events on changes.
     *
     * @param changedUpdateBeans beans from an update collection that have
     *                           changes in event-relevant fields
     */
    private List getTopLevelObjectListIncludingIndirectlyUpdatedTopLevelObjects( List insertedBeans,
            List changedUpdateBeans,
            List removedBeans ) {
      //Map which only contains update beans + 'indirect' beans that get updated
      Map updatedKeysToBeans = buildTopLevelBeansByIdMap( changedUpdateBeans );
      // Updated beans that fire no events of their own mark the top-level objects referring to
      // them as updated. Keys already in the map are skipped, so nothing is excluded here.
      addReferencingTopLevelObjects( changedUpdateBeans, updatedKeysToBeans, _updateFinder, Collections.EMPTY_SET );

      Set insertedKeys = buildTopLevelIdSet( insertedBeans );
      // Referrers that are themselves being inserted are excluded. A new top-level object then
      // gets an insert event but no extra update event.
      addReferencingTopLevelObjects( insertedBeans, updatedKeysToBeans, _insertFinder, insertedKeys );

      Set removedKeys = buildTopLevelIdSet( removedBeans );
      // Likewise, a top-level object being removed is not also reported as updated.
      addReferencingTopLevelObjects( removedBeans, updatedKeysToBeans, _removeFinder, removedKeys );

      // HashMap values come out in no particular order. Safe ordering is applied afterwards by
      // getOrderedSubListsOfTopLevelBeans.
      return new ArrayList( updatedKeysToBeans.values() );
    }

    private void addReferencingTopLevelObjects( List changedBeans,
          Map keyToTopLevelBeanMap,
          ReferencingKeyFinder finder,
          Set exceptKeys ) {
      Iterator iter = changedBeans.iterator();
      while( iter.hasNext() ) {
        KeyableBean bean = (KeyableBean) iter.next();
        //If it doesn't fire events itself then try to find references to top-level objects
        IEventType et = InternalMethods.asIEntityTypeInternal( bean.getIntrinsicType() ).getEventType();
        // Beans that fire their own events are skipped. They already appear directly as top-level
        // objects.
        if( !et.shouldFireEvents() ) {
          addReferencingTopLevelObjects( bean, keyToTopLevelBeanMap, finder, exceptKeys );

        }
      }
    }

    private void addReferencingTopLevelObjects( KeyableBean bean,
          Map keyToTopLevelBeanMap,
          ReferencingKeyFinder finder,
          Set exceptKeys )
    {
      Set sourceIds = finder.findReferencingKeys( bean );
      Iterator sourceIdIter = sourceIds.iterator();
      while( sourceIdIter.hasNext() ) {
        Key sourceId = (Key) sourceIdIter.next();
        // If the ID is not already mapped and is not excluded, then load and add it
        if( !keyToTopLevelBeanMap.containsKey( sourceId ) &&
              !exceptKeys.contains( sourceId ) ) {
          Bundle bundle = bean.getBundle();
          KeyableBean sourceBean = bundle.loadBean( sourceId );
          // A key that cannot be loaded is tolerated only when the bundle reports it removed.
          // Assert.check gets null in that case and a message otherwise.
          if( sourceBean == null ) {
            // A bean that could not be loaded is only acceptable if it has been removed.
            Assert.check( InternalMethods.asBundleInternal( bundle ).isForDelete( sourceId ) ? null : "Could not load bean with ID " + KeyUtil.toVerboseString( sourceId ) );
          }
          else {
            // Once mapped, the key is neither loaded nor added again for later beans that refer to
            // the same object.
            keyToTopLevelBeanMap.put( sourceId, sourceBean );
          }
        }
      }
    }

    private Map buildTopLevelBeansByIdMap( List beans ) {
      Map map = new HashMap();
      Iterator iter = beans.iterator();
      while( iter.hasNext() ) {
        KeyableBean bean = (KeyableBean) iter.next();
        IEventType et = InternalMethods.asIEntityTypeInternal( bean.getIntrinsicType() ).getEventType();
        if( et.shouldFireEvents() ) {
          // The same ID appearing twice among the event-firing beans of one list trips the
          // assertion. Beans that fire no events are never checked.
          Object previous = map.put( bean.getID(), bean );
          Assert.check( previous == null ? null : ( "Two beans with same ID encountered in list: " + KeyUtil.toVerboseString( bean.getID() ) ) );
        }
      }
      return map;
    }

    private Set buildTopLevelIdSet( List beans ) {
      Set set = new HashSet();
      Iterator iter = beans.iterator();
      while( iter.hasNext() ) {
        KeyableBean bean = (KeyableBean) iter.next();
        IEventType et = InternalMethods.asIEntityTypeInternal( bean.getIntrinsicType() ).getEventType();
        if( et.shouldFireEvents() ) {
          // Same duplicate rule as buildTopLevelBeansByIdMap, applied to the set of keys.
          boolean added = set.add( bean.getID() );
          Assert.check( added ? null : ( "Two beans with same ID encountered in list: " + KeyUtil.toVerboseString( bean.getID() ) ) );
        }
      }
      return set;
    }

    private interface ReferencingKeyFinder {
        public Set findReferencingKeys( KeyableBean bean );
    }

    /**
     * Each finder calls get() only when invoked, so the graph helper is built on first use.
     */
    private ReferencingKeyFinder _updateFinder =
          new ReferencingKeyFinder() {
              public Set findReferencingKeys( KeyableBean bean ) {
                  return _graphToTopLevelObjects.get().getTopLevelObjectIdsReferringToUpdatedBean( bean );
              }
          };

    private ReferencingKeyFinder _insertFinder =
          new ReferencingKeyFinder() {
              public Set findReferencingKeys( KeyableBean bean ) {
                  return _graphToTopLevelObjects.get().getTopLevelObjectIdsReferringToInsertedBean( bean );
              }
          };

    private ReferencingKeyFinder _removeFinder =
          new ReferencingKeyFinder() {
              public Set findReferencingKeys( KeyableBean bean ) {
                  return _graphToTopLevelObjects.get().getTopLevelObjectIdsReferringToRemovedBean( bean );
              }
          };

    /**
     * Subclasses should never have to worry about the sweeping and grinding
     * necessary to get a safe order that they need to not refer to other
     * beans before they are inserted in other systems.
     */
    private List[] getOrderedSubListsOfTopLevelBeans( List topLevelObjects ) {
      // The returned array is sparse. Levels with no beans are null, which is why
      // generateBeanChangeEvents checks every slot.
      return DatabaseDependencies.getDatabaseServices().getSafeOrderHandler()
            .buildSafelyOrderedSparseSubListsOfBeans( topLevelObjects );
    }

    /**
     * Processes top-level beans that were inserted.
     *
     * @param orderedInsertList The inserted beans.
     * @param eventList         The {@link List} with which to add generated
     *                          {@link EventDescriptor} instances.
     */
    private void processInsertedBeans( List orderedInsertList, List eventList ) {
      for( int inner = 0; inner < orderedInsertList.size(); ++inner ) {
        // Every top-level bean must be an EventAwareBean. Any other type throws ClassCastException
        // here, and the same applies to updates and removes.
        EventAware keyableBean = (EventAware) orderedInsertList.get( inner );
        List eventDescriptors = InternalMethods.asEventAwareInternal( keyableBean ).generateInsertEvents();
        eventList.addAll( eventDescriptors );
      }
    }

    /**
     * Processes top-level beans that were updated.
     *
     * @param orderedUpdateList The updated beans.
     * @param eventList         The {@link List} with which to add generated
     *                          {@link EventDescriptor} instances.
     */
    private void processUpdatedBeans( List orderedUpdateList, List eventList ) {
      for( int inner = 0; inner < orderedUpdateList.size(); ++inner ) {
        EventAware keyableBean = (EventAware) orderedUpdateList.get( inner );
        List eventDescriptors = InternalMethods.asEventAwareInternal( keyableBean ).generateUpdateEvents();
        eventList.addAll( eventDescriptors );
      }
    }

    /**
     * Processes top-level beans that were removed.
     *
     * @param orderedRemoveList The removed beans.
     * @param eventList         The {@link List} with which to add generated
     *                          {@link EventDescriptor} instances.
     */
    private void processRemovedBeans( List orderedRemoveList, List eventList ) {
      for( int inner = 0; inner < orderedRemoveList.size(); ++inner ) {
        EventAware keyableBean = (EventAware) orderedRemoveList.get( inner );
        List eventDescriptors = InternalMethods.asEventAwareInternal( keyableBean ).generateRemoveEvents();
        eventList.addAll( eventDescriptors );
      }
    }

    /**
     * Produces a new list that contains only the top level objects of the
     * passed in list, in the same order as they were in that list.
     */
    private List getTopLevelObjectList( List beanList ) {
      // Input order is kept, and beans that fire no events of their own are left out.
      List topLevelObjects = new ArrayList();
      for( int i = 0; i < beanList.size(); ++i ) {
        KeyableBean bean = (KeyableBean) beanList.get( i );
        IEventType et = InternalMethods.asIEntityTypeInternal( bean.getIntrinsicType() ).getEventType();
        if( et.shouldFireEvents() ) {
          // Filter beans that are not top-level objects
          topLevelObjects.add( bean );
        }
      }
      return topLevelObjects;
    }
}
