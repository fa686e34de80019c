package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.H2DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.MicrosoftDBStatisticsSupport;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.instrumentation.UninstrumentedSQLInstrumentor;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.GWRunnable;
import com.elnovio.util.Throw;

import gw.entity.IEntityType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DataImportUtil
{
  /**
   * Drops statistics on all empty read-only tables.
   *
   * If running on MSQL Server, or H2 then the actual dropping is skipped.
   *
   * @return A map containing all read-only tables and their sizes at the time of dropping. Will return null if the
   *         actual dropping was not performed (ie : if there is no statistics support or the execution is on
   *         MSQL Server or H2).
   */
  public static Map dropTableStatsIfNecessary()
  {
    // A null map means statistics do not matter on this platform. Callers pass the returned map
    // unchanged to updateTableStatsIfNecessary, which then does nothing.
    final Map origTableSizes = getReadOnlyTableSizesIfTableStatsMatter();

    if (origTableSizes != null)
    {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Dropping statistics on empty read-only tables...");

      try
      {
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable()
        {
          @Override
          public void run() throws Exception
          {
            dropStatsOnEmptyReadOnlyTables(origTableSizes);
          }
        }));

        PLLoggerCategory.SERVER_RUNLEVEL.info("Read-only table statistics dropped.");
      }
      catch (TransactionException e)
      {
        // A failed drop is only logged. The sizes are still returned, so the later update step
        // still runs.
        PLLoggerCategory.SERVER_RUNLEVEL.info("Could not drop read-only table statistics.");
      }
    }

    return origTableSizes;
  }

  /**
   * Updates read-only table statistics if necessary. Compares the table sizes to see if statistics are stale
   * (changes more than 20%). If they are, then update stats.
   *
   * @param origTableSizes
   *          A map containing all read-only tables and their sizes before the table stats might have been dropped.
   *          If this argument is null, then the actual updating is skipped.
   *
   */
  public static void updateTableStatsIfNecessary(final Map origTableSizes)
  {
    if (origTableSizes != null)
    {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Updating read-only table statistics...");

      try
      {
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable()
        {
          @Override
          public void run() throws Exception
          {
            final Map currTableSizes = getReadOnlyTableSizes();

            updateStatsOnReadOnlyTables(origTableSizes, currTableSizes);
          }

        }));

        PLLoggerCategory.SERVER_RUNLEVEL.info("Read-only table statistics updated.");
      }
      catch (TransactionException e)
      {
        PLLoggerCategory.SERVER_RUNLEVEL.warn("Could not update read-only table statistics." + e.getMessage());
      }
    }
  }

  /**
   * For MS SQL Server, and H2 table statistics is not an issue.
   *
   * @return A map of all read-only tables and their current sizes, if table statistics matters for
   *         the current dialect, and null otherwise.
   */
  private static Map getReadOnlyTableSizesIfTableStatsMatter()
  {
    final boolean statsMatter;
    final DBStatisticsSupport statsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();

    // Statistics matter only when a statistics support exists and it is neither the SQL Server nor
    // the H2 implementation.
    statsMatter = statsSupport != null &&
            !(statsSupport instanceof MicrosoftDBStatisticsSupport) &&
            !(statsSupport instanceof H2DBStatisticsSupport);

    // -- Get read-only table sizes (if necessary)

    final Map res = statsMatter ? getReadOnlyTableSizes() : null;
    return res;
  }

  /**
   * @return A map of all read-only tables and their sizes.
   */
  private static Map getReadOnlyTableSizes()
  {
    final Set readOnlyEntities = getRootReadOnlyEntityTypes();

    final Map res = new HashMap(readOnlyEntities.size());

    final Iterator it = readOnlyEntities.iterator();

    while (it.hasNext())
    {
      final IEntityType type = (IEntityType) it.next();
      // Sizes are stored as Integer values, which both the drop and update steps cast back to
      // Integer.
      res.put(type, StaticInt.get(getTableSize(type)));
    }

    return res;
  }

  /**
   * Counts all rows of the type through a query, so the count covers the whole root table.
   */
  private static int getTableSize(IEntityType type)
  {
    QueryImpl query = new QueryImpl(type);
    final int numRows = query.getProcessor().getCount();
    return numRows;
  }

  /**
   * Drops statistics on all empty read-only tables.
   *
   * @param origTableSizes
   *          Original table sizes.
   */
  private static void dropStatsOnEmptyReadOnlyTables(Map origTableSizes)
  {
    ArgCheck.nonNull(origTableSizes, "origTableSizes");

    final Database db = DatabaseDependencies.getDatabase();
    final DBStatisticsSupport statsSupport = db.getDBStatisticsSupport();
    final DataModel dataModel = db.getDataModel();
    final String schemaName = db.getSchemaName();

    Throw.unless(statsSupport != null ? null : "Null statsSupport");
    Throw.unless(dataModel != null ? null : "Null dataModel");
    Throw.unless(schemaName != null ? null : "Null schemaName");

    final Iterator it = origTableSizes.entrySet().iterator();

    while (it.hasNext())
    {
      final Map.Entry entry = (Map.Entry) it.next();
      final Integer numRows = (Integer) entry.getValue();

      // Only tables that were empty when the sizes were captured lose their statistics.
      if (numRows.intValue() == 0)
      {
        final DBTable dbTable = dataModel.getDBTable((IEntityType) entry.getKey());

        statsSupport.deleteDatabaseStatistics(UninstrumentedSQLInstrumentor.getInstance(), schemaName, dbTable);
      }
    }
  }

  /**
   * Updates statistics on all read-only tables such that statistics are up-to-date. This
   * is determined by looking at the oldTableSizes and currTableSizes; if they differ
   * by more than 20%, then stats are re-collected.
   *
   * @param origTableSizes  Table sizes before table stats were dropped
   * @param currTableSizes  Current table sizes
   */
  private static void updateStatsOnReadOnlyTables(Map origTableSizes, Map currTableSizes)
  {
    ArgCheck.nonNull(origTableSizes, "origTableSizes");
    ArgCheck.nonNull(currTableSizes, "currTableSizes");

    final Database db = DatabaseDependencies.getDatabase();
    final DBStatisticsSupport statsSupport = db.getDBStatisticsSupport();

    // With no statistics support there is nothing to recollect, so the call returns quietly.
    if (statsSupport == null)
    {
      return; // db does not support for collecting statistics
    }

    final DataModel dataModel = db.getDataModel();
    final String schemaName = db.getSchemaName();

    Throw.unless(dataModel != null ? null : "Null dataModel");
    Throw.unless(schemaName != null ? null : "Null schemaName");

    // Synch the index names in the in-memory model to the on-disk names before updating statistics.
    dataModel.synchIndexNamesInDataModelToOnDiskNames(null, true);

    // -- Actual stat-collection code

    final Iterator it = currTableSizes.entrySet().iterator();

    while (it.hasNext())
    {
      final Map.Entry entry = (Map.Entry) it.next();
      final IEntityType type = (IEntityType) entry.getKey();

      // Every key in currTableSizes must also be in origTableSizes, or unboxing the missing value
      // throws. Both maps are keyed by the same cached read-only type set.
      final int oldSize = ((Integer)origTableSizes.get(type)).intValue();
      Throw.unless(oldSize >= 0, "negative table size");

      final int newSize = ((Integer) entry.getValue()).intValue();

      // Stats are kept only when the old size is non-zero and the change is at most 20%, checked
      // in integers. Old 1000 and new 1200 gives 5*200 = 1000 <= 1000, so stats are kept; new 1201
      // triggers recollection. An old size of 0 always recollects.
      if (oldSize != 0 && 5 * Math.abs(newSize - oldSize) <= oldSize)
      {
        // next iteration, size is within bounds - no need to recollect stats
        continue;
      }

      final DBTable dbTable = dataModel.getDBTable(type);

      statsSupport.updateDatabaseStatistics(UninstrumentedSQLInstrumentor.getInstance(), schemaName, dbTable);
    }
  }

  private static Set _readOnlyTypes = null;
  /**
   * The set is built on the first call and the same instance is returned afterwards, so entity
   * types added later are not picked up.
   */
  public static Set getRootReadOnlyEntityTypes()
  {
    if (_readOnlyTypes == null)
    {
      _readOnlyTypes = new HashSet();

      final Set entityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
      for (Iterator iterator = entityTypes.iterator(); iterator.hasNext();)
      {
        // Subtypes map to their root type, so each table hierarchy appears once in the set.
        final IEntityType rootType = ((IEntityType) iterator.next()).getRootType();
        if (((IEntityTypeInternal) rootType).isReadOnly())
        {
          _readOnlyTypes.add(rootType);
        }
      }
    }

    return _readOnlyTypes;
  }
}
