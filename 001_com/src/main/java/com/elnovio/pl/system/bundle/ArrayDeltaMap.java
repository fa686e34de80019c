/*
 * Records, apart from the beans themselves, how array contents change when a child bean's foreign
 * key moves it from one parent to another. handleArrayChange and updateAllDeltas record each move
 * as an addition to the new parent's ArrayDelta and a removal from the old parent's ArrayDelta,
 * keyed by ArrayDeltaKey and array property. Three maps are kept in step: deltas by owner key and
 * array, the deltas each element belongs to, and the owner keys each id appears in. rekey,
 * evictFromDeltas and the private helpers update them together so lookups from any side agree.
 * handleArrayChange, evictFromDeltas, clear and clearDeltasForPeristentBeans run the change
 * callback after altering state; rekey does not.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityTypeInfo;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the array changes made through foreign key changes on child beans.  The idea is the same as the Delta
 * mechanism with one main difference, the deltas are stored separately rather than on the beans themselves.
 */
class ArrayDeltaMap {

  /**
   * Static switch, also read by ArrayDeltaParentId; when true, link changes and rekeys are printed
   * to standard out.
   */
  public static boolean DEBUG = false;

  /**
   * map of all changes grouped by the owner key then indexed by the array property info
   */
  private Map<ArrayDeltaKey, Map<IArrayPropertyInfo, ArrayDelta>> _deltasByKeyAndArray = new HashMap<>( 2 );
  /**
   * map of the array deltas a given element key is part of
   */
  private Map<Key, List<ArrayDelta>> _deltasByElementId = new HashMap<>( 2 );
  /**
   * map of given key to all the owner keys in which it's involved as a parent (_deltasByElementId handles the children)
   */
  private Map<Key, Set<ArrayDeltaKey>> _keysById = new HashMap<>( 2 );
  /**
   * a flag used to bulkload without changing the array mappings
   */
  private boolean _ignoreChanges = false;

  /**
   * Run after tracked deltas change; it is invoked without a null check, so the constructor must
   * receive a non-null runnable.
   */
  private Runnable _changeCallback;

  public ArrayDeltaMap(Runnable changeCallback) {
    _changeCallback = changeCallback;
  }

  /**
   * Walks the deltas removing any parent and child pairs where both can be persisted to the DB.  If either
   * one cannot be persisted then the relationship is left in place.
   */
  public void clearDeltasForPeristentBeans(EntityBundleImpl owningBundle) {
    // The parent pass must run first. An owner entry is dropped only if each parent bean is absent
    // or persistable and all its added and removed children were stripped. The children pass then
    // prunes element index lists that point at deltas no longer holding that element.
    clearPeristentTypesForParents(owningBundle);
    clearPeristentTypesForChildren(owningBundle);
    // Leaves bulk-load mode so later foreign key changes are tracked again.
    _ignoreChanges = false;
    _changeCallback.run();
  }

  /**
   * Returns null when nothing is recorded for that parent and array; unlike getOrCreateArrayDelta
   * it never creates entries.
   */
  public ArrayDelta getArrayDelta(ArrayDeltaKey parentId, IArrayPropertyInfo array) {
    ArrayDelta delta = null;
    Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.get( parentId );
    if ( deltasByArray != null ) {
      delta = deltasByArray.get( array );
    }
    return delta;
  }

  /**
   * gets all the array deltas for a bundle
   * @return the list of arrayDeltas
   */
  public List getAllArrayDeltas() {
    List<ArrayDelta> deltas = new ArrayList<>();
    for ( Map<IArrayPropertyInfo, ArrayDelta> deltasByArray : _deltasByKeyAndArray.values() ) {
      deltas.addAll( deltasByArray.values() );
    }
    return deltas;
  }

  /**
   * Also resets the ignore flag, so tracking resumes after a clear.
   */
  void clear() {
    _deltasByKeyAndArray.clear();
    _deltasByElementId.clear();
    _keysById.clear();
    _ignoreChanges = false;
    _changeCallback.run();
  }

