package com.elnovio.pl.system.bundle;

import com.google.common.collect.Sets;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import entity.EffDated;
import gw.pl.persistence.core.effdate.EffDatedKey;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;

import java.util.List;
import java.util.Set;

/**
 * Identifies the parent side of an array delta. Instances are used as hash-set members, so equals
 * and hashCode must agree.
 */
public abstract class ArrayDeltaKey {
  abstract void rekey(Key oldId, Key newId);

  abstract Set<Key> getIds();

  abstract Set<Key> getParentIds(EntityBundleImpl bundle);

  abstract List<? extends KeyableBean> getParentBeans(EntityBundleImpl bundle);

  abstract boolean isTemporary();

  /**
   * Gets the child ids for each of the provided keys<br>
   * The keys may be of mixed types, so the loading is split based on the ArrayDeltaKey subtype
   */
  static Set<Key> loadChildIds(Iterable<ArrayDeltaKey> keys, EntityBundleImpl bundle, IArrayPropertyInfo array) {
    // Keys of any other subtype are skipped. Each subtype is loaded at most once, and not at all
    // when it has no keys.
    Set<Key> result = Sets.newHashSet();
    Set<ArrayDeltaEffDatedKey> arrayDeltaEffDatedKeys = Sets.newHashSet();
    Set<ArrayDeltaParentId> arrayDeltaParentIds = Sets.newHashSet();
    for (ArrayDeltaKey key : keys) {
      if (key instanceof ArrayDeltaEffDatedKey) {
        arrayDeltaEffDatedKeys.add((ArrayDeltaEffDatedKey) key);
      } else if (key instanceof ArrayDeltaParentId) {
        arrayDeltaParentIds.add((ArrayDeltaParentId) key);
      }
    }
    if (!arrayDeltaEffDatedKeys.isEmpty()) {
      result.addAll(ArrayDeltaEffDatedKey.loadAllChildIds(arrayDeltaEffDatedKeys, bundle, array));
    }
    if (!arrayDeltaParentIds.isEmpty()) {
      result.addAll(ArrayDeltaParentId.loadAllChildIds(arrayDeltaParentIds, bundle, array));
    }
    return result;
  }

  /** Creates a non-effdated key */
  public static ArrayDeltaKey createKey(Key id) {
    return new ArrayDeltaParentId(id);
  }

  /** Creates an effdated key, or a non-effdated one for a branch key */
  public static ArrayDeltaKey createKey(EffDatedKey key) {
    // A branch key becomes a plain id key on its branch id.
    return key.isBranch() ? new ArrayDeltaParentId(key.getBranchId()) : new ArrayDeltaEffDatedKey(key);
  }

  /**
   * Creates a key from the owner of the array
   */
  public static ArrayDeltaKey createKeyFromOwner(KeyableBean owner) {
    if (owner instanceof EffDated) {
      EffDated base = (EffDated) owner;
      return new ArrayDeltaEffDatedKey(base.getEffDatedKey());
    } else {
      return new ArrayDeltaParentId(owner.getId());
    }
  }

  /**
   * Creates a key from an element of the array and the id of its owner
   */
  public static ArrayDeltaKey createKeyFromChild(KeyableBean child, Key ownerId) {
    // This builds an eff-dated key only when both the child and the owner type are eff-dated. It
    // pairs the child's branch id with the owner id as fixed id.
    if (child instanceof EffDated && ownerId.getType().isEffDated()) {
      EffDated bean = (EffDated) child;
      return new ArrayDeltaEffDatedKey(new EffDatedKey(InternalMethods.asEffDatedInternal(bean).getBranchId(), ownerId));
    } else {
      return new ArrayDeltaParentId(ownerId);
    }
  }
}
