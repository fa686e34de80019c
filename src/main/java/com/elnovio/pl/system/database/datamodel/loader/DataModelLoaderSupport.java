/*
 * Drives the database side of a bulk data load, working on the staging tables and the source
 * tables behind them. It builds a loader context with row and block counts for each table,
 * collects SQL integrity checks for each staging table, and prepares column-encryption tasks. The
 * public cleanup steps each check that they run in a transaction with no writes yet, record a
 * LoadStep with numbered LoadOperations in a fresh bundle, run SQL on the active connection, and
 * commit that record through the container context. The integrity-check, load, clear-overwritten
 * and row-number phases go to wrapper objects that persist their beans before executing. Inserted
 * bundle beans can also be written into staging tables, taking generated public IDs from a static
 * counter per supertype that every instance shares.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.config.LoaderTableSettings;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderContext;
import com.elnovio.pl.system.database.datamodel.LoaderContextElement;
import com.elnovio.pl.system.database.datamodel.LoaderContextIndexElement;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.schema.ColumnEncryptionRunnable;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.KeyableBean;
import entity.LoadCommand;
import entity.LoadError;
import entity.LoadErrorRow;
import entity.LoadOperation;
import entity.LoadRowCount;
import entity.LoadStep;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.Assert;
import gw.util.CiHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.LoadCommandType;
import typekey.LoadStepType;

/**
 * Database level support for data load. Operates on the set of staging tables and their
 * corresponding source tables.
 */
public class DataModelLoaderSupport {
  /**
   * Lock object for the public ID counters; getUniquePublicID synchronizes on this single boxed
   * value, which is created once with the class.
   */
  private static final Object _publicIDSynch = 666;
  /**
   * Maps each root supertype name to the last counter value handed out. It is static, so all
   * instances share it, and clearUsedPublicIDs empties it.
   */
  static final Map<String, Integer> _uniquePublicIdsBySuperType = new HashMap<String, Integer>();

  /**
   * Builds a context with bean creation turned on, so each table's counts are also saved as a
   * LoadRowCount bean when a load command is given.
   */
  public LoaderContext createLoaderContext(LoadCommand loadCommand, boolean updateDBStatisticsWithEstimates, boolean allowRefsToExistingNonAdminRows, Integer numThreadsIntegrityChecking) {
    return createLoaderContextCore(loadCommand, updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, true,
        numThreadsIntegrityChecking);
  }

  /**
   * Returns one encryption runnable for each loadable table that has encrypted columns to process
   * in its staging table. The registry is checked first, and any error stops the work before a
   * runnable is built.
   */
  public List<ColumnEncryptionRunnable> createStagingTableEncryptionRunnables(LoaderIntegrityCheckContainerContext loaderContext) {
    List<ColumnEncryptionRunnable> encryptionBlocks = new ArrayList<ColumnEncryptionRunnable>();
    EncryptedColumnRegistry encryptedColumnRegistry = DatabaseDependencies.getEncryptedColumnRegistry();
    // Resets the registry before it is verified, so the checks and the column map below both
    // reflect that reset.
    encryptedColumnRegistry.reinitObjects();
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();

    // ensure that the encrypted column registry is valid before we do the encryption.
    // if there are any invalid values, throw an exception with all of the errors
    List<String> errorList = encryptedColumnRegistry.verifyEncryptedColumns(dataModel);
    if (errorList.size() > 0) {
      throw new RuntimeException("Encrypted column registry verification errors: " + errorList);
    }

    Map<String, Set<String>> encryptedColumnNamesByTableName = encryptedColumnRegistry.getEncryptedColumnNamesByTableName();
    for (String tableName : encryptedColumnNamesByTableName.keySet()) {
      DBTable dbTable = dataModel.getDBTableByName(tableName);
      // Skips tables that are not loadable and tables whose staging table overwrites the whole
      // table.
      if (!dbTable.isLoadable() || dbTable.getTableMetadata().isOverwrittenInStagingTable()) {
        continue;
      }
      List<SourceColumn> columnsToEncrypt = new ArrayList<SourceColumn>();
      for ( SourceColumn sc: dbTable.getAllEncryptedColumns()) {
        // Keeps only columns that are loadable and not overwritten in staging; other encrypted
        // columns of the table are left alone.
        if (!sc.isOverwrittenInStagingTable() && sc.isLoadable()) {
          columnsToEncrypt.add(sc);
        }
      }
      // A table with no qualifying columns gets no runnable at all.
      if (!columnsToEncrypt.isEmpty()) {
        encryptionBlocks.add(new ColumnEncryptionRunnable(dbTable.getStagingTable(), columnsToEncrypt, loaderContext));
      }
    }
    // Sorts by table name so the result does not depend on the map's key order. For example,
    // runnables for "B" and "A" come back as A, B; the comparison is case-sensitive.
    Collections.sort(encryptionBlocks, (o1, o2) -> {
      String table1 = o1.getTableName();
      String table2 = o2.getTableName();
      return table1.compareTo(table2);
    });
    return encryptionBlocks;
  }

