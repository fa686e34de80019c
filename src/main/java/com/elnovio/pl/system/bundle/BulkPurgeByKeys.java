/*
 * Deletes rows of a single entity type whose IDs are in a given key set, then evicts those keys
 * from the cache. The query is an IN list on the ID. For retireable types it looks at retired rows
 * too, and unless deleteAll is set it limits the delete to rows that are already retired. Rows on
 * temporary branches are included, and the query's SQL is logged.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.cache2.CacheChangeInstruction;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.KeyableBean;
import entity.Retireable;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class BulkPurgeByKeys extends BulkDelete {

  private Set<Key> _idList;
  private boolean _deleteAll;

  public BulkPurgeByKeys(IEntityType type, Set<Key> idList, boolean deleteAll) {
    super(Collections.singleton(type));
    _idList = idList;
    _deleteAll = deleteAll;
  }

  @Override
  protected Query<?> getRestriction(IEntityType type) {
    QueryImpl query = new QueryImpl<>(type);
    Restriction r = query.getPrimaryTableObject().getRestriction();
    r.compareValueListWithInClause(KeyableBean.ID_DYNPROP.get(type), _idList.toArray());
    if (type.isRetireable()) {
      r.setFindRetiredBeans(true);
      // Without deleteAll, rows whose retired value equals NON_RETIRED are excluded, so active
      // rows survive.
      if (!_deleteAll) {
        r.compare(Retireable.RETIRED_DYNPROP.get(type), Relop.NE_RELOP, RetireableInternalMethods.NON_RETIRED, false);
      }
    }
    r.setFindTemporaryBranches(true);
    query.setLogSQLForQuery(true);
    return query;
  }

  @Override
  public List<CacheChangeInstruction> getCacheChanges() {
    // Each key in the set gets one eviction, applied after bean changes, whether or not a row was
    // actually deleted.
    return _idList.stream()
        .map(row -> new CacheChangeInstruction(CacheChange.evictBean(row),
            BulkCacheChangeApplyOrder.AFTER_BEAN_CHANGES))
        .collect(Collectors.toList());
  }
}
