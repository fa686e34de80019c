/*
 * Clears stored profiler data from old history and instrumentation rows as a batch process. setup
 * computes one cutoff date from a configured day count and returns one DeleteTableAction per
 * entity type. Each action's act runs a system transaction that finds rows whose end or completion
 * time is before the cutoff, nulls their profiler-data column in a single update, logs the count
 * and evicts those rows from the global cache. The rows themselves are kept; only that column is
 * cleared.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.batchprocessing.MultiPhaseBatchProcess;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.InstrumentedMessage;
import entity.InstrumentedWorkerTask;
import entity.ProcessHistory;
import entity.SoapCallHistory;
import entity.StartablePluginHistory;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import typekey.BatchProcessType;

public class ProfilerDataPurgeBatchProcess extends MultiPhaseBatchProcess
{
  public ProfilerDataPurgeBatchProcess()
  {
    super( BatchProcessType.TC_PURGEPROFILERDATA.get() );
  }

  @Override
  protected List<BatchProcessAction> setup() throws Exception
  {
    // With a setting of 30, the cutoff is 30 days before the current date; a setting of 0 puts the
    // cutoff at the current date.
    final int days = PLConfigParameters.ProfilerDataPurgeDaysOld.getValue();
    Date now = DateUtil.currentDate();
    Date cutoff = DateUtil.addDays( now, -1 * days );
    // 4 is only the initial capacity; five actions are added, so the list grows.
    List<BatchProcessAction> actions = new ArrayList<>( 4 );
    // The cutoff is computed once, so all five tables are purged against the same instant.
    actions.add( new DeleteTableAction( ProcessHistory.TYPE.get(), ProcessHistory.COMPLETEDATE_PROP.get(), ProcessHistory.PROFILERDATA_PROP.get(), cutoff ) );
    actions.add( new DeleteTableAction( InstrumentedWorkerTask.TYPE.get(), InstrumentedWorkerTask.ENDTIME_PROP.get(), InstrumentedWorkerTask.PROFILERDATA_PROP.get(), cutoff ) );
    actions.add( new DeleteTableAction( SoapCallHistory.TYPE.get(), SoapCallHistory.COMPLETEDATE_PROP.get(), SoapCallHistory.PROFILERDATA_PROP.get(), cutoff ) );
    actions.add( new DeleteTableAction( InstrumentedMessage.TYPE.get(), InstrumentedMessage.ENDTIME_PROP.get(), InstrumentedMessage.PROFILERDATA_PROP.get(), cutoff ) );
    actions.add( new DeleteTableAction( StartablePluginHistory.TYPE.get(), StartablePluginHistory.COMPLETEDATE_PROP.get(), StartablePluginHistory.PROFILERDATA_PROP.get(), cutoff ) );
    return actions;
  }

  public String getDescription()
  {
    // Reads the setting afresh each time rather than reusing the value from setup.
    Integer days = PLConfigParameters.ProfilerDataPurgeDaysOld.getValue();
    return "purge(daysOld=" + days + ")";
  }

  /**
   * Holds the entity type, the timestamp column to compare, the column to clear and the cutoff;
   * every field is final.
   */
  final static class DeleteTableAction implements BatchProcessAction
  {
    private final IEntityType _entityTypeInfo;
    private final IEntityPropertyInfo _endTimePropertyInfo;
    private final IEntityPropertyInfo _profilerDataPropertyInfo;
    private final Date _cutoff;

    public DeleteTableAction( IEntityType entityTypeInfo, IEntityPropertyInfo endTimePropertyInfo, IEntityPropertyInfo profilerDataPropertyInfo, Date cutoff )
    {
      _entityTypeInfo = entityTypeInfo;
      _endTimePropertyInfo = endTimePropertyInfo;
      _profilerDataPropertyInfo = profilerDataPropertyInfo;
      _cutoff = cutoff;
    }

    public ProfilerTag getProfilerTag()
    {
      return ProfilerTag.PURGE_PROFILE_DATA;
    }

    public String getDescription()
    {
      return DisplayKey.get( "Java.Profiler.ProfilerDataPurgeBatchProcess.Purging", _entityTypeInfo.getDisplayName() );
    }

    public void act()
    {
      try
      {
        ServerDependencies.getTransactionManager().execute( new SystemServiceTransaction( new GWRunnable()
        {
          public void run() throws Exception
          {
            Query q = new QueryImpl( _entityTypeInfo );
            // Strictly less than the cutoff, so a row ending exactly at the cutoff keeps its data.
            q.getPrimaryTableObject().getRestriction().compare( _endTimePropertyInfo, Relop.LT_RELOP, _cutoff, true );
            IQueryBeanResult processor = q.getProcessor();
            // Keys of all matching rows are gathered into memory first, so the rows can be evicted
            // from the cache after the update.
            List<Key> keys = new ArrayList<>();
            for ( Iterator iterator = processor.keyIterator(); iterator.hasNext(); )
            {
              keys.add( (Key)iterator.next() );
            }

            Map<IEntityPropertyInfo, Integer> columnsToUpdate = new HashMap<>();
            // A null value in the map means the update sets the profiler-data column to null;
            // HashMap accepts null values.
            columnsToUpdate.put( _profilerDataPropertyInfo, null );
            // Reuses the same query for the update, and count is the number of rows the writer
            // reports changed, logged per entity type.
            int count = DatabaseDependencies.getDatabaseEntityWriter().update( columnsToUpdate, q );
            PLLoggerCategory.SERVER_BATCHPROCESS.info( DisplayKey.get( "Java.Profiler.ProfilerDataPurgeBatchProcess.Report", _entityTypeInfo.getDisplayName(), count ) );

            for ( Key key : keys )
            {
              // Evicts each matched row so cached copies do not keep serving the cleared profiler
              // data.
              PLDependencies.getGlobalCache().evictBean( key );
            }
          }
        } ) );
      }
      catch( TransactionException e )
      {
        // Wrapped unchecked because act declares no checked exceptions.
        throw new RuntimeException( e );
      }
    }
  }

}
