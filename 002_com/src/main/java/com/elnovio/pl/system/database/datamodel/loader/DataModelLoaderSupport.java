/*
 * Runs the steps of a data load that moves rows from staging tables into source tables, and fills
 * staging tables from a bundle of new entities. It builds a loader context that holds row and
 * block counts for each staging and source table pair, plus the integrity checks. It clears and
 * fills the exclusion and error tables and deletes staging rows by exclusion. Each of those steps
 * opens a LoadStep, records one LoadOperation per table with its affected row count, then closes
 * both, and first checks that it runs in a transaction with no writes yet. The heavier phases go
 * to wrapper objects, each first persisting its beans and then executing. Staged beans without a
 * public ID get one from per-root-type counters held in a static map shared by all instances.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.LoaderTableSettings;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderContext;
import com.elnovio.pl.system.database.datamodel.LoaderContextElement;
import com.elnovio.pl.system.database.datamodel.LoaderContextIndexElement;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.registry.EncryptedColumnRegistry;
import com.elnovio.pl.system.database.schema.ColumnEncryptionRunnable;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bundle;
import entity.KeyableBean;
import entity.LoadCommand;
import entity.LoadError;
import entity.LoadErrorRow;
import entity.LoadOperation;
import entity.LoadRowCount;
import entity.LoadStep;
import typekey.LoadCommandType;
import typekey.LoadStepType;
import typekey.LoaderCallbackTimeType;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state, so every instance shares only the static public-ID counters below.
 */
public class DataModelLoaderSupport {

  /**
   * Monitor object that getUniquePublicID locks on while it reads and updates the counter map.
   */
  private static final Object _publicIDSynch = 0x29a;

  /**
   * Last counter value handed out for each root supertype name, keyed by type name; it keeps
   * growing until clearUsedPublicIDs empties it.
   */
  final static Map<String, Integer> _uniquePublicIdsBySuperType = new HashMap<String, Integer>();

  /**
   * Builds the full context for a real load command, so row counts may be computed and
   * LoadRowCount beans are created in the command's bundle.
   */
  public LoaderContext createLoaderContext(
    LoadCommand loadCommand,
    boolean allowRefsToExistingNonAdminRows) {

    return createLoaderContextCore(loadCommand, allowRefsToExistingNonAdminRows, true);

  }

  /**
   * Builds one encryption task per loadable staging table that still has loadable encrypted
   * columns not overwritten in staging; tables with no such columns get no task.
   */
  public List<ColumnEncryptionRunnable> createStagingTableEncryptionRunnables(LoaderIntegrityCheckContainerContext loaderContext) {

    List<ColumnEncryptionRunnable> encryptionBlocks = new ArrayList<ColumnEncryptionRunnable>();
    EncryptedColumnRegistry encryptedColumnRegistry = DatabaseDependencies.getEncryptedColumnRegistry();
    // The registry is reinitialised and checked against the current data model before use, so a
    // registry that disagrees with the model stops the method with a RuntimeException listing
    // every error.
    encryptedColumnRegistry.reinitObjects();
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    List<String> errorList = encryptedColumnRegistry.verifyEncryptedColumns(dataModel);
    if (errorList.size() > 0) {
      throw new RuntimeException("Encrypted column registry verification errors: " + errorList);
    }
    Map<String, Set<String>> encryptedColumnNamesByTableName = encryptedColumnRegistry.getEncryptedColumnNamesByTableName();
    for (String tableName : encryptedColumnNamesByTableName.keySet()) {
      DBTable dbTable = dataModel.getDBTableByName(tableName);
      // A table is skipped when it is not loadable or when its whole staging table is overwritten;
      // a column is also skipped when it is overwritten in staging or not loadable.
      if (dbTable.isLoadable()) {
        if (!dbTable.getTableMetadata().isOverwrittenInStagingTable()) {
          List<SourceColumn> columnsToEncrypt = new ArrayList<SourceColumn>();
          for (SourceColumn sc : dbTable.getAllEncryptedColumns()) {
            if (!sc.isOverwrittenInStagingTable()) {
              if (sc.isLoadable()) {
                columnsToEncrypt.add(sc);
              }
            }
          }
          if (!columnsToEncrypt.isEmpty()) {
            encryptionBlocks.add(new ColumnEncryptionRunnable(dbTable.getStagingTable(), columnsToEncrypt, loaderContext));
          }
        }
      }
    }
    // Sorting by table name gives a fixed run order whatever order the registry's key set returns,
    // e.g. tasks for tables B and A always come out as A then B.
    Collections.sort(encryptionBlocks, new Comparator<ColumnEncryptionRunnable>() {
      public int compare(ColumnEncryptionRunnable o1, ColumnEncryptionRunnable o2) {
        String table1 = o1.getTableName();
        String table2 = o2.getTableName();
        return table1.compareTo(table2);
      }
    });
    return encryptionBlocks;
  }