  /**
   * Uses a temporary context with no load command, no beans and no thread count, closed by
   * try-with-resources on return. A null container means every staging table in the data model is
   * used. Tables that overwrite staging are left out of the map, while every other table gets an
   * entry, even if its list is empty.
   */
  public Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> getLoaderIntegrityChecks(LoaderIntegrityCheckContainerContext liccc, boolean updateDBStatisticsWithEstimates, boolean allowRefsToExistingNonAdminRows) {
    try (LoaderContext loaderContext = createLoaderContextCore(null, updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, false, null)) {
      Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> loaderIntegrityChecksByStagingTable = new HashMap<DBStagingTable, List<LoaderSQLIntegrityCheck>>();

      List<DBStagingTable> stagingTables;
      if (liccc != null) {
        stagingTables = liccc.getDBStagingTables();
      } else {
        stagingTables = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
      }

      for (DBStagingTable stagingTable : stagingTables) {
        if (stagingTable.getLoaderSupport().overwriteStagingTable()) {
          continue;
        }
        List<LoaderSQLIntegrityCheck> integrityChecks = new ArrayList<LoaderSQLIntegrityCheck>();
        loaderIntegrityChecksByStagingTable.put(stagingTable, integrityChecks);

        // The raw iterator can yield objects of other types; only LoaderSQLIntegrityCheck
        // instances are kept.
        for (Iterator checkIterator = stagingTable.getLoaderSupport().getLoaderIntegrityCheckIterator(loaderContext); checkIterator.hasNext(); ) {
          Object object = checkIterator.next();
          if (object instanceof LoaderSQLIntegrityCheck ) {
            integrityChecks.add((LoaderSQLIntegrityCheck) object);
          }
        }
      }
      return loaderIntegrityChecksByStagingTable;
    }
  }

