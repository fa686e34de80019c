package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used by the bundle to keep track of deltas within arrays
 */
class ArrayDeltaMap {

  public static boolean DEBUG = false;
  /**
   * Three indexes are kept in step: parent key to array to delta; element id to every delta that
   * holds that element; and id to every parent key containing that id, which rekey uses.
   */
  private Map<ArrayDeltaKey, Map<IArrayPropertyInfo, ArrayDelta>> _deltasByKeyAndArray;
  private Map<Key, List<ArrayDelta>> _deltasByElementId;
  private Map<Key, Set<ArrayDeltaKey>> _keysById;
  private boolean _ignoreChanges;
  private CallbackRunnable _changeCallback;

  public ArrayDeltaMap(CallbackRunnable changeCallback) {
    // Capacity 2 because most bundles track only a few deltas.
    _deltasByKeyAndArray = new HashMap<ArrayDeltaKey, Map<IArrayPropertyInfo, ArrayDelta>>(2);
    _deltasByElementId = new HashMap<Key, List<ArrayDelta>>(2);
    _keysById = new HashMap<Key, Set<ArrayDeltaKey>>(2);
    _ignoreChanges = false;
    _changeCallback = changeCallback;
  }

  /**
   * Removes the deltas from the map for persistent types only
   *
   * @param owningBundle The bundle that owns this element
   */
  public void clearDeltasForPeristentBeans(EntityBundleImpl owningBundle) {
    clearPeristentTypesForParents(owningBundle);
    clearPeristentTypesForChildren(owningBundle);
    // The ignore flag is cleared and the callback fires even if nothing was removed.
    _ignoreChanges = false;
    _changeCallback.run();
  }

  public ArrayDelta getArrayDelta(ArrayDeltaKey parentId, IArrayPropertyInfo array) {
    ArrayDelta delta = null;
    Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.get(parentId);
    if (deltasByArray != null) {
      delta = deltasByArray.get(array);
    }
    return delta;
  }

  public List getAllArrayDeltas() {
    List<ArrayDelta> deltas = new ArrayList<ArrayDelta>();
    for (Map<IArrayPropertyInfo, ArrayDelta> deltasByArray : _deltasByKeyAndArray.values()) {
      deltas.addAll(deltasByArray.values());
    }
    return deltas;
  }

  void clear() {
    _deltasByKeyAndArray.clear();
    _deltasByElementId.clear();
    _keysById.clear();
    _ignoreChanges = false;
    _changeCallback.run();
  }

  void handleArrayChange(ILinkPropertyInfo linkInfo, KeyableBean child, Key oldParentId) {
    // While ignoring changes, nothing is recorded and the callback does not fire.
    if (_ignoreChanges) {
      return;
    }
    Key newParentId = (Key) InternalMethods.asKeyableBeanInternal(child).getRawFieldValue(linkInfo);
    boolean anythingChanged = false;

    List<? extends IArrayPropertyInfo> arrays = InternalMethods.asILinkPropInfoInternal(linkInfo).getAssociatedArrays();
    for (final IArrayPropertyInfo array : arrays) {
      // Only arrays whose component type accepts the child's type are affected by this foreign
      // key.
      if (TypeUtil.isNominallyOrStructurallyAssignable(InternalMethods.asIArrayPropInfoInternal(array).getComponentEntityType(), child.getIntrinsicType())) {
        // Our component is assignable to the array's type, so handle the array element
        if (DEBUG) {
          System.out.println("Change " + linkInfo + " on " + child.getID() + " from "
              + oldParentId + " to " + newParentId);
        }

        // If the new parent is not null, we add their element id to the array
        if (newParentId != null) {
          Key elementId = child.getID();
          ArrayDelta delta = getOrCreateArrayDelta(ArrayDeltaKey.createKeyFromChild(child, newParentId), array);
          // If add returns true, the element is now tracked by this delta and gets indexed. If it
          // returns false, the element is no longer dirty in this delta and its index entry is
          // dropped.
          if (delta.add(elementId)) {
            addToDelta(elementId, delta);
          } else {
            removeFromDelta(elementId, delta);
          }
          anythingChanged = true;
        }

        // Old parent may be null or same as new parent, in which case
        // we're done.  Otherwise, we need to remove from the list of the
        // old parent.
        if (oldParentId != null && !oldParentId.equals(newParentId)) {
          Key elementId = child.getID();
          ArrayDelta delta = getOrCreateArrayDelta(ArrayDeltaKey.createKeyFromChild(child, oldParentId), array);
          if (delta.remove(elementId)) {
            addToDelta(elementId, delta);
          } else {
            removeFromDelta(elementId, delta);
          }
          anythingChanged = true;
        }
      }
    }

    if (anythingChanged) {
      _changeCallback.run();
    }
  }