  /**
   * Collects the SQL integrity checks for each staging table, using a context built without a load
   * command, so no counts are computed and no beans are made.
   */
  public Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> getLoaderIntegrityChecks(LoaderIntegrityCheckContainerContext liccc, boolean allowRefsToExistingNonAdminRows) {
    HashMap<DBStagingTable, List<LoaderSQLIntegrityCheck>> loaderIntegrityChecksByStagingTable = new HashMap<DBStagingTable, List<LoaderSQLIntegrityCheck>>();
    LoaderContext loaderContext = createLoaderContextCore(null, allowRefsToExistingNonAdminRows, false);
    List<DBStagingTable> stagingTables;
    // With no container context every staging table in the data model is checked, not just the
    // ones chosen for this load.
    if (liccc != null) {
      stagingTables = liccc.getDBStagingTables();
    } else {
      stagingTables = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
    }
    for (DBStagingTable stagingTable : stagingTables) {
      // Tables whose staging table overwrites the source get no entry at all, while other tables
      // get an entry even when their check list stays empty.
      if (stagingTable.getLoaderSupport().overwriteStagingTable()) {
        continue;
      }
      List<LoaderSQLIntegrityCheck> integrityChecks = new ArrayList<LoaderSQLIntegrityCheck>();
      loaderIntegrityChecksByStagingTable.put(stagingTable, integrityChecks);
      Iterator integrityCheckIterator = stagingTable.getLoaderSupport().getLoaderIntegrityCheckIterator(loaderContext);
      while (integrityCheckIterator.hasNext()) {
        Object object = integrityCheckIterator.next();
        // The iterator may yield other kinds of check; only the SQL checks are kept and the rest
        // are dropped.
        if (object instanceof LoaderSQLIntegrityCheck) {
          integrityChecks.add((LoaderSQLIntegrityCheck) object);
        }
      }
    }
    return loaderIntegrityChecksByStagingTable;
  }

