/*
 * Collects the IDs of every row the backing query matches and registers a callback on the current
 * session's bundle that evicts each of those beans from the global cache once the bundle commits.
 * Only keyable entity types are handled; for any other type the method does nothing.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.IQueryResult;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.transaction.AbstractBundleTransactionCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for bulk queries
 */
public class BulkQueryUtil {
  private BulkQueryUtil() {
  }

  /**
   * Adds a bundle callback to evict the queried entities from the global cache after commit
   *
   * @param backingQuery backing query for bulk update or delete statement
   */
  public static void addBundleCallbackToEvictFromGlobalCache(final Query backingQuery) {
    final IEntityType entityType = backingQuery.getEntityType();
    if (InternalMethods.asIEntityTypeInternal(entityType).isKeyable()) {

      final Set<Key> keys = new HashSet<>();
      // Selects only the ID column, so column 0 of each row is the Key; the query runs now, so the
      // keys are the rows matched at call time, not at commit.
      IQueryResult result = backingQuery.getRawQuery().select(new QueryColumnBeanPath(KeyableBean.ID_DYNPROP.get(entityType)));
      for (Object aResult : result) {
        QueryRow row = (QueryRow) aResult;
        keys.add((Key)row.getColumn(0));
      }

      ServerDependencies.getTransactionManager().getSession().getBundle().addBundleTransactionCallback(new AbstractBundleTransactionCallback() {
        @Override
        public void afterCommit(Bundle bundle, boolean commitSucceeded) {
          super.afterCommit(bundle, commitSucceeded);

          // Eviction runs even when commitSucceeded is false, because the flag is never checked.
          for (Key key : keys) {
            PLDependencies.getGlobalCache().evictBean(key);
          }
        }
      });
    }
  }
}