  void updateAllDeltas(KeyableBean child) {
    updateAllDeltas(child, false);
  }

  void updateAllDeltas(KeyableBean child, boolean force) {
    // With force set, every array foreign key is handled even if no field changed. The original
    // field value is taken as the old parent.
    if (force || InternalMethods.asKeyableBeanInternal(child).isAnyLocalFieldChanged()) {
      List<ILinkPropertyInfo> fks = child.getIntrinsicType().getTypeInfo_Entity().getCachedArrayForeignKeysInDMFile();
      for (ILinkPropertyInfo fk : fks) {
        // Unless forced, only foreign keys that changed need handling
        if (!force && !child.isFieldChanged(fk)) {
          continue;
        }
        // getOriginalValue gives the parent before the change, which is needed to remove the
        // element from the old parent's array.
        Key oldParentId = (Key) child.getOriginalValue(fk);
        handleArrayChange(fk, child, oldParentId);
      }
    }
  }

  void evictFromDeltas(Key elementId) {
    boolean anythingChanged = false;
    // Eviction drops the element from every delta holding it, then discards any delta this leaves
    // empty.
    List<ArrayDelta> deltas = _deltasByElementId.remove(elementId);
    if (deltas != null) {
      for (ArrayDelta delta : deltas) {
        delta.evict(elementId);
        removeDeltaIfEmpty(delta);
        anythingChanged = true;
      }
    }

    if (anythingChanged) {
      _changeCallback.run();
    }
  }

  void rekey(Key oldId, Key newId) {
    // Rekey all of the ArrayDeltaKeys in the _keysById map, replacing oldId
    // with newId in all of their keys.
    Set<ArrayDeltaKey> keys = _keysById.remove(oldId);
    if (keys != null) {
      for (ArrayDeltaKey key : keys) {
        // Rekeying may change the key's hash, so the key is taken out of the map before it is
        // mutated and put back afterwards.
        Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.remove(key);
        key.rekey(oldId, newId);
        for (ArrayDelta delta : deltasByArray.values()) {
          // The deltas hold the same key object. It is set again so that each delta's parent key
          // matches the map entry.
          delta.setParentKey(key);
        }
        // Update _deltasByKeyAndArray to have the newId entry
        _deltasByKeyAndArray.put(key, deltasByArray);
        addKey(newId, key);
      }
    }

    // The element-side index is moved to the new id as well.
    List<ArrayDelta> deltas = _deltasByElementId.remove(oldId);
    if (deltas != null) {
      for (ArrayDelta delta : deltas) {
        delta.rekey(oldId, newId);
      }
      _deltasByElementId.put(newId, deltas);
    }
  }

  void setIgnoreChanges(boolean ignoreChanges) {
    _ignoreChanges = ignoreChanges;
  }

  private void clearPeristentTypesForParents(EntityBundleImpl owningBundle) {
    Iterator<ArrayDeltaKey> i = _deltasByKeyAndArray.keySet().iterator();

    while (i.hasNext()) {
      ArrayDeltaKey key = i.next();
      List<? extends KeyableBean> beans = key.getParentBeans(owningBundle);
      boolean canRemove = true;
      for (KeyableBean bean : beans) {
        // A parent key is kept if any of its beans in the bundle cannot persist. A bean missing
        // from the bundle (null) does not block removal.
        if (bean != null && ! InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase()) {
          canRemove = false;
          break;
        }
      }

      if (canRemove) {
        Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.get(key);
        if (deltasByArray != null) {
          for (ArrayDelta delta : deltasByArray.values()) {
            // &= does not short-circuit, so both the added and removed sets are trimmed. Trimming
            // stops only at a child that cannot persist, so a kept delta can still lose some of
            // its ids.
            canRemove &= removePersistableChildren(delta.getAddedIds(), owningBundle);
            canRemove &= removePersistableChildren(delta.getRemovedIds(), owningBundle);
          }

          if (canRemove) {
            // Remove collected changes from all sets
            i.remove();
          }
        }
      }
    }
  }