  /**
   * Adds one element per staging table, holding source and staging row and block counts plus
   * projected index block counts, and then builds the integrity checks from those elements.
   */
  protected LoaderContext createLoaderContextCore(LoadCommand loadCommand, boolean updateDBStatisticsWithEstimates,
      boolean allowRefsToExistingNonAdminRows, boolean createBeans, Integer numThreadsIntegrityChecking) {
    LoaderContext loaderContext = new LoaderContext(loadCommand);
    loaderContext.setUpdateDBStatisticsWithEstimates(updateDBStatisticsWithEstimates);
    loaderContext.setOkayToReferenceExistingNonAdminRows(allowRefsToExistingNonAdminRows);

    // Preload a quick row count for every table that could possibly be part of the load
    boolean shouldRecordRowCounts = false;
    if ( loadCommand != null ) {
      LoadCommandType commandType = loadCommand.getCommandType();
      // Source row counts are recorded only for the SOURCELOADED, ZONESOURCELOADED and
      // INTEGRITYCHECKED command types; in every other case, including a null command, the source
      // count is 0.
      shouldRecordRowCounts = commandType.equals(LoadCommandType.TC_SOURCELOADED) || commandType.equals(LoadCommandType.TC_ZONESOURCELOADED) || commandType.equals(LoadCommandType.TC_INTEGRITYCHECKED);
    }

    // On Oracle, when statistics are not being updated with estimates, one dictionary query gives
    // estimated counts for all tables instead of counting each table.
    boolean useOracleEstimatesInsteadOfActualCount = DBType.getCurrentType().isOracle() && !loaderContext.getUpdateDBStatisticsWithEstimates();
    Map<String, Long> tableNameToQuickRowCount;
    // The map is filled only when both flags hold; the lookup below is reached only in that same
    // case, so the null branch is never read.
    if (shouldRecordRowCounts && useOracleEstimatesInsteadOfActualCount) {
      tableNameToQuickRowCount = readQuickOracleRowCounts();
    } else {
      tableNameToQuickRowCount = null;
    }

    List<DBStagingTable> stagingTables = loaderContext.getDBStagingTables();
    for (DBStagingTable stagingTable : stagingTables) {
      DBTable dbTable = stagingTable.getDBTable();

      // The staging count uses the staging table's own parallelism setting; the settings are
      // looked up again for the source table before the source count.
      LoaderTableSettings lts = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getLoaderForTable(stagingTable.getName());
      long stagingCount = stagingTable.getRowCount(lts.getDegreeOfParallelismForTableRowCounts());

      lts = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getLoaderForTable(dbTable.getName());
      long sourceCount;
      if (shouldRecordRowCounts) {
        if (useOracleEstimatesInsteadOfActualCount) {
          Long quickRowCount = tableNameToQuickRowCount.get(dbTable.getName());
          // A source table missing from the dictionary result counts as 0 rows.
          sourceCount = quickRowCount == null ? 0 : quickRowCount;
        } else {
          sourceCount = dbTable.getRowCount(lts.getDegreeOfParallelismForTableRowCounts());
        }
      } else {
        sourceCount = 0;
      }
      
      int stagingBlockCount = stagingTable.getBlockCount();
      int sourceBlockCount = dbTable.getBlockCount();
      // The ratio of staging blocks to source blocks, scaled by 0.01, with zero source blocks
      // treated as 1. For example, 50 staging blocks over 200 source blocks gives 0.25 × 0.01 =
      // 0.0025.
      double percentBlockCountIncrease = ((double) stagingBlockCount / (sourceBlockCount == 0 ? 1 : sourceBlockCount)) * .01;

      LoaderContextElement lce = new LoaderContextElement(loaderContext, stagingTable, sourceCount,
          stagingCount, sourceBlockCount, stagingBlockCount);

      // The bean is committed table by table, inside the loop, rather than once after all tables.
      if (createBeans && loadCommand != null) {
        Bundle bundle = loadCommand.getBundle();
        LoadRowCount rowCountBean = (LoadRowCount) bundle.newBeanInstance(LoadRowCount.TYPE.get());
        rowCountBean.setLoadCommand(loadCommand);
        rowCountBean.setSourceTableName(stagingTable.getDBTable().getName());
        rowCountBean.setSourceRowCount(sourceCount);
        rowCountBean.setSourceBlockCount(sourceBlockCount);
        rowCountBean.setStagingTableName(stagingTable.getName());
        rowCountBean.setStagingRowCount(stagingCount);
        rowCountBean.setStagingBlockCount(stagingBlockCount);
        loaderContext.commitInstrumentation(bundle);
      }

      // Each column-based index gets its current and projected block counts. The primary key index
      // is handled after this, with its block count taken from catalog support.
      DBColumnBasedIndex[] indexes = dbTable.getColumnBasedIndexes();
      for (DBColumnBasedIndex index : indexes) {
        int indexBlockCount = index.getBlockCount();
        int newBlockCount = getNewBlockCount(stagingBlockCount, percentBlockCountIncrease, indexBlockCount);
        LoaderContextIndexElement lcie = new LoaderContextIndexElement(lce, index.getName(), index.getBlockCount(), newBlockCount);
        lce.addLoadContextIndexElement(lcie);
      }

      String primaryKeyIndexName = dbTable.getPrimaryKey().getIndexName();
      int indexBlockCount = DatabaseDependencies.getDatabase().getDBCatalogSupport().getIndexBlockCount(dbTable.getName(), primaryKeyIndexName);
      int newBlockCount = getNewBlockCount(stagingBlockCount, percentBlockCountIncrease, indexBlockCount);
      lce.addLoadContextIndexElement(new LoaderContextIndexElement(lce, primaryKeyIndexName, indexBlockCount, newBlockCount));

      loaderContext.addElement(dbTable, lce);
    }
    // Runs only after every table element has been added to the context.
    loaderContext.buildLoaderIntegrityChecks();

    // May be null, as it is for the context built in getLoaderIntegrityChecks.
    loaderContext.setNumThreadsIntegrityChecking(numThreadsIntegrityChecking);

    return loaderContext;
  }