  void handleArrayChange( ILinkPropertyInfo linkInfo, KeyableBean child, Key oldParentId ) {
    if ( _ignoreChanges ) {
      return;
    }
    // The new parent is the child's current link value and the old one comes from the caller, so
    // the pair describes one move.
    Key newParentId = (Key) child.getFieldValue( linkInfo );
    boolean anythingChanged = false;
    List<? extends IArrayPropertyInfo> arrays = linkInfo.getAssociatedArrays();
    for ( IArrayPropertyInfo array : arrays ) {
      // A link can back several arrays, and only arrays whose component type accepts the child's
      // actual type are updated, so an array limited to one subtype skips children of other
      // subtypes.
      if ( array.getComponentEntityType().isAssignableFrom( child.getEntityIntrinsicType() ) ) {
        if ( DEBUG ) {
          System.out.println( "Change " + linkInfo + " on " + child.getId() + " from " + oldParentId + " to " + newParentId );
        }
        if ( newParentId != null ) {
          Key elementId = child.getId();
          ArrayDelta delta = getOrCreateArrayDelta( ArrayDeltaKey.createKeyFromChild( child, newParentId ), array );
          // When add returns true the element is indexed under this delta; otherwise its index
          // entry is removed and the delta is dropped if it is now empty.
          if ( delta.add( elementId ) ) {
            addToDelta( elementId, delta );
          } else {
            removeFromDelta( elementId, delta );
          }
          anythingChanged = true;
        }
        // The old parent is touched only when it differs from the new one. Example: child C moving
        // from P1 to P2 adds C to P2's delta and removes it from P1's; moving C from null to P2
        // updates only P2; setting P2 again records only the add path.
        if ( oldParentId != null && ! oldParentId.equals( newParentId ) ) {
          Key elementId = child.getId();
          ArrayDelta delta = getOrCreateArrayDelta( ArrayDeltaKey.createKeyFromChild( child, oldParentId ), array );
          if ( delta.remove( elementId ) ) {
            addToDelta( elementId, delta );
          } else {
            removeFromDelta( elementId, delta );
          }
          anythingChanged = true;
        }
      }
    }
    if ( anythingChanged ) {
      _changeCallback.run();
    }
  }

  void updateAllDeltas( KeyableBean child ) {
    updateAllDeltas( child, false );
  }

  void updateAllDeltas( KeyableBean child, boolean force ) {
    // Without force, a bean with no changed local fields is skipped, and only changed foreign keys
    // are replayed, each using its original value as the old parent; with force every array
    // foreign key is replayed. The cast requires the child to be a BeanProxy.
    if ( force || ((BeanProxy)child).isAnyLocalFieldChanged() ) {
      List<ILinkPropertyInfo> fks = ((IEntityTypeInfo) child.getEntityIntrinsicType().getTypeInfo()).getCachedArrayForeignKeysInDMFile();
      for ( ILinkPropertyInfo fk : fks ) {
        if ( force || child.isFieldChanged( fk ) ) {
          Key oldParentId = (Key) child.getOriginalValue( fk );
          handleArrayChange( fk, child, oldParentId );
        }  
      }  
    }
  }

  /**
   * Removes a key from all deltas it is an element of.
   * @param elementId   the key to remove
   */
  void evictFromDeltas( Key elementId ) {
    boolean anythingChanged = false;
    // The element's index entry is removed first, so removeDeltaIfEmpty below only has to tidy the
    // parent-side maps.
    List<ArrayDelta> deltas = _deltasByElementId.remove( elementId );
    if ( deltas != null ) {
      for ( ArrayDelta delta : deltas ) {
        delta.evict( elementId );
        // Each delta left empty by the eviction is dropped, together with its owner key entries.
        removeDeltaIfEmpty( delta );
        anythingChanged = true;
      }
    }
    if ( anythingChanged ) {
      _changeCallback.run();
    }
  }

  void rekey( Key oldId, Key newId ) {
    // Owner keys are hash keys, so each one is taken out of _deltasByKeyAndArray before
    // ArrayDeltaKey.rekey changes it and is put back afterwards; changing it while still stored
    // would leave it under a stale hash.
    Set<ArrayDeltaKey> keys = _keysById.remove( oldId );
    if ( keys != null ) {
      for ( ArrayDeltaKey key : keys ) {
        Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.remove( key );
        key.rekey( oldId, newId );
        for ( ArrayDelta delta : deltasByArray.values() ) {
          // Each delta keeps its own reference to its parent key and is pointed at the updated
          // key.
          delta.setParentKey( key );
        }
        _deltasByKeyAndArray.put( key, deltasByArray );
        addKey( newId, key );
      }
    }

    // Element side: deltas that hold oldId as a member rewrite it, and their list moves to newId.
    List<ArrayDelta> deltas = _deltasByElementId.remove( oldId );
    if ( deltas != null ) {
      for ( ArrayDelta delta : deltas ) {
        delta.rekey( oldId, newId );
      }
      _deltasByElementId.put( newId, deltas );
    }
  }

  /**
   * While true, handleArrayChange returns at once, so bulk loads record no deltas; clear and
   * clearDeltasForPeristentBeans reset it to false.
   */
  void setIgnoreChanges( boolean ignoreChanges ) {
    _ignoreChanges = ignoreChanges;
  }

