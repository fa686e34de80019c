/*
 * Identifies an array's parent by an effective-dated key that pairs a branch id with a fixed id,
 * rather than by one id. Parent ids and beans are resolved through the bundle's eff-dated map, and
 * child ids for many keys are loaded in one batch from the backing entity source. Equality and
 * hashing depend only on the wrapped key, and rekey swaps that key, so an instance stored in a
 * hash-based collection may hash differently after a rekey.
 */
package com.elnovio.pl.system.bundle;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import entity.EffDatedBase;
import gw.pl.persistence.core.effdate.EffDatedKey;

import gw.entity.IArrayPropertyInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ArrayDeltaEffDatedKey extends ArrayDeltaKey {
  private EffDatedKey _parentEffDatedKey;

  protected ArrayDeltaEffDatedKey(EffDatedKey parentKey) {
    _parentEffDatedKey = parentKey;
  }

  @Override
  Set<Key> getIds() {
    Set<Key> ids = new HashSet<Key>();
    // Both parts of the key are returned; if branch and fixed ids were equal the set would hold
    // one entry.
    ids.add(_parentEffDatedKey.getBranchId());
    ids.add(_parentEffDatedKey.getFixedId());
    return ids;
  }

  @Override
   List<? extends KeyableBean> getParentBeans(EntityBundleImpl bundle) {
    Set<Key> ids = getParentIds(bundle);
    List<EffDatedBase> beans = new ArrayList<EffDatedBase>(ids.size());
    for (Key id : ids) {
      // The cast assumes each bean found in the bundle for these ids is an EffDatedBase.
      beans.add((EffDatedBase) bundle.getBeanInBundle(id));
    }
    return beans;
  }

  @Override
  Set<Key> getParentIds(EntityBundleImpl bundle) {
    return bundle.getEffDatedMap().getIds(_parentEffDatedKey);
  }

  static Set<Key> loadAllChildIds(Set<ArrayDeltaEffDatedKey> keys, EntityBundleImpl bundle, IArrayPropertyInfo array) {
    // All parent keys go to the backing source in a single call, and the result maps each
    // eff-dated key to its child ids.
    Map<EffDatedKey, Set<Key>> result = bundle.getBackingEntitySource().loadEffDatedArrayIds(
        Sets.newHashSet(Iterables.transform(keys, TO_PARENT_EFFDATED_KEY)),
        array);
    // The per-parent id sets are flattened into one set, so a child id under two parents appears
    // once.
    return Sets.newHashSet(Iterables.concat(result.values()));
  }

  private static final Function<ArrayDeltaEffDatedKey, EffDatedKey> TO_PARENT_EFFDATED_KEY = new Function<ArrayDeltaEffDatedKey, EffDatedKey>() {
    @Override
    public EffDatedKey apply(ArrayDeltaEffDatedKey key) {
      return key._parentEffDatedKey;
    }
  };

  @Override
  boolean isTemporary() {
    return _parentEffDatedKey.isTemporary();
  }

  @Override
  void rekey(Key oldId, Key newId) {
    // The two checks run in order on the current key, so if both ids equal oldId the branch is
    // replaced first, giving (newId, oldId), and then the fixed id, giving (newId, newId).
    if (_parentEffDatedKey.getBranchId().equals(oldId)) {
      // create a new one which could have changed hashCode values
      EffDatedKey newEffDatedKey = new EffDatedKey(newId, _parentEffDatedKey.getFixedId());
      if (ArrayDeltaMap.DEBUG) {
        System.out.println("Rekey " + _parentEffDatedKey + " to " + newEffDatedKey);
      }
      _parentEffDatedKey = newEffDatedKey;
    }
    if (_parentEffDatedKey.getFixedId().equals(oldId)) {
      EffDatedKey newEffDatedKey = new EffDatedKey(_parentEffDatedKey.getBranchId(), newId);
      if (ArrayDeltaMap.DEBUG) {
        System.out.println("Rekey " + _parentEffDatedKey + " to " + newEffDatedKey);
      }
      _parentEffDatedKey = newEffDatedKey;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes rather than using instanceof keeps a subclass instance from ever equaling
    // this one.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ArrayDeltaEffDatedKey that = (ArrayDeltaEffDatedKey) o;

    return _parentEffDatedKey.equals(that._parentEffDatedKey);

  }

  @Override
  public int hashCode() {
    return _parentEffDatedKey.hashCode();
  }
}