  /**
   * Estimates each table's rows as the last gathered NUM_ROWS plus the inserts and minus the
   * deletes tracked since then. The left join keeps tables with no modification row; their nulls
   * read as 0 through getLong. PARTITION_NAME IS NULL picks the table-level modification row, and
   * the LIKE limits the result to tables with the schema prefix.
   */
  private Map<String, Long> readQuickOracleRowCounts() {
    String prefix = SchemaConstants.getConstants().getTablePrefix().toUpperCase();
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    queryBuilder.append(
        "SELECT UT.TABLE_NAME, UT.NUM_ROWS, UTM.INSERTS, UTM.DELETES " +
        "FROM USER_TABLES UT LEFT OUTER JOIN USER_TAB_MODIFICATIONS UTM ON UT.TABLE_NAME = UTM.TABLE_NAME AND UTM.PARTITION_NAME IS NULL")
          .append(" WHERE UT.TABLE_NAME LIKE '").append(prefix).append("%'");
    // Case-insensitive, so lookups by data model table name match the upper-case names from the
    // dictionary.
    final Map<String, Long> tableNameToQuickRowCount = new CiHashMap<String, Long>();
    DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder, new ResultSetHandler()  {
      public void readRow(ResultSet rs) throws SQLException {
        String tableName = rs.getString(1);
        long rowCount = rs.getLong(2);
        long inserts = rs.getLong(3);
        long deletes = rs.getLong(4);
        // For example, 1000 rows with 200 inserts and 50 deletes gives 1150.
        tableNameToQuickRowCount.put(tableName, rowCount + inserts - deletes);
      }
    });
    return Collections.unmodifiableMap(tableNameToQuickRowCount); 
  }

  /**
   * An existing index grows by the ratio: 400 blocks with 0.0025 gives (int) 401.0 = 401. An empty
   * index with staging data gets a tenth of the staging blocks and at least 1, so 25 gives 2 and 5
   * gives 1. With no staging blocks the result is 0.
   */
  private int getNewBlockCount(int stagingBlockCount, double percentBlockCountIncrease,  int indexBlockCount) {
    int newBlockCount = 0;
    if (indexBlockCount > 0) {
      newBlockCount = (int) (indexBlockCount + (indexBlockCount * percentBlockCountIncrease));
    } else if (stagingBlockCount > 0) {
      newBlockCount = Math.max(stagingBlockCount / 10, 1);
    }
    return newBlockCount;
  }

  /**
   * Unlike loadPhase, this does not check for a pristine transaction before it persists and
   * executes.
   */
  public DBLoadResult integrityCheckPhase(LoaderIntegrityCheckContainerContext liccc) {
    DataModelIntegrityCheckPhaseWrapper dmicpWrapper = new DataModelIntegrityCheckPhaseWrapper(liccc);
    dmicpWrapper.persistBeans();
    return dmicpWrapper.execute();
  }

  /**
   * Counts the rows before truncating, so the operation records how many rows were removed; an
   * empty table leaves the count at the 0 set by createOperation.
   */
  public void clearExclusionTable(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();
    // This bundle holds only the step and operation beans, which are committed at the end through
    // the container context.
    Bundle bundle = new EntityBundleImpl();
    LoadStep ls = liccc.createAndPushStep(bundle, liccc.getLoadCommandID(), LoadStepType.TC_EXCLUSIONCLEARED);
    ls.setStartTime(PLDependencies.getSystemClock().getDateTime());

    String sql = "SELECT COUNT(*) FROM " + getLoaderExclusionTable();
    int rowCount = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);

    LoadOperation op = createOperation(bundle, ls, 0, 0, getLoaderExclusionTable(), 1);
    sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(getLoaderExclusionTable());
    ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
    if (rowCount > 0) {
      op.setAffectedRowCount((long) rowCount);
    }
    Date now = PLDependencies.getSystemClock().getDateTime();
    op.setEndTime(now);

    ls.setEndTime(now);
    liccc.commitInstrumentation(bundle);
  }

  private String getLoaderExclusionTable() {
    return SchemaConstants.getConstants().getTableName("loadexclusion");
  }

  /**
   * Truncates LoadError first as operation 1 and LoadErrorRow next as operation 2, counting each
   * table just before its truncation.
   */
  public void clearErrorTables(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();
    Bundle bundle = new EntityBundleImpl();
    LoadStep ls = liccc.createAndPushStep(bundle, liccc.getLoadCommandID(), LoadStepType.TC_ERRORCLEARED);
    ls.setStartTime(PLDependencies.getSystemClock().getDateTime());

    String sql = "SELECT COUNT(*) FROM " + TableMetadata.getTableName(LoadError.TYPE.get());
    int rowCount = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);

    sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(TableMetadata.getTableName(LoadError.TYPE.get()));
    LoadOperation op = createOperation(bundle, ls, 0, 0, TableMetadata.getTableName(LoadError.TYPE.get()), 1);
    ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
    if (rowCount > 0) {
      op.setAffectedRowCount((long) rowCount);
    }

    sql = "SELECT COUNT(*) FROM " + TableMetadata.getTableName(LoadErrorRow.TYPE.get());
    rowCount = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);

    sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(TableMetadata.getTableName(LoadErrorRow.TYPE.get()));
    // Closes the first operation only after the LoadErrorRow count has run, just before the second
    // operation is opened.
    op.setEndTime(PLDependencies.getSystemClock().getDateTime());

    op = createOperation(bundle, ls, 0, 0, TableMetadata.getTableName(LoadErrorRow.TYPE.get()), 2);
    ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
    if (rowCount > 0) {
      op.setAffectedRowCount((long) rowCount);
    }

    Date now = PLDependencies.getSystemClock().getDateTime();
    op.setEndTime(now);

    ls.setEndTime(now);
    liccc.commitInstrumentation(bundle);
  }

  /**
   * Records one operation per staging table, numbered from 1 in list order; each table's loader
   * support clears the table and returns the number of rows removed.
   */
  public void clearStagingTables(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();
    Bundle bundle = new EntityBundleImpl();
    LoadStep ls = liccc.createAndPushStep(bundle, liccc.getLoadCommandID(), LoadStepType.TC_STAGINGCLEARED);
    ls.setStartTime(PLDependencies.getSystemClock().getDateTime());

    int opCtr = 1;
    for (DBStagingTable dbStagingTable : liccc.getDBStagingTables()) {
      LoadOperation op = createOperation(bundle, ls, 0, 0, dbStagingTable.getName(), opCtr++);
      long rowCount = dbStagingTable.getLoaderSupport().clearTable(liccc);
      if (rowCount > 0) {
        op.setAffectedRowCount(rowCount);
      }
      op.setEndTime(PLDependencies.getSystemClock().getDateTime());
    }
    ls.setEndTime(PLDependencies.getSystemClock().getDateTime());
    liccc.commitInstrumentation(bundle);
  }

  /**
   * Copies the distinct non-null LUWIDs in the error-row table into the exclusion table, skipping
   * those already there, so a second run adds nothing new.
   */
  public void populateExclusionTable(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();
    Bundle bundle = new EntityBundleImpl();
    LoadStep ls = liccc.createAndPushStep(bundle, liccc.getLoadCommandID(), LoadStepType.TC_EXCLUSIONPOP);
    ls.setStartTime(PLDependencies.getSystemClock().getDateTime());

    String sql = new StringBuilder()
        .append("INSERT INTO ").append(getLoaderExclusionTable()).append("(").append("LUWID").append(") ")
        .append("(SELECT DISTINCT(").append(TableMetadata.getTableName(LoadErrorRow.TYPE.get())).append(".").append("LUWID").append(") ")
        .append("FROM ").append(TableMetadata.getTableName(LoadErrorRow.TYPE.get())).append(" ")
        .append("WHERE ").append(TableMetadata.getTableName(LoadErrorRow.TYPE.get())).append(".").append("LUWID").append(" IS NOT NULL AND ")
        .append("NOT EXISTS ( SELECT * FROM ").append(getLoaderExclusionTable()).append(" ")
        .append("WHERE ").append(getLoaderExclusionTable()).append(".").append("LUWID").append(" = ")
        .append(TableMetadata.getTableName(LoadErrorRow.TYPE.get())).append(".").append("LUWID").append("))")
        .toString();

    // The returned count is the number of LUWIDs newly inserted.
    int rowCount = ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
    PLLoggerCategory.SERVER_DATABASE.debug("Inserted " + rowCount + " rows into " + getLoaderExclusionTable());

    // The operation is created after the insert has run, so its start time comes after the insert.
    LoadOperation op = createOperation(bundle, ls, 0, 0, getLoaderExclusionTable(), 1);
    if (rowCount > 0) {
      op.setAffectedRowCount((long) rowCount);
    }
    Date now = PLDependencies.getSystemClock().getDateTime();
    op.setEndTime(now);

    ls.setEndTime(now);
    liccc.commitInstrumentation(bundle);
  }

  /**
   * Removes staging rows whose LUWID appears in the exclusion table.
   */
  public void deleteExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc) {
    deleteExcludedRowsFromStagingTables(liccc, true);
  }

  /**
   * Keeps only the excluded rows by deleting staging rows whose LUWID is not in the exclusion
   * table.
   */
  public void deleteNonExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc) {
    deleteExcludedRowsFromStagingTables(liccc, false);
  }

  public DBLoadResult loadPhase(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();

    DataModelLoadPhaseWrapper dmlpWrapper = new DataModelLoadPhaseWrapper(liccc);
    dmlpWrapper.persistBeans();
    return dmlpWrapper.execute();
  }

  /**
   * Both directions are recorded under the TC_NONEXCLUDEDDELETED step type, with one operation per
   * staging table numbered from 1.
   */
  private void deleteExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc, final boolean excludedRows) {
    verifyCalledFromWithinPristineTransaction();
    Bundle bundle = new EntityBundleImpl();
    LoadStep ls = liccc.createAndPushStep(bundle, liccc.getLoadCommandID(), LoadStepType.TC_NONEXCLUDEDDELETED);

    ls.setStartTime(PLDependencies.getSystemClock().getDateTime());

    List stagingTables = liccc.getDBStagingTables();
    Iterator it = stagingTables.iterator();
    int opCtr = 1;
    while (it.hasNext()) {
      DBStagingTable stagingTable = (DBStagingTable) it.next();
      String stagingTableName = stagingTable.getName();
      String sql = getDeleteExcludedRowsSQL(stagingTableName, excludedRows);
      LoadOperation op = createOperation(bundle, ls, 0, 0, stagingTableName, opCtr++);
      int rowCount = ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
      if (rowCount > 0) {
        op.setAffectedRowCount((long) rowCount);
      }
     op.setEndTime(PLDependencies.getSystemClock().getDateTime());
    }
    ls.setEndTime(PLDependencies.getSystemClock().getDateTime());
    liccc.commitInstrumentation(bundle);
  }

  /**
   * For table "stg" with excludedRows false this gives "DELETE FROM stg WHERE  NOT EXISTS (SELECT
   * * FROM <exclusion> WHERE stg.LUWID = <exclusion>.LUWID)"; with true the NOT is left out.
   */
  private String getDeleteExcludedRowsSQL(String stagingTableName, boolean excludedRows) {
    StringBuilder sql = new StringBuilder();
    sql.append("DELETE FROM ").append(stagingTableName).append(" WHERE ");
    if (!excludedRows) {
      sql.append(" NOT ");
    }
    sql.append("EXISTS (SELECT * FROM ").append(getLoaderExclusionTable()).append(" WHERE ").append(stagingTableName).append(".")
        .append("LUWID").append(" = ").append(getLoaderExclusionTable()).append(".").append("LUWID").append(")");
    return sql.toString();
  }

  // Asserts that a transaction session is open and that nothing has been written in it yet.
  private void verifyCalledFromWithinPristineTransaction() {
    if (!ServerDependencies.getTransactionManager().isSessionOpen()) {
      Assert.check("Expected to be called within a transaction.");
    }
    if (ServerDependencies.getTransactionManager().getSession().hasWriteOccurred()) {
      Assert.check("Method cannot be called from within a transaction in which a write has occurred.");
    }
  }

  /**
   * Stamps the start time when the operation is created; callers set the end time, and they
   * replace the count only when it is positive.
   */
  private LoadOperation createOperation(Bundle bundle, LoadStep loadStep, long rowCount, int errorCount, String tableName, int execOrder) {
    LoadOperation op = new LoadOperation(bundle);
    op.setStartTime(PLDependencies.getSystemClock().getDateTime());
    op.setAffectedRowCount(rowCount);
    op.setErrorCount(errorCount);
    op.setTableName(tableName);
    op.setExecutionOrder(execOrder);
    op.setLoadStep(loadStep);
    return op;
  }

  /**
   * Persists the wrapper's beans and then executes it; the wrapper's result is ignored.
   */
  protected void clearOverwrittenTablesAndColumns(LoaderIntegrityCheckContainerContext liccc) {
    DataModelClearOverwrittenWrapper dmcoWrapper = new DataModelClearOverwrittenWrapper(liccc);
    dmcoWrapper.persistBeans();
    dmcoWrapper.execute();
  }

  /**
   * Same persist-then-execute sequence, for the phase that numbers staging table rows.
   */
  protected void generateRowNumbersForStagingTables(LoaderIntegrityCheckContainerContext liccc) {
    DataModelRowNumberWrapper dmrnWrapper = new DataModelRowNumberWrapper(liccc);
    dmrnWrapper.persistBeans();
    dmrnWrapper.execute();
  }

  /**
   * Can run beforeInsert callbacks, then writes the inserted beans into staging tables. After that
   * it asserts that updated beans changed only array properties and that their tables have staging
   * tables, asserts that nothing was removed, and finally clears the bundle.
   */
  public void populateStagingTablesFromBundle(Bundle bundle, boolean executeCallbacks) {
    if (executeCallbacks) {
      for (Iterator iterator = bundle.getInsertedBeans().iterator(); iterator.hasNext();) {
        KeyableBean bean = (KeyableBean) iterator.next();
        if (InternalMethods.asKeyableBeanInternal(bean) instanceof InsertCallback) {
          ((InsertCallback) InternalMethods.asKeyableBeanInternal(bean)).beforeInsert();
        }
      }
    }
    processInsertsFromBundleToStagingTables(bundle);
    Collection<KeyableBean> updateList = bundle.getUpdatedBeans();
    if (updateList.size() > 0) {
      for (KeyableBean bean : updateList) {
        Collection<IEntityPropertyInfo> changedFields = bean.getChangedProperties();
        Iterator iterator = changedFields.iterator();
        Set<IEntityPropInfoInternal> substantiveChanges = new HashSet<IEntityPropInfoInternal>();
        while (iterator.hasNext()) {
          IEntityPropInfoInternal fieldName = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iterator.next());
          // Changes to array properties are ignored; any other changed property is reported
          // through Assert.check.
          if (fieldName.isArray()) {
            continue;
          }
          substantiveChanges.add(fieldName);
        }
        if (substantiveChanges.size() > 0) {
          Assert.check("Bundle shouldn't have any beans to be updated, but has a bean with " +
              substantiveChanges.size() + " fields updated - " + substantiveChanges.toString());
        }
      }
    }
    // Updated beans are grouped here only to check that their staging tables exist; none of them
    // are written. Null entries in the sparse result are skipped.
    List[] subLists = DatabaseDependencies.getDatabase().getDataModel().buildSafelyOrderedSparseSubListsOfBeans(toList(updateList));
    for (List subList : subLists) {
      if (subList != null) {
        KeyableBean keyableBean = (KeyableBean) subList.get(0);
        DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(keyableBean.getIntrinsicType());
        DBStagingTable stagingTable = dbTable.getStagingTable();
        if (stagingTable == null) {
          Assert.check("stagingTable expected to be non-null for " + dbTable.getName());
        }
      }
    }
    if (bundle.getRemovedBeans().size() > 0) {
      Assert.check("Bundle shouldn't have any beans to be removed, but has " + bundle.getRemovedBeans());
    }
    InternalMethods.asBundleInternal(bundle).clear();
  }

  /**
   * Returns the same instance when it is already a List, and a copy otherwise.
   */
  private <T> List<T> toList(Collection<T> c) {
    return (c instanceof List) ? (List<T>) c : new ArrayList<T>(c);
  }

  private void processInsertsFromBundleToStagingTables(Bundle bundle) {
    Iterator iterator = bundle.getInsertedBeans().iterator();
    List<KeyableBean> insertList = new ArrayList<KeyableBean>();
    while (iterator.hasNext()) {
      KeyableBean bean = (KeyableBean) iterator.next();
      // Beans of non-persistent or non-loadable types are never staged.
      if (!InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).isPersistent() ||
          !InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).isLoadable()) {
        continue;
      }
      // Climbs to the root supertype, so all subtypes share one counter for generated public IDs.
      if (bean.getPublicID() == null) {
        IEntityType entityType = bean.getIntrinsicType();
        if (entityType.getSupertype_Entity() != null) {
          while (entityType.getSupertype_Entity() != null) {
            entityType = entityType.getSupertype_Entity();
          }
        }
        bean.setPublicID(getUniquePublicID(entityType.getName()));
      }
      insertList.add(bean);
    }
    // The data model splits the beans into ordered, sparse sublists; the first bean's type picks
    // the staging table for its whole sublist, and null entries are skipped.
    List[] subLists = DatabaseDependencies.getDatabase().getDataModel().buildSafelyOrderedSparseSubListsOfBeans(insertList);
    for (List subList : subLists) {
      if (subList != null) {
        KeyableBean keyableBean = (KeyableBean) subList.get(0);
        KeyableBean[] beansToInsert = (KeyableBean[]) subList.toArray(new KeyableBean[subList.size()]);
        DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(keyableBean.getIntrinsicType());
        DBStagingTable stagingTable = dbTable.getStagingTable();
        // A Java assert, checked only when assertions are enabled at run time.
        assert (stagingTable != null);
        stagingTable.getLoaderSupport().populateStagingTableFromBeans(beansToInsert, bundle);
      }
    }
  }

  // Builds a public ID from the current time and a per-supertype counter.
  private String getUniquePublicID(String entityName) {
    // Starts at 1 and is pre-incremented, so the first ID for a new name uses counter 2. At
    // 1234567890123 ms, the first "Contact" ID is "7890123:2" and the next stores 3. The time part
    // wraps every 10,000,000 ms, and the counter part wraps every 1,000,000.
    int newUniqueEntityCtr = 1;
    synchronized(_publicIDSynch) {
      if (_uniquePublicIdsBySuperType.containsKey(entityName)) {
        newUniqueEntityCtr = _uniquePublicIdsBySuperType.get(entityName);
      }
      _uniquePublicIdsBySuperType.put(entityName, ++newUniqueEntityCtr);
    }
    return String.valueOf((System.currentTimeMillis() % 10000000L)) + ":" + (newUniqueEntityCtr % 1000000);
  }

  /**
   * Resets every counter, so the next ID generated for any name uses counter 2 again.
   */
  public static void clearUsedPublicIDs() {
    _uniquePublicIdsBySuperType.clear();
  }
}
