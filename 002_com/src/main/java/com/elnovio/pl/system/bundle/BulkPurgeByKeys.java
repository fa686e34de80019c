package com.elnovio.pl.system.bundle;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.persistence.core.impl.RetireableInternal;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.CacheChangeHandler;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import entity.Retireable;

import java.util.Collections;
import java.util.Set;

/**
 * Specialized bulk delete that eases the application of a list of keys
 */
public class BulkPurgeByKeys extends BulkDelete {

  // The rows to be purged by this bulk purge
  private Set<Key> _idList;

  // Whether or not this purge should delete all objects or only the retired ones
  private boolean _deleteAll;


  public BulkPurgeByKeys(IEntityType type, Set<Key> idList, boolean deleteAll) {
    // A purge always covers exactly one entity type.
    super(Collections.singleton(type));

    _idList = idList;
    _deleteAll = deleteAll;
  }

  /**
   * Ensure the bulk purge looks only at rows with ids in the list
   */
  @Override
  protected Query<?> getRestriction(IEntityType type) {
    QueryImpl query = new QueryImpl<Object>(type);
    Restriction r = query.getPrimaryTableObject().getRestriction();

    r.compareValueListWithInClause(KeyableBean.ID_DYNPROP.get(type), _idList.toArray());
    if (type.isRetireable()) {
      // Retired rows must be visible because they are what a purge removes. Unless _deleteAll is
      // set, rows still marked NON_RETIRED are excluded.
      r.setFindRetiredBeans(true);
      if (!_deleteAll) {
        r.compare(Retireable.RETIRED_DYNPROP.get(type), Relop.NE_RELOP, RetireableInternal.NON_RETIRED, false);
      }
    }
    // Rows on temporary branches are purged as well.
    r.setFindTemporaryBranches(true);
    query.setLogSQLForQuery(true);
    return query;
  }

  /**
   * For bulk purges we have to evict the purged keys by hand
   */
  @Override
  public void applyToCache(CacheChangeHandler cache, CacheChangeBatch batch) {
    // After the superclass's cache handling, each purged key is evicted individually; a null or
    // empty key set skips this step.
    super.applyToCache(cache, batch);
    if (_idList != null && ! _idList.isEmpty()) {
      for (Key purgedId : _idList) {
        CacheChange cacheChange = CacheChange.evictBean(purgedId);
        cacheChange.applyToCache(cache);
      }
    }
  }
}
