/*
 * Runs a bulk-purge batch process whose setup finds each retired root info row and turns its key
 * into one action. The actions are listed in ascending key order. Each action purges its root's
 * domain graph inside its own system-service transaction with a fresh bundle, so a failure on one
 * root does not stop the others. Failures are counted and logged, and every action counts as
 * completed whether it succeeded or not.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.batchprocessing.MultiPhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.util.GWRunnable;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.system.PLLoggerCategories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GraphPurgeBatchProcess extends MultiPhaseBatchProcess {
  public GraphPurgeBatchProcess() {
    super(BatchProcessType.TC_BULKPURGE.get());
  }

  protected List<BatchProcessAction> setup() {
    List<BatchProcessAction> actions = new ArrayList<BatchProcessAction>();
    actions.addAll(loadActionsToPurgeGraphFromInfo());
    return actions;
  }

  private BatchProcessAction getNewBatchProcessAction(final Key key) {
    return new BatchProcessAction() {
      public void act() {
        // Only TransactionException is caught; any other exception still passes through the
        // finally block, so completion is still counted.
        try {
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(
              new GWRunnable() {
                public void run()
                    throws Exception {
                  EntityBundle eb = new EntityBundleImpl();
                  RootInfo info = (RootInfo) eb.loadBean(key);
                  PLDependencies.getDomainGraphSupport().purgeDomainGraphInstance(info);
                }
              }));
        } catch (TransactionException e) {
          incrementOperationsFailed();
          // The bean is reloaded in a new bundle, outside the failed transaction, only to build a
          // display name for the log; if it is no longer found, nothing is logged.
          EntityBundle eb = new EntityBundleImpl();
          RootInfo info = (RootInfo) eb.loadBean(key);
          if (info != null) {
            String displayName = PLDependencies.getDomainGraphSupport().getInformationalString(info);
            PLLoggerCategories.ARCHIVING.info("On " + displayName, e);
          }
        } finally {
          // Runs for success and failure alike, so the completed count covers every attempted root
          // and the failed count is the subset that threw TransactionException.
          incrementOperationsCompleted();
        }
      }

      public String getDescription() {
        return "Purge data based on retired root info";
      }
    };
  }

  private List<BatchProcessAction> loadActionsToPurgeGraphFromInfo() {
    List<BatchProcessAction> list = new ArrayList<BatchProcessAction>();

    // Get the TableMetadata for the root info entity
    final TableMetadata infoTable = TableMetadata.getTableMetadata(PLDependencies.getDomainGraphSupport().getRootInfoType());

    List<Key> result = queryForRetiredRootInfos(infoTable);
    for (Key key : result) {
      list.add(getNewBatchProcessAction(key));
    }
    return list;
  }

   /**
    * Orders keys by integer value using comparisons rather than subtraction, which would overflow
    * for large values of opposite sign; for example, keys 12, 3, 7 sort to 3, 7, 12.
    */
   private Comparator getKeyComparator() {
    return new Comparator<Key>() {
      public int compare(Key a, Key b) {
        int aValue = a.getValue();
        int bValue = b.getValue();
        if (aValue == bValue) {
          return 0;
        }
        if (aValue > bValue) {
          return 1;
        }
        return -1;
      }
    };
  }

  protected List<Key> queryForRetiredRootInfos(final TableMetadata infoTable) {
    List<Key> result = new ArrayList<Key>();

    // Query for retired RootInfos
    Query query = new Query(infoTable.getType());
    // Retired and temporary-branch rows are opted into the query, and the compare then keeps only
    // rows whose retired value is not NON_RETIRED.
    query.withFindRetired(true);
    query.withFindTemporaryBranches(true);
    query.compare(EditableRetireable.RETIRED_DYNPROP.get(infoTable.getType()), Relop.NotEquals, EditableRetireable.NON_RETIRED);
    Iterator<Key> i = query.select().keyIterator();
    while (i.hasNext()) {
      result.add(i.next());
    }
     // sort by key value
     Collections.sort(result, getKeyComparator());

    return result;
  }

  /**
   * Every call throws UnsupportedOperationException carrying the deferred object's text; deferred
   * must be non-null, or toString itself throws NullPointerException.
   */
  protected Object translateDeferredToActionable(Object deferred) throws TransactionException {
    throw new UnsupportedOperationException("translateDeferredToActionable not supported for " + deferred.toString());
  }
}
