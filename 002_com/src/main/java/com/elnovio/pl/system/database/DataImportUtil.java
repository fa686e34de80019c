package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.dbstatistics.H2DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.MicrosoftDBStatisticsSupport;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;
import gw.pl.util.GWRunnable;
import gw.pl.util.StaticInt;
import gw.pl.util.Throw;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Brackets a bulk load of read-only tables. Sizes are recorded and statistics dropped on empty
 * tables before the load, then statistics are refreshed afterwards. Pass the map returned by
 * dropTableStatsIfNecessary to updateTableStatsIfNecessary.
 */
public class DataImportUtil
{
  /**
   * This is filled lazily by getRootReadOnlyEntityTypes and reused afterwards.
   */
  private static Set<IEntityType> _readOnlyTypes = null;

  /**
   * Gets the number of rows in the read-only tables in the database and drops the statistics of
   * the empty ones if the DB is configured to use table statistics.
   *
   * @return a map containing the original number of rows of all read-only tables,
   *     or null if the DB is not configured to use table statistics.
   */
  public static Map<IEntityType, Integer> dropTableStatsIfNecessary()
  {
    // Null here means statistics do not matter. Then nothing is dropped and null is returned,
    // which makes the later update a no-op.
    Map<IEntityType, Integer> origTableSizes = getReadOnlyTableSizesIfTableStatsMatter();
    if (origTableSizes != null) {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Dropping statistics on empty read-only tables...");
      try {
        // If the transaction fails, this is logged at info level and the sizes are still returned,
        // so the update step runs anyway.
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable() {
          public void run() throws Exception {
            dropStatsOnEmptyReadOnlyTables(origTableSizes);
          }
        }));
        PLLoggerCategory.SERVER_RUNLEVEL.info("Read-only table statistics dropped.");
      }
      catch (TransactionException e) {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Could not drop read-only table statistics.");
      }
    }
    return origTableSizes;
  }

  /**
   * Gets the current number of rows in the read-only tables and compares it with
   * the original number of rows of all such tables in the database, creating new statistics or
   * refreshing existing statistics as necessary.
   *
   * @param origTableSizes the originals sizes obtained via getReadOnlyTableSizes
   */
  public static void updateTableStatsIfNecessary(final Map<IEntityType, Integer> origTableSizes)
  {
    if (origTableSizes != null) {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Updating read-only table statistics...");
      try {
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable() {
          public void run() throws Exception {
            // Sizes are counted again inside the new transaction, after the imported data is in
            // place.
            Map<IEntityType, Integer> currTableSizes = getReadOnlyTableSizes();
            updateStatsOnReadOnlyTables(origTableSizes, currTableSizes);
          }
        }));
        PLLoggerCategory.SERVER_RUNLEVEL.info("Read-only table statistics updated.");
      }
      catch (TransactionException e) {
        PLLoggerCategory.SERVER_RUNLEVEL.warn("Could not update read-only table statistics." + e.getMessage());
      }
    }
  }

  /** @return a map if the DB is configured to use table statistics; null otherwise */
  private static Map<IEntityType, Integer> getReadOnlyTableSizesIfTableStatsMatter()
  {
    com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport statsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    // No statistics work is done for Microsoft or H2 support, or when the database has no
    // statistics support at all.
    boolean statsMatter = statsSupport!= null &&
            !(statsSupport instanceof MicrosoftDBStatisticsSupport)
            && !(statsSupport instanceof H2DBStatisticsSupport);
    Map<IEntityType, Integer> res = statsMatter ? getReadOnlyTableSizes() : null;
    return res;
  }

  /** @return a map containing the current number of rows of read-only tables in the database */
  private static Map<IEntityType, Integer> getReadOnlyTableSizes()
  {
    Set<IEntityType> readOnlyEntities = getRootReadOnlyEntityTypes();
    Map<IEntityType, Integer> res = new HashMap<IEntityType, Integer>(readOnlyEntities.size());
    for (IEntityType type : readOnlyEntities)
    {
      res.put(type, StaticInt.get(getTableSize(type)));
    }
    return res;
  }

  /** @return the number of rows in the table corresponding to the given entity */
  private static int getTableSize(IEntityType type)
  {
    QueryImpl query = new QueryImpl(type);
    int numRows = query.getProcessor().getCount();
    return numRows;
  }

  /**
   * Drops the engine table statistics for any table that has zero rows.
   *
   * @param origTableSizes the original sizes of the tables, in rows, keyed by entity type
   */
  private static void dropStatsOnEmptyReadOnlyTables(Map<IEntityType, Integer> origTableSizes) {
    ArgCheck.nonNull(origTableSizes, "origTableSizes");
    Database db = DatabaseDependencies.getDatabase();
    com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport statsSupport = DatabaseDependencies.getDatabase()
      .getDBStatisticsSupport();
    DataModel dataModel = db.getDataModel();
    String schemaName = db.getSchemaName();
    Throw.unless(statsSupport != null ? null : "Null statsSupport");
    Throw.unless(dataModel != null ? null : "Null dataModel");
    Throw.unless(schemaName != null ? null : "Null schemaName");
    for (Map.Entry<IEntityType, Integer> entry : origTableSizes.entrySet()) {
      Integer numRows = entry.getValue();
      // Statistics are dropped only for tables that had exactly zero rows.
      if (numRows == 0)
      {
      	DBTable dbTable = dataModel.getDBTable(entry.getKey());
        statsSupport.deleteDatabaseStatistics(schemaName, dbTable);
      }
    }
  }

  /**
   * Updates the engine table statistics for empty tables that are now non-empty. Also updates table
   * statistics for any tables that were and still are non-empty if the current table size differs
   * from the original table size by more than 20% of the original size.
   *
   * @param currTableSizes the sizes of the tables after committing data, in rows, keyed by entity type
   * @param origTableSizes the original sizes of the tables, in rows, keyed by entity type
   */
  private static void updateStatsOnReadOnlyTables(final Map<IEntityType, Integer> origTableSizes,
      final Map<IEntityType, Integer> currTableSizes) {
    ArgCheck.nonNull(origTableSizes, "origTableSizes");
    ArgCheck.nonNull(currTableSizes, "currTableSizes");
    Database db = DatabaseDependencies.getDatabase();
    com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport statsSupport = DatabaseDependencies.getDatabase()
      .getDBStatisticsSupport();
    // Unlike the drop path, missing statistics support returns quietly here instead of failing.
    if (statsSupport == null)
      return;
    DataModel dataModel = db.getDataModel();
    String schemaName = db.getSchemaName();
    Throw.unless(dataModel != null ? null : "Null dataModel");
    Throw.unless(schemaName != null ? null : "Null schemaName");
    // synch index names in the data model to the on-disk names
    dataModel.synchIndexNamesInDataModelToOnDiskNames(null, true);
    // Every type here must also be a key of origTableSizes. Both maps are built from the same
    // cached set of root read-only types.
    for (Map.Entry<IEntityType, Integer> entry : currTableSizes.entrySet()) {
      IEntityType type = entry.getKey();
      int oldSize = origTableSizes.get(type);
      Throw.unless(oldSize >= 0, "negative table size");
      int newSize = entry.getValue();
      // update stats if previously empty or size is significantly different
      if (!(oldSize == 0 || 5 * Math.abs(newSize - oldSize) > oldSize))
      {
        continue;
      }
      DBTable dbTable = dataModel.getDBTable(type);
      statsSupport.updateDatabaseStatistics(schemaName, dbTable);
    }
  }

  /**
   * Only root types are kept, so subtypes sharing one root count once. The set is built on the
   * first call and the shown code never rebuilds it.
   */
  public static Set<IEntityType> getRootReadOnlyEntityTypes()
  {
    if (_readOnlyTypes == null) {
      _readOnlyTypes = new HashSet<IEntityType>();
      Set<IEntityType> entityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
      for (IEntityType entityType : entityTypes) {
        IEntityType rootType = entityType.getRootType();
        // Every root type is assumed to implement IEntityTypeInternal.
        if (((IEntityTypeInternal) rootType).isReadOnly()) {
          _readOnlyTypes.add(rootType);
        }
      }
    }
    return _readOnlyTypes;
  }
}