  /**
   * Builds a LoaderContext with one element per staging table, each holding staging and source row
   * counts, block counts and projected index sizes, then lets the context build its integrity
   * checks. With a null load command, source counts are 0 and no beans are created.
   */
  protected LoaderContext createLoaderContextCore(
    LoadCommand loadCommand,
    boolean allowRefsToExistingNonAdminRows,
    boolean createBeans) {
    // Index names are synchronised to their on-disk names first, so the index names read below
    // match the database.
    DatabaseDependencies.getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(null, false);

    LoaderContext loaderContext = new LoaderContext(loadCommand);
    loaderContext.setOkayToReferenceExistingNonAdminRows(allowRefsToExistingNonAdminRows);

    // Source row counts are only needed for the source-loaded, zone-source-loaded and
    // integrity-checked commands; otherwise the source count stays 0 and that count query is never
    // run.
    boolean shouldComputeCounts = false;
    if (loadCommand != null) {
      LoadCommandType commandType = loadCommand.getCommandType();
      shouldComputeCounts = commandType.equals(LoadCommandType.TC_SOURCELOADED.get()) ||
          commandType.equals(LoadCommandType.TC_ZONESOURCELOADED.get()) ||
          commandType.equals(LoadCommandType.TC_INTEGRITYCHECKED.get());
    }
    List<DBStagingTable> stagingTables = loaderContext.getDBStagingTables();
    for (DBStagingTable stagingTable : stagingTables) {
      DBTable dbTable = stagingTable.getDBTable();
      // Loader settings are looked up twice, once by staging table name and once by source table
      // name, so each row count uses the parallelism set for its own table.
      LoaderTableSettings lts = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getLoaderForTable(stagingTable.getName());
      long stagingCount = stagingTable.getRowCount(lts.getDegreeOfParallelismForTableRowCounts());
      lts = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getLoaderForTable(dbTable.getName());
      long sourceCount = (shouldComputeCounts) ?
          dbTable.getRowCount(lts.getDegreeOfParallelismForTableRowCounts(), loaderContext.getUpdateDBStatisticsWithEstimates())
          : 0;
      int stagingBlockCount = stagingTable.getBlockCount();
      int sourceBlockCount = dbTable.getBlockCount();
      // Integer division runs before scaling, e.g. 250 staging blocks over 100 source blocks gives
      // 250/100 = 2, then 0.02; an empty source uses a divisor of 1, so 50 staging blocks give
      // 0.5.
      double percentBlockCountIncrease = ((stagingBlockCount / ((sourceBlockCount == 0) ? 1 : sourceBlockCount)) * .01);
      LoaderContextElement lce = new LoaderContextElement(loaderContext, stagingTable, sourceCount, stagingCount, sourceBlockCount, stagingBlockCount);
      // The LoadRowCount bean is only created in the command's bundle here; saving it is left to
      // whoever commits that bundle.
      if (createBeans && loadCommand != null) {
        LoadRowCount rowCountBean = (LoadRowCount) loadCommand.getBundle().newBeanInstance(LoadRowCount.TYPE.get());
        rowCountBean.setLoadCommand(loadCommand);
        rowCountBean.setSourceTableName(stagingTable.getDBTable().getName());
        rowCountBean.setSourceRowCount(sourceCount);
        rowCountBean.setSourceBlockCount(sourceBlockCount);
        rowCountBean.setStagingTableName(stagingTable.getName());
        rowCountBean.setStagingRowCount(stagingCount);
        rowCountBean.setStagingBlockCount(stagingBlockCount);
      }
      // Each column-based index gets an element whose new block count is scaled from its current
      // size; the index's missing-on-synch flag is passed along.
      DBColumnBasedIndex[] indexes = dbTable.getColumnBasedIndexes();
      for (DBColumnBasedIndex index : indexes) {
        int indexBlockCount = index.getBlockCount();
        int newBlockCount = getNewBlockCount(stagingBlockCount, percentBlockCountIncrease, indexBlockCount);
        LoaderContextIndexElement lcie = new LoaderContextIndexElement(lce, index.getName(), index.getBlockCount(), newBlockCount, index.isMissingOnSynch());
        lce.addLoadContextIndexElement(lcie);
      }
      // The primary key index is read from the catalog rather than from the column-based index
      // list, and is always marked as not missing.
      String primaryKeyIndexName = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyIndexName(dbTable.getName());
      int indexBlockCount = DatabaseDependencies.getDatabase().getDBCatalogSupport().getIndexBlockCount(dbTable.getName(), primaryKeyIndexName);
      int newBlockCount = getNewBlockCount(stagingBlockCount, percentBlockCountIncrease, indexBlockCount);
      lce.addLoadContextIndexElement(new LoaderContextIndexElement(lce, primaryKeyIndexName, indexBlockCount, newBlockCount, false));
      loaderContext.addElement(dbTable, lce);
    }
    // Runs only after every table element has been added, so the checks can use the complete
    // context.
    loaderContext.buildLoaderIntegrityChecks();
    return loaderContext;
  }

  /**
   * Projects an index's size after the load: 200 index blocks with an increase of 0.02 give 200 +
   * 4 = 204.
   */
  private int getNewBlockCount(int stagingBlockCount, double percentBlockCountIncrease, int indexBlockCount) {
    int newBlockCount = 0;
    if (indexBlockCount > 0) {
      newBlockCount = (int) (indexBlockCount + (indexBlockCount * percentBlockCountIncrease));
    } else if (stagingBlockCount > 0) {
      // An empty index grows by a tenth of the staging blocks, at least 1, e.g. 25 staging blocks
      // give 2 and 5 give 1; when both counts are zero the result is 0.
      newBlockCount = Math.max(stagingBlockCount / 10, 1);
    }
    return newBlockCount;
  }

  /**
   * Persists the phase wrapper's beans before executing it, and returns the wrapper's result.
   */
  public DBLoadResult integrityCheckPhase(LoaderIntegrityCheckContainerContext liccc) {
    DataModelIntegrityCheckPhaseWrapper dmicpWrapper = new DataModelIntegrityCheckPhaseWrapper(liccc);
    dmicpWrapper.persistBeans();
    return dmicpWrapper.execute();
  }