  // Removes children that can be persisted, stopping at the first one that cannot
  private boolean removePersistableChildren(Set<Key> itemsToConsider, EntityBundleImpl owningBundle) {
    boolean canRemove = true;
    Iterator<Key> i = itemsToConsider.iterator();
    while (i.hasNext()) {
      Key childKey = i.next();
      KeyableBean childBean = owningBundle.getBeanInBundle(childKey);
      if (childBean != null && ! InternalMethods.asKeyableBeanInternal(childBean).canPersistToDatabase()) {
        canRemove = false;
        break;
      }
      // Persistable children, or those not in the bundle, are removed from the delta's own set.
      i.remove();
    }
    return canRemove;
  }

  private void clearPeristentTypesForChildren(EntityBundleImpl owningBundle) {
    Iterator iterator = _deltasByElementId.keySet().iterator();
    while (iterator.hasNext()) {
      Key key = (Key) iterator.next();
      KeyableBean bean = owningBundle.getBeanInBundle(key);
      if (bean != null && !InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase()) {
        // Index entries for elements whose bean cannot persist are kept. Other entries are removed
        // unless a kept delta still holds the element.
        continue;
      }

      List<ArrayDelta> deltas = _deltasByElementId.get(key);
      Iterator<ArrayDelta> d = deltas.iterator();
      while (d.hasNext()) {
        ArrayDelta delta = d.next();
        if (!delta.getAddedIds().contains(key) && !delta.getRemovedIds().contains(key)) {
          d.remove();
        }
      }
      if (!deltas.isEmpty()) {
        continue;
      }

      iterator.remove();
    }
  }

  private void removeFromDelta(Key elementId, ArrayDelta delta) {
    // If the item is no longer dirty, remove it from the deltas

    // Remove the delta from the lists for elementId
    List<ArrayDelta> deltas = _deltasByElementId.get(elementId);
    // Precondition: the element already has an index entry. A missing entry throws
    // NullPointerException here.
    deltas.remove(delta);

    // If those lists are empty, remove the empty array from the map
    if (deltas.isEmpty()) {
      _deltasByElementId.remove(elementId);
    }
    removeDeltaIfEmpty(delta);
  }

  private void removeDeltaIfEmpty(ArrayDelta delta) {
    // If the delta is empty, remove the delta and its keys,
    // first from the _deltasByKeyAndArray map
    if (delta.isEmpty()) {
      ArrayDeltaKey parentKey = delta.getParentKey();
      Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.get(parentKey);
      deltasByArray.remove(delta.getArray());
      if (deltasByArray.isEmpty()) {
        // If there's nothing left in the deltasByArray for the given key, remove it from the map and
        // from the _keysById map
        _deltasByKeyAndArray.remove(parentKey);
        // A parent key may hold several ids, and each of them drops its reference to the key.
        for (Key id : parentKey.getIds()) {
          Set<ArrayDeltaKey> keys = _keysById.get(id);
          keys.remove(parentKey);
          if (keys.isEmpty()) {
            _keysById.remove(id);
          }
        }
      }
    }
  }

  private void addToDelta(Key elementId, ArrayDelta delta) {
    // Add the delta to the array map
    List<ArrayDelta> deltas = _deltasByElementId.get(elementId);
    if (deltas == null) {
      deltas = new ArrayList<ArrayDelta>();
      _deltasByElementId.put(elementId, deltas);
    }
    deltas.add(delta);
  }

  private ArrayDelta getOrCreateArrayDelta(ArrayDeltaKey parentId, IArrayPropertyInfo array) {
    Map<IArrayPropertyInfo, ArrayDelta> deltasByArray = _deltasByKeyAndArray.get(parentId);
    if (deltasByArray == null) {
      deltasByArray = new HashMap<IArrayPropertyInfo, ArrayDelta>();
      _deltasByKeyAndArray.put(parentId, deltasByArray);
    }
    ArrayDelta delta = deltasByArray.get(array);
    if (delta == null) {
      delta = new ArrayDelta(parentId, array);
      deltasByArray.put(array, delta);
      // A new delta registers its parent key under each of the key's ids so that rekey can find
      // it.
      for (Key id : parentId.getIds()) {
        addKey(id, parentId);
      }
    }
    return delta;
  }

  // Helper method for _keysById map
  private void addKey(Key id, ArrayDeltaKey parentId) {
    // _keysById is a map from id to _deltasByKeyAndArray keys
    Set<ArrayDeltaKey> keys = _keysById.get(id);
    if (keys == null) {
      keys = new HashSet<ArrayDeltaKey>(2);
      _keysById.put(id, keys);
    }
    keys.add(parentId);
  }
}