  private void clearPeristentTypesForParents( EntityBundleImpl owningBundle ) {
    Iterator<ArrayDeltaKey> i = _deltasByKeyAndArray.keySet().iterator();
    while ( i.hasNext() ) {
      ArrayDeltaKey key = i.next();
      // Parent beans may be null when not in the bundle; a null parent does not block removal.
      List<? extends KeyableBean> beans = key.getParentBeans( owningBundle );
      boolean canRemove = true;
      for ( KeyableBean bean : beans ) {
        if ( bean != null && !bean.canPersistToDatabase() ) {
          canRemove = false;
          break;
        }
      }
      if ( canRemove ) {
        Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.get( key );
        if ( deltasByArray != null ) {
          for ( ArrayDelta delta : deltasByArray.values() ) {
            // The compound assignment always evaluates the call on its right, so persistable
            // children are stripped from every delta even when the owner entry ends up kept.
            canRemove &= removePersistableChildren( delta.getAddedIds(), owningBundle );
            canRemove &= removePersistableChildren( delta.getRemovedIds(), owningBundle );
          }

          if ( canRemove ) {
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the key set.
            i.remove();
          }
        }
      }
    }
  }

  /**
   * Removes ids whose bean is absent from the bundle or persistable and stops at the first one
   * that is not, returning false. Example: with iteration order A persistable, B not, C
   * persistable, A is removed, the loop stops at B and returns false, and C stays.
   */
  private boolean removePersistableChildren( Set<Key> itemsToConsider, EntityBundleImpl owningBundle ) {
    boolean canRemove = true;
    Iterator<Key> i = itemsToConsider.iterator();
    while ( i.hasNext() ) {
      Key childKey = i.next();
      KeyableBean childBean = owningBundle.getBeanInBundle( childKey );
      if ( childBean == null || childBean.canPersistToDatabase() ) {
        i.remove();
      } else {
        canRemove = false;
        break;
      }
    }
    return canRemove;
  }

  private void clearPeristentTypesForChildren( EntityBundleImpl owningBundle ) {
    Iterator i = _deltasByElementId.keySet().iterator();
    while ( i.hasNext() ) {
      Key key = (Key) i.next();
      KeyableBean bean = owningBundle.getBeanInBundle( key );

      // Elements whose bean cannot be persisted keep their whole index list.
      if ( bean == null || bean.canPersistToDatabase() ) {
        // The entry stays while a kept delta still holds the element
        List<ArrayDelta> deltas = _deltasByElementId.get( key );
        Iterator<ArrayDelta> d = deltas.iterator();
        while ( d.hasNext() ) {
          ArrayDelta delta = d.next();
          if ( !delta.getAddedIds().contains( key ) && !delta.getRemovedIds().contains( key ) ) {
            d.remove();
          }
        }
        if ( deltas.isEmpty() ) {
          i.remove();
        }
      }
    }
  }

  /**
   * Precondition: elementId must already have an index list, because the list is used without a
   * null check.
   */
  private void removeFromDelta( Key elementId, ArrayDelta delta ) {
    List<ArrayDelta> deltas = _deltasByElementId.get( elementId );
    deltas.remove( delta );
    if (deltas.isEmpty()) {
      _deltasByElementId.remove( elementId );
    }
    removeDeltaIfEmpty( delta );
  }

  /**
   * An empty delta leaves its per-array map. When that map empties too, the owner key entry goes,
   * and the key is removed from the _keysById set of each of its ids; sets left empty are dropped.
   */
  private void removeDeltaIfEmpty( ArrayDelta delta ) {
    if (delta.isEmpty()) {
      ArrayDeltaKey parentKey = delta.getParentKey();
      Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.get( parentKey  );
      deltasByArray.remove( delta.getArray() );
      if ( deltasByArray.isEmpty() ) {
        _deltasByKeyAndArray.remove( parentKey  );
        for ( Key id : parentKey.getIds() ) {
          Set<ArrayDeltaKey> keys = _keysById.get( id );
          keys.remove( parentKey  );
          if ( keys.isEmpty() ) {
            _keysById.remove( id );
          }
        }
      }
    }
  }

  private void addToDelta( Key elementId, ArrayDelta delta ) {
    List<ArrayDelta> deltas = _deltasByElementId.get( elementId );
    if ( deltas == null ) {
      deltas = new ArrayList<>();
      _deltasByElementId.put( elementId, deltas );
    }
    deltas.add( delta );
  }

  /**
   * Creating a delta for an owner key registers each of that key's ids in _keysById, which is how
   * rekey later finds it.
   */
  private ArrayDelta getOrCreateArrayDelta( ArrayDeltaKey parentId, IArrayPropertyInfo array ) {
    Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.get( parentId );
    if ( deltasByArray == null ) {
      deltasByArray = new HashMap<>();
      _deltasByKeyAndArray.put( parentId, deltasByArray );
    }
    ArrayDelta delta = deltasByArray.get( array );
    if ( delta == null ) {
      delta = new ArrayDelta( parentId, array );
      deltasByArray.put( array, delta );
      for ( Key id : parentId.getIds() ) {
        addKey( id, parentId );
      }
    }
    return delta;
  }

  private void addKey( Key id, ArrayDeltaKey parentId ) {
    Set<ArrayDeltaKey> keys = _keysById.get( id );
    if ( keys == null ) {
      keys = new HashSet<>( 2 );
      _keysById.put( id, keys );
    }
    keys.add( parentId );
  }
}