  /**
   * Empties the exclusion table and records how many rows it held; operation number 1 belongs to
   * this single table.
   */
  public void clearExclusionTable(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();
    LoadStep ls = (LoadStep) liccc.createAndCommitStep(LoadStepType.TC_EXCLUSIONCLEARED.get());
    // Rows are counted before the truncate, which leaves nothing to count afterwards.
    String sql = "SELECT COUNT(*) FROM " + getLoaderExclusionTable();
    int rowCount = DatabaseDependencies.getDatabase().selectInteger(sql);
    LoadOperation op = liccc.createAndCommitOperation(ls, 0L, 0, getLoaderExclusionTable(), 1);

    sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(getLoaderExclusionTable());
    ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
    // An affected count is stored only when the table had rows, so an empty table leaves the
    // operation with none set.
    if (rowCount > 0) {
      liccc.setAffectedRowCount(op, rowCount);
    }
    // Ending the operation returns its step, which is then ended too, so the step closes after its
    // last operation.
    ls = (LoadStep) liccc.setAndCommitEndTime(op);
    liccc.setAndCommitEndTime(ls);
  }

  private String getLoaderExclusionTable() {
    return SchemaConstants.getConstants().getTableName("loadexclusion");
  }

  /**
   * Empties the LoadError table and then the LoadErrorRow table as operations 1 and 2 of one step,
   * counting each table before truncating it.
   */
  public void clearErrorTables(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();
    LoadStep ls = (LoadStep) liccc.createAndCommitStep(LoadStepType.TC_ERRORCLEARED.get());
    String sql = "SELECT COUNT(*) FROM " + TableMetadata.getTableName(LoadError.TYPE.get());
    int rowCount = DatabaseDependencies.getDatabase().selectInteger(sql);
    sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(TableMetadata.getTableName(LoadError.TYPE.get()));
    LoadOperation op = liccc.createAndCommitOperation(ls, 0L, 0, TableMetadata.getTableName(LoadError.TYPE.get()), 1);
    ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
    if (rowCount > 0) {
      liccc.setAffectedRowCount(op, rowCount);
    }

    sql = "SELECT COUNT(*) FROM " + TableMetadata.getTableName(LoadErrorRow.TYPE.get());
    rowCount = DatabaseDependencies.getDatabase().selectInteger(sql);
    sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(TableMetadata.getTableName(LoadErrorRow.TYPE.get()));
    // The first operation is closed before the second one opens, and its returned step becomes the
    // parent of the second.
    ls = (LoadStep) liccc.setAndCommitEndTime(op);
    op = liccc.createAndCommitOperation(ls, 0L, 0, TableMetadata.getTableName(LoadErrorRow.TYPE.get()), 2);
    ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
    if (rowCount > 0) {
      liccc.setAffectedRowCount(op, rowCount);
    }
    ls = (LoadStep) liccc.setAndCommitEndTime(op);
    liccc.setAndCommitEndTime(ls);
  }

  /**
   * Empties every staging table in the context, one operation per table numbered from 1 in list
   * order, using the row count each table's loader support returns from clearing.
   */
  public void clearStagingTables(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();
    LoadStep ls = liccc.createAndCommitStep(LoadStepType.TC_STAGINGCLEARED.get());
    List<DBStagingTable> dbStagingTables;
    int opCtr = 1;
    dbStagingTables = liccc.getDBStagingTables();
    for (DBStagingTable dbStagingTable : dbStagingTables) {
      LoadOperation op = liccc.createAndCommitOperation(ls, 0L, 0, dbStagingTable.getName(), opCtr++);
      long rowCount = dbStagingTable.getLoaderSupport().clearTable(liccc);
      if (rowCount > 0) {
        liccc.setAffectedRowCount(op, rowCount);
      }
      // Keeps the step returned by closing each operation so the next operation and the final
      // close use it.
      ls = (LoadStep) liccc.setAndCommitEndTime(op);
    }
    liccc.setAndCommitEndTime(ls);
  }

