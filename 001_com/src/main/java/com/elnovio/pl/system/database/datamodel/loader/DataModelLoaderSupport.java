/*
 * Prepares and runs the steps that move bulk data from staging tables into source tables: it
 * builds a LoaderContext with per-table and per-index size estimates, gathers integrity checks,
 * builds per-table encryption work, and clears or prunes the staging, error and exclusion tables.
 * Each housekeeping step records a LoadStep and one LoadOperation per table it touches, committing
 * each as it goes, and most of them require an open session in which nothing has been written yet.
 * The heavier phases are delegated to wrapper objects, always by calling persistBeans before
 * execute. Beans from an EntityBundle can also be written into staging tables; missing public IDs
 * are filled from a static counter per root entity type that all instances share.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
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
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadError;
import com.elnovio.pl.system.staging.LoadErrorRow;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadRowCount;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.typelist.tl.LoadStepType;
import com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType;
import com.elnovio.util.Assert;

import gw.lang.reflect.IType;
import gw.plugin.util.IEncryption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataModelLoaderSupport extends AbstractLogEnabled {
    
    // Map to hold the most recently used publicID index for a particular entity type.  This hash is used to
    // ensure that every public ID is unique.
    private static final Object   _publicIDSynch               = 666;
    /**
     * Counter per root supertype name, shared by all instances because it is static;
     * getUniquePublicID reads and advances it under the _publicIDSynch lock, and
     * clearUsedPublicIDs empties it so each type starts again from 1.
     */
    final static Map<String, Integer> _uniquePublicIdsBySuperType = new HashMap<String, Integer>();
    
    
    /**
     * Logs under the server database category.
     */
    public DataModelLoaderSupport() {
        super(PLLoggerCategory.SERVER_DATABASE);
    }

    /**
     * Full context for a real load: createBeans is true, so a LoadRowCount bean is added to the
     * load command's bundle for each staging table.
     */
    public LoaderContext createLoaderContext(LoadCommand loadCommand, boolean allowRefsToExistingNonAdminRows) {
        return createLoaderContextCore(loadCommand, allowRefsToExistingNonAdminRows, true /* createBeans */);
    }

    /**
     * Builds one ColumnEncryptionRunnable per staging table that has loadable encrypted columns,
     * all sharing a single IEncryption instance and the given context, and returns them sorted by
     * table name. An empty list means there is nothing to encrypt.
     */
    public List<ColumnEncryptionRunnable> createStagingTableEncryptionRunnables(LoaderIntegrityCheckContainerContext loaderContext)
    {
        //get an instance of the encryption that will eventually be used for all the blocks
        List<ColumnEncryptionRunnable> encryptionBlocks = new ArrayList<ColumnEncryptionRunnable>();
        // Fetched once up front, so every block encrypts with the same current encryption.
        IEncryption encryption = PLDependencies.getEncryptionManager().getCurrentEncryption();
        //encrypt the staging data if database encryption is enabled
        EncryptedColumnRegistry encryptedColumnRegistry = DatabaseDependencies.getEncryptedColumnRegistry();
        // The registry is reinitialized before it is verified, so the check and the table map
        // below both use freshly built data.
        encryptedColumnRegistry.reinitObjects();
        //Fail fast: verify the registry against the data model.
        DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
        // Any mismatch between the registry and the data model aborts the whole call with a
        // RuntimeException that lists every error, before any runnable is built.
        List<String> errorList = encryptedColumnRegistry.verifyEncryptedColumns(dataModel);
        if (errorList.size() > 0)
            throw new RuntimeException("Encrypted column registry verification errors: " + errorList);
        Map<String, Set<String>> encryptedColumnNamesByTableName = encryptedColumnRegistry.getEncryptedColumnNamesByTableName();
        for(String tableName : encryptedColumnNamesByTableName.keySet()) {
            DBTable dbTable = dataModel.getDBTableByName(tableName);
            // Tables that are not loadable, or whose staging table is overwritten, get no runnable
            // at all.
            if (dbTable.isLoadable() && !dbTable.getTableMetadata().isOverwrittenInStagingTable()) {
                List<SourceColumn> columnsToEncrypt = new ArrayList<SourceColumn>();
                for(SourceColumn sc : dbTable.getAllEncryptedColumns()) {
                    // Within a table that qualifies, a column is encrypted only if it is loadable
                    // and its staging column is not overwritten; if no column passes, the table is
                    // skipped.
                    if (!sc.isOverwrittenInStagingTable() && sc.isLoadable())
                        columnsToEncrypt.add(sc);
                }
                if (!columnsToEncrypt.isEmpty())
                    encryptionBlocks.add(new ColumnEncryptionRunnable(dbTable.getStagingTable(),
                            columnsToEncrypt,
                            null,
                            null,
                            null,
                            encryption,
                            loaderContext));
            }
        }
        //Sort the blocks by Staging table name so diagnosis related to encryption of staging tables is easier.
        Collections.sort(encryptionBlocks, new Comparator<ColumnEncryptionRunnable>() {
            @Override
            public int compare(ColumnEncryptionRunnable o1, ColumnEncryptionRunnable o2) {
                String table1 = o1.getTableName();
                String table2 = o2.getTableName();
                // Plain String ordering on the name each runnable reports, so the blocks are
                // processed in a fixed alphabetical order.
                return table1.compareTo(table2);
            }
        });
        return encryptionBlocks;
    }
    
    /**
     * A map is returned, keyed by DBStagingTable, whose values are lists of LoaderSQLIntegrityCheck instances
     * obtained from the staging table's loader support.  Staging tables that are overwritten are skipped.
     * If you just need a list of integrity checks for informational functions, instead of having a LoaderIntegrityCheckContainerContext to pass,
     * pass a null and the staging tables of the data model will be used.
     */
    public Map getLoaderIntegrityChecks(LoaderIntegrityCheckContainerContext liccc, boolean allowRefsToExistingNonAdminRows) {
        HashMap loaderIntegrityChecksByStagingTable = new HashMap();
        // With a null container, no load command is passed, and createBeans is false so the
        // LoadRowCount beans, which would need the load command's bundle, are not created.
        LoaderContext loaderContext = createLoaderContextCore(liccc == null ? null : liccc.getLoadCommand(), allowRefsToExistingNonAdminRows, false /* createBeans */);
        List<DBStagingTable> stagingTables;
        // The container's own staging tables are used when it is given; otherwise every staging
        // table in the data model is used.
        if (liccc != null) {
            stagingTables = liccc.getDBStagingTables();
        } else {
            stagingTables = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
        }
        for (DBStagingTable stagingTable : stagingTables) {
            // Overwritten staging tables get no entry in the map at all, not even an empty list.
            if (stagingTable.getLoaderSupport().overwriteStagingTable()) {
                continue;
            }
            List integrityChecks = new ArrayList();
            // The list goes into the map before it is filled, so a table whose iterator yields
            // nothing still maps to an empty list.
            loaderIntegrityChecksByStagingTable.put(stagingTable, integrityChecks);
            Iterator integrityCheckIterator = stagingTable.getLoaderSupport().getLoaderIntegrityCheckIterator(loaderContext);
            while(integrityCheckIterator.hasNext()) {
                Object object = integrityCheckIterator.next();
                // It is possible that the implementor might have generated a null integrity check, so only
                // load non-null LoaderIntegrityChecks
                if (object instanceof LoaderSQLIntegrityCheck) {
                    integrityChecks.add(object);
                }                    
            }
        }
        return loaderIntegrityChecksByStagingTable;
    }
    
    /**
     * Builds the context in three stages: index names are synchronized first, then one
     * LoaderContextElement is added per staging table, holding row and block counts and an
     * estimated post-load block count for each column-based index, and finally the integrity
     * checks are built once every element is in place.
     */
    protected LoaderContext createLoaderContextCore(LoadCommand loadCommand, boolean allowRefsToExistingNonAdminRows, boolean createBeans) {
        // Index names in the data model are synchronized with the names on disk before any index
        // is read below.
        DatabaseDependencies.getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(null, false);
        LoaderContext loaderContext = new LoaderContext(loadCommand);
        loaderContext.setOkayToReferenceExistingNonAdminRows(allowRefsToExistingNonAdminRows);
        List<DBStagingTable> stagingTables = loaderContext.getDBStagingTables();
        for (DBStagingTable stagingTable : stagingTables) {
            DBTable dbTable = stagingTable.getDBTable();
            int stagingCount = stagingTable.getRowCount();
            int sourceCount = dbTable.getRowCount();
            int stagingBlockCount = stagingTable.getBlockCount();
            int sourceBlockCount = dbTable.getBlockCount();
            // A source block count of zero is replaced by 1, so the division cannot fail. The
            // division is between ints and is scaled afterwards: staging 500 blocks and source 100
            // give 500/100 = 5, which becomes 0.05; staging 50 and source 100 give 0, which
            // becomes 0.0.
            double percentBlockCountIncrease = stagingBlockCount / (sourceBlockCount == 0 ? 1 : sourceBlockCount) * 0.01;
            LoaderContextElement lce = new LoaderContextElement(loaderContext, stagingTable, sourceCount, stagingCount, sourceBlockCount, stagingBlockCount);
            // When createBeans is true, loadCommand must not be null, because its bundle creates
            // the bean.
            if (createBeans) {
                LoadRowCount rowCountBean = (LoadRowCount) loadCommand.getBundle().newBeanInstance(LoadRowCount.TYPE.get());
                rowCountBean.setLoadCommand(loadCommand);
                rowCountBean.setSourceTableName(stagingTable.getDBTable().getName());
                rowCountBean.setSourceRowCount(StaticInt.get(sourceCount));
                rowCountBean.setSourceBlockCount(StaticInt.get(sourceBlockCount));
                rowCountBean.setStagingTableName(stagingTable.getName());
                rowCountBean.setStagingRowCount(StaticInt.get(stagingCount));
                rowCountBean.setStagingBlockCount(StaticInt.get(stagingBlockCount));
            }
            // One LoaderContextIndexElement is built per column-based index of the source table.
            DBColumnBasedIndex[] indexes = dbTable.getColumnBasedIndexes();
            for (DBColumnBasedIndex index : indexes) {
                int indexBlockCount = index.getBlockCount();
                int newBlockCount = 0;
                // An index that already has blocks grows by the ratio above: 40 blocks with 0.05
                // gives (int)(40 + 2.0) = 42. An empty index whose staging table holds data gets a
                // tenth of the staging blocks, but at least 1: staging 25 gives 2, staging 5 gives
                // 1. If both are zero, the estimate stays 0.
                if (indexBlockCount > 0) {
                    newBlockCount = (int)(indexBlockCount + indexBlockCount * percentBlockCountIncrease);
                } else if (stagingBlockCount > 0) {
                    newBlockCount = Math.max(stagingBlockCount / 10, 1);
                }
                LoaderContextIndexElement lcie = new LoaderContextIndexElement(lce, index.getName(), index.getBlockCount(), newBlockCount, index.isMissingOnSynch());
                lce.addLoadContextIndexElement(lcie);
            }
            loaderContext.addElement(dbTable, lce);
        }
        // Runs after the loop, so the checks are built with every table's element already in the
        // context.
        loaderContext.buildLoaderIntegrityChecks();
        return loaderContext;
    }
    
    /**
     * Unlike loadPhase, this phase does not check for a pristine transaction; the wrapper persists
     * its beans and then runs the checks.
     */
    public DBLoadResult integrityCheckPhase(LoaderIntegrityCheckContainerContext liccc) {
        DataModelIntegrityCheckPhaseWrapper dmicpWrapper = new DataModelIntegrityCheckPhaseWrapper(liccc);
        dmicpWrapper.persistBeans();
        return dmicpWrapper.execute();
    }
    
    /**
     * Records an exclusion-cleared step with a single operation, numbered 1, then truncates the
     * exclusion table.
     */
    public void clearExclusionTable(LoaderIntegrityCheckContainerContext liccc) {
        verifyCalledFromWithinPristineTransaction();
        LoadStep ls = liccc.createAndCommitStep(LoadStepType.TC_EXCLUSIONCLEARED.get());
        // The rows are counted before the truncate, and that count is the only figure recorded as
        // the operation's affected row count.
        String sql = "SELECT COUNT(*) FROM " + getLoaderExclusionTable();
        int rowCount = DatabaseDependencies.getDatabase().selectInteger(sql);
        // The operation is committed before the truncate runs, so it exists even if the truncate
        // fails.
        LoadOperation op = liccc.createAndCommitOperation(ls, 0, 0, getLoaderExclusionTable(), 1);
        sql = DatabaseDependencies.getDatabase().getDBSupport().getTruncateTableSQL(getLoaderExclusionTable());
        ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
        // A row count is recorded only when it is positive, so an empty table leaves the operation
        // without one.
        if (rowCount > 0) {
            liccc.setAffectedRowCount(op, rowCount);
        }
        // Closing the operation returns the step, which is then closed as well; all of the
        // clearing methods follow this end-time order.
        ls = liccc.setAndCommitEndTime(op);
        liccc.setAndCommitEndTime(ls);
    }
    
    private String getLoaderExclusionTable() {
        return SchemaConstants.getConstants().getTableName("loadexclusion");
    }

    /**
     * Truncates the LoadError table and then the LoadErrorRow table as operations 1 and 2 of one
     * error-cleared step, recording each table's row count taken before its truncate.
     */
    public void clearErrorTables(LoaderIntegrityCheckContainerContext liccc) {
        verifyCalledFromWithinPristineTransaction();
        LoadStep ls = liccc.createAndCommitStep(LoadStepType.TC_ERRORCLEARED.get());
        // Counted first, because the truncate's result is not used for the affected row count.
        String sql = "SELECT COUNT(*) FROM " + TableMetadata.getTableName(LoadError.TYPE.get());
        int rowCount = DatabaseDependencies.getDatabase().selectInteger(sql);
        sql = DatabaseDependencies.getDatabase().getDBSupport().getTruncateTableSQL(TableMetadata.getTableName(LoadError.TYPE.get()));
        LoadOperation op = liccc.createAndCommitOperation(ls, 0, 0, TableMetadata.getTableName(LoadError.TYPE.get()), 1);
        ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
        if (rowCount > 0) {
            liccc.setAffectedRowCount(op, rowCount);
        }
        // The second table is counted and its SQL built before operation 1 is closed, but it is
        // truncated only after operation 2 is committed.
        sql = "SELECT COUNT(*) FROM " + TableMetadata.getTableName(LoadErrorRow.TYPE.get());
        rowCount = DatabaseDependencies.getDatabase().selectInteger(sql);
        sql = DatabaseDependencies.getDatabase().getDBSupport().getTruncateTableSQL(TableMetadata.getTableName(LoadErrorRow.TYPE.get()));
        ls = liccc.setAndCommitEndTime(op);
        // Operation 2 hangs off the step returned when operation 1 was closed.
        op = liccc.createAndCommitOperation(ls, 0, 0, TableMetadata.getTableName(LoadErrorRow.TYPE.get()), 2);
        ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
        if (rowCount > 0) {
            liccc.setAffectedRowCount(op, rowCount);
        }
        ls = liccc.setAndCommitEndTime(op);
        liccc.setAndCommitEndTime(ls);
    }
    
    // Deletes everything in the staging tables
    public void clearStagingTables(LoaderIntegrityCheckContainerContext liccc) {
        // Each staging table gets its own operation, numbered from 1 in list order, and the
        // table's loader support does the clearing and reports how many rows were removed.
        verifyCalledFromWithinPristineTransaction();
        LoadStep ls = liccc.createAndCommitStep(LoadStepType.TC_STAGINGCLEARED.get());
        Iterator it = liccc.getDBStagingTables().iterator();
        int opCtr = 1;
        while (it.hasNext()) {
            DBStagingTable stagingTable = (DBStagingTable) it.next();
            LoadOperation op = liccc.createAndCommitOperation(ls, 0, 0, stagingTable.getName(), opCtr++);
            // The count returned by the table's loader support becomes the affected row count when
            // it is positive.
            int rowCount = stagingTable.getLoaderSupport().clearTable(liccc);
            if (rowCount > 0) {
                liccc.setAffectedRowCount(op, rowCount);
            }
            // The step returned when each operation is closed is carried into the next iteration
            // and is closed once after the loop.
            ls = liccc.setAndCommitEndTime(op);
        }
        liccc.setAndCommitEndTime(ls);
    }
    
    // It is assumed that the LoadErrorRows are associated with the source table row that caused the error, so put
    // the LUWIDs in the error rows into the exclusion table.  If there were errors that weren't tied to a specific row,
    // they will have a LUWID of null, so they'll be ignored.
    public void populateExclusionTable(LoaderIntegrityCheckContainerContext liccc) {
        // Unlike the clearing methods, this one runs the insert first and only then creates
        // operation 1, recording the row count returned by the insert.
        verifyCalledFromWithinPristineTransaction();
        LoadStep ls = liccc.createAndCommitStep(LoadStepType.TC_EXCLUSIONPOP.get());
        
        //doing the following: INSERT INTO LOADEXCLUSION (LUWID) (SELECT DISTINCT(LOADERRORROW.LUWID) FROM LOADERRORROW WHERE LOADERRORROW.LUWID IS NOT NULL AND NOT EXISTS (SELECT * FROM LOADEXCLUSION WHERE LOADEXCLUSION.LUWID = LOADERRORROW.LUWID))
        StringBuffer sb = new StringBuffer();
        // DISTINCT together with the NOT EXISTS test means each LUWID is inserted at most once,
        // and LUWIDs already in the exclusion table are not inserted again, so running the method
        // a second time adds nothing.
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
        sb.append(" IS NOT NULL AND NOT EXISTS ( SELECT * FROM ");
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
        // executeUpdate returns the number of rows inserted, which is both logged and recorded on
        // the operation.
        int rowCount = ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
        PLLoggerCategory.SERVER_DATABASE.debug("Inserted " + rowCount + " rows into " + getLoaderExclusionTable());
        LoadOperation op = liccc.createAndCommitOperation(ls, 0, 0, getLoaderExclusionTable(), 1);
        if (rowCount > 0) {
            liccc.setAffectedRowCount(op, rowCount);
        }
        ls = liccc.setAndCommitEndTime(op);
        liccc.setAndCommitEndTime(ls);
    }
    
    // Deletes rows that belong to LUWIDs in the exclusion table.
    public void deleteExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc, LoadCommand loadCommand) {
        // The loadCommand argument is not used; true selects the DELETE ... WHERE EXISTS form,
        // which removes the staging rows whose LUWID is in the exclusion table.
        deleteExcludedRowsFromStagingTables(liccc, true);
    }
    
    // Deletes rows that don't belong to LUWIDS in the exclusion table.
    public void deleteNonExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc, LoadCommand loadCommand) {
        // The loadCommand argument is not used; false adds NOT, so the staging rows whose LUWID is
        // not in the exclusion table are deleted instead.
        deleteExcludedRowsFromStagingTables(liccc, false);
    }
    
    // Moves the data from the staging tables into the source tables
    public DBLoadResult loadPhase(LoaderIntegrityCheckContainerContext liccc) {
        // The pristine-transaction check runs before the wrapper persists its beans, so it sees
        // the session before this phase writes anything.
        verifyCalledFromWithinPristineTransaction();
        DataModelLoadPhaseWrapper dmlpWrapper = new DataModelLoadPhaseWrapper(liccc);
        dmlpWrapper.persistBeans();
        return dmlpWrapper.execute();
    }
    
    /**
     * Persists the insert-select wrapper's beans and then executes it; the wrapper does the actual
     * copying.
     */
    protected void loadSourceTables(LoaderIntegrityCheckContainerContext liccc) {
        DataModelInsertSelectWrapper dmiscWrapper = new DataModelInsertSelectWrapper(liccc);
        dmiscWrapper.persistBeans();
        dmiscWrapper.execute();
    }
    
    /**
     * Runs the loader callbacks for the given callback time and returns the results the wrapper
     * collected while executing.
     */
    protected LoaderCallbackResults[] callLoaderCallbacks(LoaderIntegrityCheckContainerContext liccc, LoaderCallbackTimeType lcTime) {
        DataModelLoadCallbackWrapper dmlcWrapper = new DataModelLoadCallbackWrapper(liccc, lcTime);
        dmlcWrapper.persistBeans();
        dmlcWrapper.execute();
        return dmlcWrapper.getResults();
    }

    /**
     * Shared body of the two public delete methods. Each staging table gets one operation,
     * numbered from 1 in list order, and its affected row count is the number of rows the DELETE
     * reports.
     */
    private void deleteExcludedRowsFromStagingTables(LoaderIntegrityCheckContainerContext liccc, boolean excludedRows) {
        verifyCalledFromWithinPristineTransaction();
        LoadStep ls = liccc.createAndCommitStep(LoadStepType.TC_NONEXCLUDEDDELETED.get());
        List stagingTables = liccc.getDBStagingTables();
        Iterator it = stagingTables.iterator();
        int opCtr = 1;
        while (it.hasNext()) {
            DBStagingTable stagingTable = (DBStagingTable) it.next();
            String stagingTableName = stagingTable.getName();
            // The SQL is built before the operation is committed; the delete itself runs after it.
            String sql = getDeleteExcludedRowsSQL(stagingTableName, excludedRows);
            LoadOperation op = liccc.createAndCommitOperation(ls, 0, 0, stagingTableName, opCtr++);
            int rowCount = ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
            if (rowCount > 0) {
                liccc.setAffectedRowCount(op, rowCount);
            }
            ls = liccc.setAndCommitEndTime(op);
        }
        liccc.setAndCommitEndTime(ls);
    }
    
    /**
     * For a table named ST_X with excludedRows false this builds "DELETE FROM ST_X WHERE  NOT
     * EXISTS (SELECT * FROM <exclusion> WHERE ST_X.LUWID = <exclusion>.LUWID)"; with true the NOT
     * is left out.
     */
    private String getDeleteExcludedRowsSQL(String stagingTableName, boolean excludedRows) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ").append(stagingTableName).append(" WHERE ");
        // The NOT is the only difference between the two modes.
        if (!excludedRows) {
            sql.append(" NOT ");
        }
        sql.append("EXISTS (SELECT * FROM ").append(getLoaderExclusionTable()).append(" WHERE ").append(stagingTableName).append(".").append(
                "LUWID").append(" = ").append(getLoaderExclusionTable()).append(".").append("LUWID").append(")");
        return sql.toString();
    }

    /**
     * A precondition for every method that commits steps and then runs bulk SQL: a session must be
     * open and must not have been written to yet; otherwise the failure is passed to Assert.check.
     */
    private void verifyCalledFromWithinPristineTransaction() {
        if (!ServerDependencies.getTransactionManager().isSessionOpen()) {
            Assert.check("Expected to be called within a transaction.");
        }
        // Checked after the session test, because it reads the session that the first test
        // requires.
        if (ServerDependencies.getTransactionManager().getSession().hasWriteOccurred()) {
            Assert.check("Method cannot be called from within a transaction in which a write has occurred.");
        }
    }

    /**
     * Persists the wrapper's beans and then clears the overwritten tables and columns it works on.
     */
    protected void clearOverwrittenTablesAndColumns(LoaderIntegrityCheckContainerContext liccc) {
        DataModelClearOverwrittenWrapper dmcoWrapper = new DataModelClearOverwrittenWrapper(liccc);
        dmcoWrapper.persistBeans();
        dmcoWrapper.execute();
    }

    /**
     * Persists the wrapper's beans and then numbers the staging-table rows.
     */
    protected void generateRowNumbersForStagingTables(LoaderIntegrityCheckContainerContext liccc) {
        DataModelRowNumberWrapper dmrnWrapper = new DataModelRowNumberWrapper(liccc);
        dmrnWrapper.persistBeans();
        dmrnWrapper.execute();
    }

    /**
     * Writes the bundle's new beans into staging tables and then clears the bundle. Updates are
     * accepted only when nothing but owned array fields changed, and removals are never accepted;
     * both cases are passed to Assert.check.
     */
    public void populateStagingTablesFromBundle(EntityBundle bundle, boolean executeCallbacks) {
        if (executeCallbacks) {
            // When requested, beforeInsert is called on every InsertCallback bean, in insert
            // order, before any bean is copied, so changes the callbacks make are what gets
            // staged.
            Iterator iterator = bundle.getBeansToBeInsertedInOrder().iterator();
            while (iterator.hasNext()) {
                KeyableBean bean = (KeyableBean) iterator.next();
                if (bean instanceof InsertCallback) {
                    ((InsertCallback) bean).beforeInsert();
                }
            }
        }
        // Deal with the inserts first.
        processInsertsFromBundleToStagingTables(bundle);        
        // Handle the updates
        List updateList = bundle.getBeansToBeUpdated();       
        // A bean can be flagged for update with no changed fields, or with only array fields
        // changed; only changes to fields that are not arrays count against it.
        if (updateList.size() > 0) {
            // Verify that of the changed fields only arrays changed. It is possible for the update flag to be flipped and not have any changed fields.
            for (Object anUpdateList : updateList) {
                KeyableBean bean = (KeyableBean) anUpdateList;
                // Array fields the bean owns are included in this set, so they must be filtered
                // out below.
                Set changedFields = bean.getChangedFieldsIncludingOwnedArrays();
                Iterator iterator = changedFields.iterator();
                Set substantiveChanges = new HashSet(); //changed fields other than arrays
                while (iterator.hasNext()) {
                    IEntityPropInfoInternal fieldName = (IEntityPropInfoInternal) iterator.next();
                    if (fieldName.isArray()) continue;
                    substantiveChanges.add(fieldName);
                }  
                if(substantiveChanges.size() > 0) {
                    Assert.check ("Bundle shouldn't have any beans to be updated, but has a bean with " + substantiveChanges.size() + " fields updated - " + substantiveChanges.toString());
                }
            }
        }     
        // The update beans are grouped like inserts, but each group is only checked for a staging
        // table; nothing from the update list is written here.
        List[] subLists = DatabaseDependencies.getDatabase().getDataModel().buildSafelyOrderedSparseSubListsOfBeans(updateList);
        for (List subList : subLists) {
            if (subList != null) {
                // The first bean's intrinsic type stands for the whole group when the table is
                // looked up.
                KeyableBean keyableBean = (KeyableBean) subList.get(0); // pick one to use as the intrinsic type
                DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(keyableBean.getEntityIntrinsicType());
                DBStagingTable stagingTable = dbTable.getStagingTable();
                if (stagingTable == null) {
                    Assert.check("stagingTable expected to be non-null for " + dbTable.getName());
                }
            }
        }
        
        // Handle the removes
        if (bundle.getBeansToBeRemoved().size() > 0) {
            // Any bean marked for removal is reported, together with the full removal list.
            Assert.check("Bundle shouldn't have any beans to be removed, but has " + bundle.getBeansToBeRemoved());
        }

        // The bundle is cleared at the end, so its beans are dropped once they have been staged.
        bundle.clear();
    }

    /*
     * Runs through the beans
     * Assign public ID if needed
     * Pick out persistent beans and populate the staging tables with them, grouped by table
     */
    private void processInsertsFromBundleToStagingTables(EntityBundle bundle) {
        // loop through the beans, collect the persistent ones and assign public IDs where missing
        Iterator iterator = bundle.getBeansToBeInsertedInOrder().iterator();
        // Only beans whose intrinsic type is persistent are collected; the others get no public ID
        // and are not staged.
        List insertList = new ArrayList();
        while (iterator.hasNext()) {
            KeyableBean bean = (KeyableBean) iterator.next();
            if (bean.getEntityIntrinsicType().isPersistent()) {
                // make sure that the bean has a public ID by the end of this step,
                // using a counter kept per root supertype
                if(bean.getPublicID() == null){
                    // The type is walked up to its root supertype, so all subtypes of one
                    // hierarchy draw their IDs from the same counter.
                    IType entityType = bean.getEntityIntrinsicType();
                    if (entityType.getSupertype() != null) {
                        while (entityType.getSupertype() != null) {
                            entityType = entityType.getSupertype();
                        }
                    }
                    // A public ID is assigned only when the bean has none; IDs that are already
                    // set are kept.
                    bean.setPublicID(getUniquePublicID(entityType.getName()));
                }
                insertList.add(bean);
            }
        }

        // The returned array can hold null slots, which are skipped; each non-empty group is
        // written to a single staging table.
        List[] subLists = DatabaseDependencies.getDatabase().getDataModel().buildSafelyOrderedSparseSubListsOfBeans(insertList);
        for (List subList : subLists) {
            if (subList != null) {
                KeyableBean keyableBean = (KeyableBean) subList.get(0); // pick one to use as the intrinsic type
                // The group is copied to an array because the staging table's loader support takes
                // the beans as an array along with their bundle.
                KeyableBean[] beansToInsert = (KeyableBean[]) subList.toArray(new KeyableBean[subList.size()]);
                DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(keyableBean.getEntityIntrinsicType());
                DBStagingTable stagingTable = dbTable.getStagingTable();
                if (stagingTable == null) {
                    Assert.check("stagingTable expected to be non-null for " + dbTable.getName());
                }
                // The loader support fills its staging table from the beans, and the bundle is
                // passed along with them.
                stagingTable.getLoaderSupport().populateStagingTableFromBeans(beansToInsert, bundle);
            }
        }
    }

    /*
     * Public IDs have the form "<current ms mod 10000000>:<counter mod 1000000>", where the counter
     * is kept per entity name and incremented on every request
     */
    private String getUniquePublicID(String entityName) {
        // Defaults used when the entity name has no counter yet: this call returns 1 and stores 2.
        Integer newUniqueEntityCtr = 1;
        int newUniqueEntityCtrIntVal = 1;
        // The read and the increment happen under one lock, so two calls holding the lock one
        // after another get different counter values.
        synchronized (_publicIDSynch) {
            // If a counter already exists, its stored value is the one this call returns, and that
            // value plus one is stored for the next call.
            if (_uniquePublicIdsBySuperType.containsKey(entityName)) {
                newUniqueEntityCtr = _uniquePublicIdsBySuperType.get(entityName);
                newUniqueEntityCtrIntVal = newUniqueEntityCtr;
            }

            // increment the counter
            newUniqueEntityCtr = newUniqueEntityCtrIntVal + 1;
            _uniquePublicIdsBySuperType.put(entityName, newUniqueEntityCtr);
        }

        // Only the last seven digits of the current time in milliseconds are kept, and the counter
        // is reduced modulo 1000000. A time of 12345678901 ms with counter 3 gives "5678901:3",
        // and a counter of 1000003 would give ":3" again.
        String pubID = String.valueOf(System.currentTimeMillis() % 10000000L) + ":" + newUniqueEntityCtrIntVal % 1000000;
        return pubID;
    }

    /**
     * Clears the counter used to generate unique public ids
     */
    public static void clearUsedPublicIDs() {
        // Called without taking _publicIDSynch; after it runs, the next ID for every type starts
        // from counter 1 again.
        _uniquePublicIdsBySuperType.clear();
    }
}
