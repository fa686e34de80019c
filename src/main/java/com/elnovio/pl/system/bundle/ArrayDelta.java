package com.elnovio.pl.system.bundle;

import com.elnovio.commons.collections.FastOrderedSet;
import gw.pl.persistence.core.Key;

import gw.entity.IArrayPropertyInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Pending changes to one array of one parent. A key sits in at most one of the two sets; only the
 * added set keeps insertion order.
 */
class ArrayDelta {
  private ArrayDeltaKey _parentKey;
  private IArrayPropertyInfo _array;
  private FastOrderedSet<Key> _addedIds;
  private Set<Key> _removedIds;

  ArrayDelta(ArrayDeltaKey parentId, IArrayPropertyInfo array) {
    _parentKey = parentId;
    _array = array;
    _addedIds = new FastOrderedSet<Key>();
    _removedIds = new HashSet<Key>();
  }

  /**
   * Get the set of added ids, in the order added.
   */
  public Set<Key> getAddedIds() {
    // Returns the live set, not a copy, so changes made through it skip the checks in add and
    // remove.
    return _addedIds;
  }

  public Set<Key> getRemovedIds() {
    return _removedIds;
  }

  public ArrayDeltaKey getParentKey() {
    return _parentKey;
  }

  public IArrayPropertyInfo getArray() {
    return _array;
  }

  public boolean isEmpty() {
    return getAddedIds().isEmpty() && getRemovedIds().isEmpty();
  }

  /**
   * Add an element. Does not mutate parent bean.
   * @param elementId the key of the element to add
   * @return true if the element was added to the array; false otherwise.
   */
  boolean add(Key elementId) {
    // An add cancels an earlier remove: remove(k) then add(k) leaves both sets empty, and add
    // returns false.
    if (!(_removedIds.remove(elementId))) {
      // it wasn't added previously and then removed, if not already present, then it must have been a genuine add
      if (!(_addedIds.add(elementId))) {
        throw new IllegalArgumentException(elementId + " already belongs to added set?");
      }
      return true;
    }
    return false;
  }

  /**
   * Remove an element. Does not mutate parent bean.
   * @param elementId the key of the element to remove
   * @return true if the element was removed from the array; false otherwise.
   */
  boolean remove(Key elementId) {
    // Removing a pending add cancels it and returns false. A second remove of the same persisted
    // key throws.
    if (!(_addedIds.remove(elementId))) {
      // it wasn't recently added meaning this remove is for a persisted element
      if (!(_removedIds.add(elementId))) {
        throw new IllegalArgumentException(elementId + " already belongs to removed set?");
      }
      return true;
    }
    return false;
  }

  void rekey(Key oldId, Key newId) {
    if (_addedIds.remove(oldId)) {
      if (!_addedIds.add(newId)) {
        throw new IllegalArgumentException(oldId + " already belongs to added set?");
      }
      if (_removedIds.remove(oldId)) {
        throw new IllegalArgumentException(oldId + " in added and removed?");
      }
    }
    // move a removed id to its new key
    if (_removedIds.remove(oldId)) {
      if (!_removedIds.add(newId)) {
        throw new IllegalArgumentException(oldId + " already belongs to removed set?");
      }
    }
  }

  /** Removes the key from addedids or removed ids. */
  void evict(Key elementId) {
    // Unlike remove, this records nothing. The key leaves whichever set held it, and the call
    // throws if neither did.
    if (!_addedIds.remove(elementId)) {
      if (!_removedIds.remove(elementId)) {
        throw new IllegalArgumentException(elementId + " does not belong to added or removed?");
      }
    }
  }

  void setParentKey(ArrayDeltaKey parentKey) {
    _parentKey = parentKey;
  }
}