  /**
   * Copies each distinct, non-null LUWID found in LoadErrorRow into the exclusion table, e.g.
   * error rows with LUWIDs 7, 7 and null add one row for 7.
   */
  public void populateExclusionTable(LoaderIntegrityCheckContainerContext liccc) {
    verifyCalledFromWithinPristineTransaction();
    LoadStep ls = (LoadStep) liccc.createAndCommitStep(LoadStepType.TC_EXCLUSIONPOP.get());
    StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO ");
    sb.append(getLoaderExclusionTable());
    sb.append("(");
    sb.append("LUWID");
    sb.append(") (");
    sb.append("SELECT DISTINCT(");
    sb.append(TableMetadata.getTableName(LoadErrorRow.TYPE.get()));
    sb.append(".");
    sb.append("LUWID");
    sb.append(") FROM ");
    sb.append(TableMetadata.getTableName(LoadErrorRow.TYPE.get()));
    sb.append(" WHERE ");
    sb.append(TableMetadata.getTableName(LoadErrorRow.TYPE.get()));
    sb.append(".");
    sb.append("LUWID");
    sb.append(" IS NOT NULL");
    // The NOT EXISTS clause skips LUWIDs already excluded, so running this step again adds no
    // duplicate rows.
    sb.append(" AND NOT EXISTS ( ");
    sb.append("SELECT * FROM ");
    sb.append(getLoaderExclusionTable());
    sb.append(" WHERE ");
    sb.append(getLoaderExclusionTable());
    sb.append(".");
    sb.append("LUWID");
    sb.append(" = ");
    sb.append(TableMetadata.getTableName(LoadErrorRow.TYPE.get()));
    sb.append(".");
    sb.append("LUWID");
    sb.append("))");
    String sql = sb.toString();
    int rowCount = ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
    PLLoggerCategory.SERVER_DATABASE.debug("Inserted " + rowCount + " rows into " + getLoaderExclusionTable());
    // Here the operation is recorded after the insert, using the count returned by executeUpdate.
    LoadOperation op = liccc.createAndCommitOperation(ls, 0L, 0, getLoaderExclusionTable(), 1);
    if (rowCount > 0) {
      liccc.setAffectedRowCount(op, rowCount);
    }
    ls = (LoadStep) liccc.setAndCommitEndTime(op);
    liccc.setAndCommitEndTime(ls);
  }

