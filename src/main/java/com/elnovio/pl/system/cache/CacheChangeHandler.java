/*
 * Declares the cache operations that CacheChange instances call from applyToCache, as
 * CacheChangeBatch.applyToCache drives: evict a bean by version or a whole branch by id, and add
 * or remove ids in array properties, in effective-dated arrays and under effective-dated keys.
 */
package com.elnovio.pl.system.cache;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.pl.system.entity.VersionedKey;

import gw.entity.IArrayPropertyInfo;

/**
 * Interface supporting the handling of cache updates represented by instances of CacheChange
 */
public interface CacheChangeHandler {
  public void evictBeanIfVersionOld(VersionedKey versionKey);

  public void evictBranch(Key id);

  public void addArrayId(Key ownerId, IArrayPropertyInfo info, Key addId);

  public void removeArrayId(Key ownerId, IArrayPropertyInfo propInfo, Key removeId);

  public void addEffDatedArrayId(EffDatedKey ownerKey, IArrayPropertyInfo propInfo, Key addId);

  public void removeEffDatedArrayId(EffDatedKey ownerKey, IArrayPropertyInfo propInfo, Key removeId);

  public void addEffDatedId(EffDatedKey effDatedKey, Key addId);

  public void removeEffDatedId(EffDatedKey effDatedKey, Key removeId);
}
