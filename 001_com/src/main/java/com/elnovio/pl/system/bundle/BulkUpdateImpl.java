package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.CacheChangeHandler;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of BulkUpdate for applying bulk updates to the database.
 */
public class BulkUpdateImpl extends BulkUpdate {

  /**
   * Ids updated across all types; as a set, an id hit by more than one operation counts once.
   */
  private Set<Key> _updatedIds = new HashSet<Key>();

  public BulkUpdateImpl(Set types) {
    super(types);
  }

  //----------------------- Implement BulkUpdate methods ---------------------------------

  @Override
  public void applyToBundle() {
    // Only beans already in the bundle are touched; ids that are not loaded are skipped.
    for (Key updatedId : _updatedIds) {
      KeyableBean inBundle = getBundle().getBeanInBundle(updatedId);
      if (inBundle != null) {
        ((AbstractKeyableBeanProxy) inBundle).setLazyLoadedRow();
      }
    }
  }

  /**
   * Every updated id is evicted right away. The eviction is added to the batch only when the batch
   * holds no other change for that id.
   */
  @Override
  public void applyToCache(CacheChangeHandler cache, CacheChangeBatch batch) {
    // Evict all bulk updated ids from the cache.
    if (!_updatedIds.isEmpty()) {
      List<CacheChange> cacheChanges = new ArrayList<CacheChange>();

      // These maps are keyed by id so each updated id can be checked against the batch's existing
      // changes.
      Map updated = createCacheChangeMap(batch.getUpdated());
      Map removed = createCacheChangeMap(batch.getRemoved());
      Map inserted = createCacheChangeMap(batch.getInserted());

      for (Key updatedId : _updatedIds) {
        CacheChange cacheChange = CacheChange.evictBean(updatedId);
        cacheChange.applyToCache(cache);
        // if we have an existing change, then we can ignore, any subsequent load in the future should fetch the latest values anyway
        if (!updated.containsKey(updatedId) && !removed.containsKey(updatedId) && !inserted.containsKey(updatedId)) {
          cacheChanges.add(cacheChange);
        }
      }
      if (!cacheChanges.isEmpty()) {
        batch.addUpdated(cacheChanges);
      }
    }
  }

  //----------------------- Override BulkUpdate methods ---------------------------------

  /**
   * {@inheritDoc} Overridden to apply the update to every type it is asked for.
   */
  @Override
  protected boolean shouldApplyToDatabase(IEntityType type) {
    return true;
  }

  /**
   * {@inheritDoc} Overridden to keep track of which ids were changed during this operation (applied to both cache/db).
   * @see BulkUpdateImpl#applyToBundle() where the retrieved ids are applied to the bundle.
   * @see BulkUpdateImpl#applyToCache(com.elnovio.pl.system.cache.CacheChangeHandler,com.elnovio.pl.system.cache.CacheChangeBatch)
   */
  @Override
  protected int applyToDatabase(IEntityType type, BulkDBOperation bulkDBOperation) {
    int numUpdated = 0; 
    if (bulkDBOperation.apply(type)) {
      // Run a query and collect the ids that we're updating, to be applied to cache when this statement has been applied
      KeyList updatedIdsForTable = PLDependencies.getQueryHelper().fetchKeys(
              bulkDBOperation.getRestriction(type), new OrderByColumn[0], 0, -1);

      // With no matching rows, the update is skipped and 0 is returned.
      if (updatedIdsForTable.size() != 0) {
        numUpdated = super.applyToDatabase(type, bulkDBOperation);
        // A count mismatch throws after the database update has already run. In that case the ids
        // are not recorded.
        if (numUpdated != updatedIdsForTable.size()) {
          throw new IllegalArgumentException("Number bulk update doesn't match number found?");
        }

        _updatedIds.addAll(updatedIdsForTable);
      }
    }
    return numUpdated;
  }

  /**
   * {@inheritDoc} Overridden to return the number of distinct ids updated.
   */
  @Override
  protected int getCount() {
    // Overrides the running row total with the number of distinct ids.
    return _updatedIds.size();
  }

  //----------------------- Local helper methods ---------------------------------

  private Map<Key, CacheChange> createCacheChangeMap(CacheChange[] array) {
    Map<Key, CacheChange> map = new HashMap<Key, CacheChange>();
    for (CacheChange cacheChange : array) {
      // If several changes share an id, the last one in the array wins.
      map.put(cacheChange.getVersionKey().getId(), cacheChange);
    }
    return map;
  }
}
