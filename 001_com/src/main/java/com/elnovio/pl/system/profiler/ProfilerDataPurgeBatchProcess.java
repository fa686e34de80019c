/*
 * Batch process that clears stored profiler data older than a configured age from five history
 * tables. Setup computes one cutoff date and builds a DeleteTableAction per table. Each action, in
 * its own system transaction, collects the keys of rows whose end or completion time is before the
 * cutoff. It then sets their profiler-data column to null with one bulk update, logs the count and
 * evicts those keys from the global cache. The rows themselves are kept.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.batchprocessing.MultiPhaseBatchProcess;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.messaging.InstrumentedMessage;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.util.GWRunnable;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfilerDataPurgeBatchProcess extends MultiPhaseBatchProcess {

  public ProfilerDataPurgeBatchProcess() {
    super(BatchProcessType.TC_PURGEPROFILERDATA.get());
  }

  protected String getDescription() {
    return PLDisplayKeys.Java_Profiler_ProfilerDataPurgeBatchProcess.localize();
  }

  protected List<BatchProcessAction> setup() throws Exception {

    // With the parameter at 30, the cutoff is 30 days before the current date; a value of 0 puts
    // the cutoff at now.
    int days = PLConfigParameters.ProfilerDataPurgeDaysOld.getValue().intValue();
    Date now = DateUtil.currentDate();
    Date cutoff = DateUtil.addDays(now, -1 * days);
    List<BatchProcessAction> actions = new ArrayList<BatchProcessAction>(4);
    // Each action pairs a table with the time column that decides a row's age and the column that
    // gets cleared.
    actions.add(new DeleteTableAction(ProcessHistory.TYPE.get(), ProcessHistory.COMPLETEDATE_PROP.get(), ProcessHistory.PROFILERDATA_PROP.get(), cutoff));
    actions.add(new DeleteTableAction(InstrumentedWorker.TYPE.get(), InstrumentedWorker.ENDTIME_PROP.get(), InstrumentedWorker.PROFILERDATA_PROP.get(), cutoff));
    actions.add(new DeleteTableAction(SoapCallHistory.TYPE.get(), SoapCallHistory.COMPLETEDATE_PROP.get(), SoapCallHistory.PROFILERDATA_PROP.get(), cutoff));
    actions.add(new DeleteTableAction(InstrumentedMessage.TYPE.get(), InstrumentedMessage.ENDTIME_PROP.get(), InstrumentedMessage.PROFILERDATA_PROP.get(), cutoff));
    actions.add(new DeleteTableAction(StartablePluginHistory.TYPE.get(), StartablePluginHistory.COMPLETEDATE_PROP.get(), StartablePluginHistory.PROFILERDATA_PROP.get(), cutoff));

    return actions;
  }

  /**
   * Despite its name, this action deletes no rows; it only nulls one column on the matching rows.
   */
  final static class DeleteTableAction implements BatchProcessAction {

    final private IEntityType _entityTypeInfo;
    final private IEntityPropertyInfo _endTimePropertyInfo;
    final private IEntityPropertyInfo _profilerDataPropertyInfo;
    final private Date _cutoff;

    public DeleteTableAction(IEntityType entityTypeInfo, IEntityPropertyInfo endTimePropertyInfo, IEntityPropertyInfo profilerDataPropertyInfor, Date cutoffDate) {
      _entityTypeInfo = entityTypeInfo;
      _endTimePropertyInfo = endTimePropertyInfo;
      _profilerDataPropertyInfo = profilerDataPropertyInfor;
      _cutoff = cutoffDate;
    }

    public String getDescription() {
      return PLDisplayKeys.Java_Profiler_ProfilerDataPurgeBatchProcess_Purging.localize(_entityTypeInfo.getDisplayName());
    }

    /**
     * Any TransactionException is wrapped in a RuntimeException because act declares no checked
     * exceptions.
     */
    public void act() {

      try {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {

          public void run() throws Exception {

            Query q = new QueryImpl(_entityTypeInfo);
            // The comparison is strictly less than, so a row ending exactly at the cutoff keeps
            // its data.
            q.getPrimaryTableObject().getRestriction().compare(_endTimePropertyInfo, Relop.LT_RELOP, _cutoff, true);
            IQueryBeanResult processor = q.getProcessor();

            // Keys are gathered from the same query before the update, so the rows to evict are
            // known; they are all held in memory at once.
            List<Key> keys = new ArrayList<Key>();
            Iterator iterator = processor.keyIterator();
            while(iterator.hasNext()) {
              keys.add((Key)iterator.next());
            }

            Map<IEntityPropertyInfo, Integer> columnsToUpdate = new HashMap<IEntityPropertyInfo, Integer>();
            // The null value sets the profiler-data column to null on every row the query matches.
            columnsToUpdate.put(_profilerDataPropertyInfo, null);
            int count = DatabaseDependencies.getDatabaseEntityWriter().update(columnsToUpdate, q);
            PLLoggerCategory.SERVER_BATCHPROCESS.info(PLDisplayKeys.Java_Profiler_ProfilerDataPurgeBatchProcess_Report.localize(_entityTypeInfo.getDisplayName(), count));

            // Cached beans for these rows would still carry the old profiler data, so each key is
            // evicted from the global cache.
            for(Key key : keys) {
              PLDependencies.getGlobalCache().evictBean(key);
            }
          }
        }));
      } catch(TransactionException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