  /**
   * Deletes staging rows whose LUWID is in the exclusion table.
   */
  public void deleteExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc) {
    deleteExcludedRowsFromStagingTables(liccc, true);
  }

  /**
   * Deletes staging rows whose LUWID is not in the exclusion table, keeping only the excluded
   * ones.
   */
  public void deleteNonExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc) {
    deleteExcludedRowsFromStagingTables(liccc, false);
  }

  public DBLoadResult loadPhase(LoaderIntegrityCheckContainerContext liccc) {
    // The transaction check comes before the wrapper persists anything.
    verifyCalledFromWithinPristineTransaction();
    DataModelLoadPhaseWrapper dmlpWrapper = new DataModelLoadPhaseWrapper(liccc);
    dmlpWrapper.persistBeans();
    return dmlpWrapper.execute();
  }

  /**
   * Hands the insert-select work to a wrapper, persisting its beans and then executing it.
   */
  protected void loadSourceTables(LoaderIntegrityCheckContainerContext liccc) {
    DataModelInsertSelectWrapper dmiscWrapper = new DataModelInsertSelectWrapper(liccc);
    dmiscWrapper.persistBeans();
    dmiscWrapper.execute();
  }

  /**
   * Runs the loader callbacks for the given callback time through a wrapper, then returns the
   * results the wrapper gathered.
   */
  protected LoaderCallbackResults[] callLoaderCallbacks(LoaderIntegrityCheckContainerContext liccc, LoaderCallbackTimeType lcTime) {
    DataModelLoadCallbackWrapper dmlcWrapper = new DataModelLoadCallbackWrapper(liccc, lcTime);
    dmlcWrapper.persistBeans();
    dmlcWrapper.execute();
    return dmlcWrapper.getResults();
  }

  /**
   * Shared body of both delete variants; both record their step under the same step type and
   * number one operation per staging table from 1.
   */
  private void deleteExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc, boolean excludedRows) {
    verifyCalledFromWithinPristineTransaction();
    LoadStep ls = (LoadStep) liccc.createAndCommitStep(LoadStepType.TC_NONEXCLUDEDDELETED.get());

    List stagingTables = liccc.getDBStagingTables();
    Iterator it = stagingTables.iterator();
    int opCtr = 1;
    while (it.hasNext()) {
      DBStagingTable stagingTable = (DBStagingTable) it.next();
      String stagingTableName = stagingTable.getName();
      String sql = getDeleteExcludedRowsSQL(stagingTableName, excludedRows);
      LoadOperation op = liccc.createAndCommitOperation(ls, 0L, 0, stagingTableName, opCtr++);
      int rowCount = ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
      if (rowCount > 0) {
        liccc.setAffectedRowCount(op, rowCount);
      }
      ls = (LoadStep) liccc.setAndCommitEndTime(op);
    }
    liccc.setAndCommitEndTime(ls);
  }

  /**
   * Builds e.g. "DELETE FROM T WHERE  NOT EXISTS (SELECT * FROM X WHERE T.LUWID = X.LUWID)" when
   * excludedRows is false, or the same without NOT when it is true.
   */
  private String getDeleteExcludedRowsSQL(String stagingTableName, boolean excludedRows) {
    StringBuilder sql = new StringBuilder();
    sql.append("DELETE").
        append(" FROM ").append(stagingTableName).append(" WHERE ");
    if (!excludedRows) {
      sql.append(" NOT ");
    }
    sql.append("EXISTS (").
        append("SELECT * FROM ").append(getLoaderExclusionTable()).
        append(" WHERE ").append(stagingTableName).
        append(".").append("LUWID").
        append(" = ").append(getLoaderExclusionTable()).
        append(".").append("LUWID").
        append(")");
    return sql.toString();
  }

  /**
   * Requires an open session whose transaction has not yet written; either failure is reported
   * through Assert.check.
   */
  private void verifyCalledFromWithinPristineTransaction() {
    if (!ServerDependencies.getTransactionManager().isSessionOpen()) {
      Assert.check("Expected to be called within a transaction.");
    }
    if (ServerDependencies.getTransactionManager().getSession().hasWriteOccurred()) {
      Assert.check("Method cannot be called from within a transaction in which a write has occurred.");
    }
  }

  /**
   * Clears overwritten tables and columns through a wrapper that persists its beans before
   * executing.
   */
  protected void clearOverwrittenTablesAndColumns(LoaderIntegrityCheckContainerContext liccc) {
    DataModelClearOverwrittenWrapper dmcoWrapper = new DataModelClearOverwrittenWrapper(liccc);
    dmcoWrapper.persistBeans();
    dmcoWrapper.execute();
  }

  /**
   * Assigns row numbers in the staging tables through a wrapper that persists its beans before
   * executing.
   */
  protected void generateRowNumbersForStagingTables(LoaderIntegrityCheckContainerContext liccc) {
    DataModelRowNumberWrapper dmrnWrapper = new DataModelRowNumberWrapper(liccc);
    dmrnWrapper.persistBeans();
    dmrnWrapper.execute();
  }

  /**
   * Writes a bundle's inserted beans into staging tables, allows updated beans only when they
   * change array properties alone, rejects removed beans, and then clears the bundle.
   */
  @SuppressWarnings({"unchecked"})
  public void populateStagingTablesFromBundle(Bundle bundle, boolean executeCallbacks) {
    // beforeInsert callbacks run before any bean is written, so values they set reach the staging
    // rows.
    if (executeCallbacks) {
      Iterator iterator = bundle.getInsertedBeans().iterator();
      while (iterator.hasNext()) {
        KeyableBean bean = (KeyableBean) iterator.next();
        if (bean instanceof InsertCallback) {
          ((InsertCallback) bean).beforeInsert();
        }
      }
    }
    processInsertsFromBundleToStagingTables(bundle);
    // Updated beans are never written to staging; each is only checked for changes to non-array
    // properties.
    Collection<KeyableBean> updateList = bundle.getUpdatedBeans();
    if (updateList.size() > 0) {
      for (Object anUpdateList : updateList) {
        KeyableBean bean = (KeyableBean) anUpdateList;
        Collection<IEntityPropertyInfo> changedFields = bean.getChangedProperties();
        Iterator iterator = changedFields.iterator();
        Set<IEntityPropInfoInternal> substantiveChanges = new HashSet<IEntityPropInfoInternal>();
        while (iterator.hasNext()) {
          IEntityPropInfoInternal fieldName = (IEntityPropInfoInternal) iterator.next();
          // Array property changes are ignored, so a bean whose only changes are to arrays passes
          // the check.
          if (fieldName.isArray()) {
            continue;
          }
          substantiveChanges.add(fieldName);
        }
        if (substantiveChanges.size() > 0) {
          Assert.check("Bundle shouldn't have any beans to be updated, but has a bean with " + substantiveChanges.size() + " fields updated - " + substantiveChanges.toString());
        }
      }
    }
    // Updated beans are grouped by table the same way as inserts, but only to check that each
    // table has a staging table.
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
    // Any removed bean is reported through Assert.check, since this path has no way to stage
    // deletions.
    if (bundle.getRemovedBeans().size() > 0) {
      Assert.check("Bundle shouldn't have any beans to be removed, but has " + bundle.getRemovedBeans());
    }

    // Clearing happens only after the inserts are written and the checks have passed.
    InternalMethods.asBundleInternal(bundle).clear();

  }

  /**
   * Returns the collection itself when it is already a List, otherwise a new ArrayList copy.
   */
  private <T> List<T> toList(Collection<T> c) {
    return c instanceof List ? (List<T>) c : new ArrayList<T>(c);
  }

  /**
   * Stages only persistent, loadable beans, giving any bean without a public ID a generated one
   * before writing.
   */
  private void processInsertsFromBundleToStagingTables(Bundle bundle) {
    Iterator iterator = bundle.getInsertedBeans().iterator();
    List<KeyableBean> insertList = new ArrayList<KeyableBean>();
    while (iterator.hasNext()) {
      KeyableBean bean = (KeyableBean) iterator.next();
      if (InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).isPersistent()
          && ((IEntityTypeInternal) bean.getIntrinsicType()).isLoadable()) {
        if (bean.getPublicID() == null) {
          // Public IDs are numbered per root supertype
          IType entityType = bean.getIntrinsicType();
          // Walks up to the topmost supertype, so every subtype of a root type draws IDs from the
          // same counter.
          if (entityType.getSupertype() != null) {
            while (entityType.getSupertype() != null) {
              entityType = entityType.getSupertype();
            }
          }
          bean.setPublicID(getUniquePublicID(entityType.getName()));
        }
        insertList.add(bean);
      }
    }
    // The sublists array can hold null slots, and each non-null sublist is written to the staging
    // table of its first bean's type.
    List[] subLists = DatabaseDependencies.getDatabase().getDataModel().buildSafelyOrderedSparseSubListsOfBeans(insertList);
    for (List subList : subLists) {
      if (subList != null) {
        KeyableBean keyableBean = (KeyableBean) subList.get(0);
        KeyableBean[] beansToInsert = (KeyableBean[]) subList.toArray(new KeyableBean[subList.size()]);
        DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(keyableBean.getIntrinsicType());
        DBStagingTable stagingTable = dbTable.getStagingTable();

        assert stagingTable != null;
        stagingTable.getLoaderSupport().populateStagingTableFromBeans(beansToInsert, bundle);
      }
    }
  }

  /**
   * Returns "<millis mod 10000000>:<counter mod 1000000>" for a root type; the first call for a
   * type stores and uses 2, the next 3, e.g. "1234567:2".
   */
  private String getUniquePublicID(String entityName) {
    int newUniqueEntityCtr = 1;
    // The read and the write of the counter happen under one lock, so two threads cannot draw the
    // same counter for a type.
    synchronized (_publicIDSynch) {
      if (_uniquePublicIdsBySuperType.containsKey(entityName)) {
        newUniqueEntityCtr = _uniquePublicIdsBySuperType.get(entityName);
      }
      _uniquePublicIdsBySuperType.put(entityName, ++newUniqueEntityCtr);
    }
    return String.valueOf(System.currentTimeMillis() % 10000000L) + ":" + (newUniqueEntityCtr % 1000000);
  }

  /**
   * Empties the counter map, so the next ID for each root type again uses counter 2.
   */
  public static void clearUsedPublicIDs() {
    _uniquePublicIdsBySuperType.clear();
  }
}
