package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.LoaderConfiguration;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.util.List;

/**
 * DBTableDeferrableIndexes: counts and drops the deferrable indexes of a table.
 */
public class DBTableDeferrableIndexes {
  private DBTable _dbTable = null;
  private TableSchema _tableSchema;

  public DBTableDeferrableIndexes(DBTable dbTable, TableSchema tableSchema) {
    _dbTable = dbTable;
    _tableSchema = tableSchema;
  }

  /**
   * Count the number of deferrable indexes used by this table.
   *
   * @return the number of deferrable indexes used by this table.
   */
  public long countDeferrableIndexes() {

    // Counts an index only when it is deferrable in the data model and also present in the
    // database. Indexes found on only one side are not counted.
    long numIndexes = 0;

    for (IndexPair indexPair : DatabaseDependencies.getDatabase().getDataModel()
        .buildIndexPairs(_tableSchema,_dbTable.getColumnBasedIndexes())) {
      DBColumnBasedIndex dataModelIndex = indexPair.getDataModelIndex();

      if (indexPair.getDbIndex() != null && dataModelIndex != null) {
        if (dataModelIndex.isDeferrable()) {
          numIndexes++;
        }
      }
    }

    return numIndexes;
  }

  /**
   * Drop all indexes for this table that are marked as deferrable and are configured to be dropped
   * in the loader configuration.
   *
   * @return the number of indexes dropped.
   */
  public long dropDeferrableIndexes() {
    LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
    long numIndexesDropped = 0;

    // Drops an index only when it is deferrable, exists in the database, and its loader settings
    // say to drop it. Each drop runs at once, one index at a time.
    for (IndexPair indexPair : DatabaseDependencies.getDatabase().getDataModel()
        .buildIndexPairs(_tableSchema,_dbTable.getColumnBasedIndexes())) {
      DBColumnBasedIndex dataModelIndex = indexPair.getDataModelIndex();
      if (dataModelIndex != null && dataModelIndex.isDeferrable()) {
        ColumnBasedIndexSchema dbIndex = indexPair.getDbIndex();
        if (dbIndex != null && indexConfiguredToBeDropped(lc, dbIndex)) {
          PLLoggerCategory.SERVER_DATABASE.debug("Dropping index for " + dbIndex.getName());

          List<String> dropIndexSQLs = DatabaseDependencies.getDatabase().getDBDdlSupport()
              .getDropIndexSQL(_dbTable.getName(), dbIndex.getName());

          DatabaseDependencies.getDatabaseAccessor().update(dropIndexSQLs);
          numIndexesDropped++;
        }
      }
    }
    return numIndexesDropped;
  }

  /**
   * Loader settings are looked up by table name and by the database index's key column names.
   */
  private boolean indexConfiguredToBeDropped(LoaderConfiguration lc, ColumnBasedIndexSchema dbIndex) {
    return lc.getLoaderForTable(_dbTable.getName()).
        getLoaderSettingsForIndex(_dbTable.getName(), dbIndex.getKeyColumnNames())
        .getDropThisIndex();
  }
}
