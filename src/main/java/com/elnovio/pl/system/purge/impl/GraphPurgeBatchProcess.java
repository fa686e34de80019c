/*
 * Batch process that purges the domain graph under each retired root info. Setup queries the root
 * info table for rows whose retired value differs from the non-retired marker, sorts their keys
 * ascending and makes one action per key. Each action loads its root info in a fresh bundle inside
 * its own transaction and hands it to the domain graph support for purging. A TransactionException
 * from one action is counted and logged rather than rethrown.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;
import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.batchprocessing.MultiPhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.Retireable;
import entity.RootInfo;

import gw.api.archiving.ArchivingLogger;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import typekey.BatchProcessType;

/**
 * MultiPhaseBatchProcess which is charged with the responsibility of ensuring
 * that related domain instances (which are associated together through FKs)
 * are permenantly freed.
 */
public class GraphPurgeBatchProcess extends MultiPhaseBatchProcess {

  public GraphPurgeBatchProcess() {
    super(BatchProcessType.TC_BULKPURGE.get());
  }

  protected List<BatchProcessAction> setup() {
    List<BatchProcessAction> actions = new ArrayList<BatchProcessAction>();
    List<BatchProcessAction> purgeActions = loadActionsToPurgeGraphFromInfo();
    actions.addAll(purgeActions);
    return actions;
  }

  /**
   * Failures are counted together with their message. The completed count rises in finally, so
   * failed actions also count as completed.
   */
  private BatchProcessAction getNewBatchProcessAction(final Key key) {
    return new BatchProcessAction() {
      public void act() {
        try {
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(
          new GWRunnable() {
            public void run() throws Exception {
              // Each action creates its own bundle inside the transaction, so beans loaded by one
              // purge are not shared with another.
              Bundle eb = new EntityBundleImpl();
              RootInfo info = (RootInfo)eb.loadBean(key);
              PLDependencies.getDomainGraphSupport().purgeDomainGraphInstance(info);
            }
          }));
        } catch (TransactionException e) {
          incrementOperationsFailed();
          incrementOperationsFailedReasons(e.getLocalizedMessage());
          // The root info is reloaded in a new bundle after the transaction has ended, only to
          // build a display name for the log; if the load returns null, logging is skipped.
          Bundle eb = new EntityBundleImpl();
          RootInfo info = (RootInfo)eb.loadBean(key);
          if (info != null) {
            String displayName = PLDependencies.getDomainGraphSupport().getInformationalString(info);
            ArchivingLogger.info("On {}", displayName, e);
          }
        } finally {
          incrementOperationsCompleted();
        }
      }

      public ProfilerTag getProfilerTag() {
        return ProfilerTag.PURGE_BATCH_PROCESS;
      }

      public String getDescription() {
        return "Purge data based on retired root info";
      }
    };
  }

  private List<BatchProcessAction> loadActionsToPurgeGraphFromInfo() {
    ArrayList<BatchProcessAction> list = new ArrayList<BatchProcessAction>();
    List<Key> result = queryForRetiredRootInfos(TableMetadata.getTableMetadata(PLDependencies.getDomainGraphSupport().getRootInfoType()));
    for (Key key : result) {
      list.add(getNewBatchProcessAction(key));
    }
    return list;
  }
  
  /**
   * Orders keys by numeric value, comparing the longs directly because subtracting them could
   * overflow the int result.
   */
  private Comparator getKeyComparator() {
    return new Comparator<Key>() {
      public int compare(final Key first, final Key second) {
        final long firstValue = first.getValue();
        final long secondValue = second.getValue();
        
        if (firstValue == secondValue) {
          return 0;
        }
        
        if (firstValue > secondValue) {
          return 1;
        }
        
        return -1;
      }
    };
  }

  @SuppressWarnings({"unchecked"})
  private List<Key> queryForRetiredRootInfos(TableMetadata infoTable) {
    List result = new ArrayList();
    Query query = Queries.createQuery(infoTable.getType());
    // Retired rows and temporary branches must be included, or the retired rows this query selects
    // would be filtered out before the comparison.
    query.withFindRetired(true);
    query.withFindTemporaryBranches(true);
    query.compare(Retireable.RETIRED_DYNPROP.get(infoTable.getType()), Relop.NotEquals, RetireableInternalMethods.NON_RETIRED);
    Iterator i = query.select().keyIterator();
    while (i.hasNext()) {
      result.add(i.next());
    }
    // Sorting builds the actions in ascending key order: keys 30, 7 and 12 become actions for 7,
    // 12 and 30.
    Collections.sort(result, getKeyComparator());
    return result;
  }

  /**
   * Always throws, and the deferred object's toString is included in the message.
   */
  protected Object translateDeferredToActionable(Object deferred) throws TransactionException {
    throw new UnsupportedOperationException("translateDeferredToActionable not supported for "+deferred.toString());
  }
}
