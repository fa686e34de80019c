/*
 * Records each database upgrade run as rows in a set of instrumentation tables: one instance row,
 * one phase row per execution-time type, and child rows for version triggers, their SQL
 * statements, steps, custom statements, encryption steps and chunks, row counts, table registry
 * entries and optional DBMS dumps. forceInstrumentationTables prepares the tables first.
 * persistUpgradeInstance then writes the instance and phase rows and fills _phasesByType. Each
 * begin/end pair inserts a row with a start time and later updates it with an end time and a
 * duration. The "current" key fields and the start-time fields are shared between a begin call and
 * its matching end call, so begins and ends must alternate without nesting; once setNewDatabase is
 * called many recording methods return early and only the SQL itself runs.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseInfoSource;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.TableRegistryEntry;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.InsertValues;
import com.elnovio.pl.system.database.schema.step.FinalStep;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.Upgrade;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.pl.system.typelist.tl.UpgradeExecutionTimeType;
import com.elnovio.pl.system.upgrader.UpgradeCustomStatement;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterPair;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterRow;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetColumn;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetResult;
import com.elnovio.pl.system.upgrader.UpgradeEncryptChunk;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradePhaseDBMSDump;
import com.elnovio.pl.system.upgrader.UpgradeRowCount;
import com.elnovio.pl.system.upgrader.UpgradeSchemaVersion;
import com.elnovio.pl.system.upgrader.UpgradeTableRegistry;
import com.elnovio.pl.system.upgrader.UpgradeVTDBMSDump;
import com.elnovio.pl.system.upgrader.UpgradeVTStatement;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.util.Assert;
import com.elnovio.util.GWRunnable;

import gw.api.system.PLConfigParameters;
import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.util.Base64Util;
import gw.util.CaseInsensitiveHashMap;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entry point for persisting upgrade instrumentation data to the database.
 **/
public class UpgraderInstrumentation implements SQLInstrumentor, EncryptionInstrumentor {
    // Lazily loaded public-id prefix.
    private Object _publicIdPrefix = null;
    /**
     * Compared with the value stored in the schema-version table by forceInstrumentationTables. A
     * stored non-null value other than 3 makes every instrumentation table be dropped and
     * recreated, so raising this number after changing their structure forces a rebuild on the
     * next run.
     */
    static final int EXPECTEDUPGRADESCHEMAVERSION = 3;
    /**
     * Written into the Name column of the one row inserted into the schema-version table after the
     * tables are recreated.
     */
    static final String UPGRADESCHEMAVERSIONNAMEVALUE = "Upgrade instrumentation schema version";

    /**
     * The four profiling overrides do nothing. Timings are kept instead by the begin/end methods,
     * which write start and end times into the instrumentation rows.
     */
    @Override
    public void endProfiling() {
    }

    @Override
    public void setProfilingDescription(String description) {
    }

    @Override
    public void startProfiling() {
    }

    @Override
    public void startProfiling(String description) {
    }

    /**
     If you add a new instrumentation table, add it to this list.
     */
    public static final IEntityType[] UPGRADEINSTRUMENTATIONTABLES = {
            UpgradeSchemaVersion.TYPE.get(),
            UpgradeInstance.TYPE.get(),
            UpgradeRowCount.TYPE.get(),
            UpgradePhase.TYPE.get(),
            UpgradeVersionTrigger.TYPE.get(),
            UpgradeVTDBMSDump.TYPE.get(),
            UpgradeVTStatement.TYPE.get(),
            UpgradeTableRegistry.TYPE.get(),
            com.elnovio.pl.system.upgrader.UpgradeStep.TYPE.get(),
            UpgradeDBParameterSet.TYPE.get(),
            UpgradeDBParameterRow.TYPE.get(),
            UpgradeDBParameterPair.TYPE.get(),
            UpgradeDBStorageSet.TYPE.get(),
            UpgradeDBStorageSetColumn.TYPE.get(),
            UpgradeDBStorageSetResult.TYPE.get(),
            UpgradeEncryptStep.TYPE.get(),
            UpgradeEncryptChunk.TYPE.get(),
            UpgradeCustomStatement.TYPE.get(),
            // Always insert UpgradePhaseDBMSDump last, because the size can be
            // very large.
            UpgradePhaseDBMSDump.TYPE.get()
    };

    /**
     * Logged as the reason when setNewDatabase was called before forceInstrumentationTables
     * rebuilds the tables.
     */
    private static final String NEWDATABASE = "this is a new database.";
    /**
     * Logged for every rebuild that is not for a new database, including one caused by a missing
     * schema-version table or a null stored version.
     */
    private static final String UPGRADESCHEMAVERSIONCHANGE = "the upgrade schema version changed.";
    /**
     * Logged at debug level when the stored version matches and only absent tables are created.
     */
    private static final String MISSINGINSTRUMENTATIONTABLESREASON = "Recreate missing upgrade instrumentation tables";

    /**
     * Supplies the key generation and the execute/executeInJoinedThread runners that most
     * instrumentation writes go through. It also holds the per-trigger DBMS counters map and the
     * pre-upgrade schema used for row counts.
     */
    private UpgraderContext _context;
    /**
     * Handles the database-parameter and storage snapshots, both linked to _instanceId.
     */
    private UpgraderPersistenceManager _persistence;
    // Used to persist the UpgradeInstance row and all its children
    private Key _instanceId;
    /**
     * A map from UpgradeExecutionTimeType instances to the phase ids. This is populated at the beginning
     * of the upgrade for all UpgradeExecutionTimeTypes.
     */
    private Map<UpgradeExecutionTimeType, Key> _phasesByType = new HashMap<UpgradeExecutionTimeType, Key>();
    // Various start times.
    private Date _upgradeStartTime = null;
    // Start time of the phase currently in progress.
    private Date _phaseStartTime = null;
    /**
     * Set by beginVersionTrigger and read by endVersionTrigger for the duration and the DBMS dump
     * window. It is reset to null once the trigger ends.
     */
    private Date _triggerStartTime = null;
    /**
     * Paired with _currentVTStatement: set in beginVersionTriggerStatement, then used and cleared
     * in endVersionTriggerStatement.
     */
    private Date _statementStartTime = null;
    /**
     * Set in beginStep and read in endStep. endStep leaves it in place and the next beginStep
     * overwrites it.
     */
    private Date _stepStartTime = null;
    // Row counts and table registry entries by table name, with the ids of their persisted rows
    private Map<String, Integer> _rowCountsByName = new CaseInsensitiveHashMap<String, Integer>();
    /**
     * Keyed case-insensitively, so a table name spelled in another case still finds the
     * UpgradeRowCount row id that insertRowCounts stored. updateRowCounts then updates that same
     * row after the upgrade.
     */
    private Map<String, Integer> _rowCountIdsByName = new CaseInsensitiveHashMap<String, Integer>();
    /**
     * Holds the last idname seen per table. After the first pass, its keys decide whether a later
     * pass updates an existing registry row or inserts a new one.
     */
    private Map<String, String> _trEntriesByTableName = new CaseInsensitiveHashMap<String, String>();
    /**
     * Holds the ids of inserted UpgradeTableRegistry rows, which updateTREntries looks up in the
     * same way updateRowCounts uses _rowCountIdsByName.
     */
    private Map<String, Integer> _trEntryIdsByTableName = new CaseInsensitiveHashMap<String, Integer>();

    // The key of the current version trigger being executed, null if none.
    private Key _currentVersionTrigger = null;
    // The key of the current version trigger statement being executed, null if none.
    private Key _currentVTStatement = null;
    // The key of the current step being executed, null if none.
    private Key _currentStep = null;
    // Set to true if a new database is being created.
    private boolean _newDatabase = false;

    /**
     * Read once from configuration in the constructor. When false, row counts and storage info are
     * skipped, while table registry entries are still recorded.
     */
    private boolean _collectStorageInstrumentation = false;
    // Location of the instrumentation pages
    private File _instrumentationPages = null;

    /**
     * The storage flag is taken at construction, so a configuration change after this point has no
     * effect on this instance.
     */
    public UpgraderInstrumentation(UpgraderContext context) {
        _context = context;
        _persistence = new UpgraderPersistenceManager(context);
        _collectStorageInstrumentation = collectStorageInstrumentation();
    }

    /**
     * Builds a new set from the array on each call, so callers may change the returned set without
     * touching UPGRADEINSTRUMENTATIONTABLES. The array's order is not kept in the set.
     */
    public Set<IEntityType> getUpgradeInstrumentationTables() {
        Set<IEntityType> set = new HashSet<IEntityType>();
        for (IEntityType iet : UPGRADEINSTRUMENTATIONTABLES) {
            set.add(iet);
        }
        return set;
    }

    /**
     * Returns null; statements recorded here are not tied to a job thread id.
     */
    @Override
    public Key getInstrumentedJobThreadId() {
        return null;
    }

    /**
     * Wraps an update made inside a version trigger. The statement row is inserted before the SQL
     * runs and updated afterward with the SQL's returned row count.
     */
    @Override
    public int update(WrappedSQLStatement wrapper) {
        // Record the statement for the current version trigger
        beginVersionTriggerStatement(wrapper);

        // The SQL runs directly on the database; only the calls around it write instrumentation.
        int retval = getDatabase().update(wrapper.getSql());
        if (wrapper.getContiguousIDRangeFromKeyGenerator()) {
            // When the statement used a contiguous block of ids, asks the key generator for the
            // next id range of size retval for that entity type. For example, an insert that
            // affected 250 rows requests a range of 250.
            getDatabase().getKeyGenerator().getNextIDRange(wrapper.getEntityIntrinsicType(), retval);
        }

        endVersionTriggerStatement(retval);

        return retval;
    }

    @Override
    public Integer selectInteger(WrappedSQLStatement wrapper) {
        // Record the statement for the current version trigger
        beginVersionTriggerStatement(wrapper);

        Integer retval = getDatabase().selectInteger(wrapper.getSql());

        // A null result is recorded as an affected row count of 0.
        endVersionTriggerStatement(retval != null ? retval.intValue() : 0);

        return retval;
    }

    /**
     * The database is cast to StandardDatabase, so any other Database implementation fails here
     * with a ClassCastException.
     */
    @Override
    public int executeSingleStatementTransaction(WrappedSQLStatement wrapper, boolean useCallableStatement) {
        int retValue;
        // Record the statement for the current version trigger
        beginVersionTriggerStatement(wrapper);
        try {
            retValue = ((StandardDatabase) getDatabase()).executeSingleStatementTransaction(wrapper.getSql(), useCallableStatement);
        }
        finally {
            // The finally block closes the statement row even when the SQL throws. This clears
            // _currentVTStatement, so the next beginVersionTriggerStatement passes its no-nesting
            // check.
            endVersionTriggerStatement(0); // the affected row count is not available here
        }

        return retValue;
    }

    /**
     * The select hooks are not part of this instrumentor's path. Each one passes a non-null
     * message to Assert.check, the same form the other checks in this class use for a failed
     * condition.
     */
    @Override
    public void beforeSelectStatement(WrappedSQLStatement wrappedSQLStatement) {
        Assert.check("Method should never be called.");
    }

    @Override
    public void afterSelectStatement(int affectedRowCount) {
        Assert.check("Method should never be called.");
    }

    /**
     * Returns a fixed execution order of 0.
     */
    @Override
    public int getExecutionOrder() {
        return 0;
    }

    @Override
    public void setSelectDescription(String selectDescription) {
        Assert.check("Method should never be called.");
    }

    @Override
    public void setSelectTableName(String selectTableName) {
        Assert.check("Method should never be called.");
    }

    @Override
    public void beforeSelectStatement(Object sqlHolder) {
        Assert.check("Method should never be called.");
    }

    /**
     * A one-way switch that nothing here clears. Call it before forceInstrumentationTables, which
     * uses it for the logged reason, and before the persist and begin/end methods, which then
     * return early or record only partly.
     */
    public void setNewDatabase() {
        _newDatabase = true;
    }

    /**
     * The getter and setter only hold the File; no other method here reads it.
     */
    @Override
    public File getInstrumentationPages() {
        return _instrumentationPages;
    }

    @Override
    public void setInstrumentationPages(File instrumentationPages) {
        _instrumentationPages = instrumentationPages;
    }

    protected void forceInstrumentationTables() {
        /**
         * If the upgrade schema version has changed from the version of the existing upgrade instrumentation tables,
         * drop existing instrumentation tables and recreate them so that they contain any new fields/indexes, etc.
         * If there have been any structural changes to these instrumentation tables, bump up the version number.
         */
        final Database database = getDatabase();
        final DBCatalogSupport dbCatalogSupport = getDBCatalogSupport();
        // Starts as true, so a missing schema-version table or a null stored value both lead to a
        // full rebuild. For example, a stored 3 keeps the tables, while a stored 2 rebuilds them.
        boolean recreateUpgradeTables = true;
        final String schemaTableName = getTableName(UpgradeSchemaVersion.TYPE.get());
        if (dbCatalogSupport.tableExists(schemaTableName)) {
            Integer storedSchemaVersion = database.selectInteger("SELECT UpgradeSchemaVersion FROM " + schemaTableName);
            if (storedSchemaVersion != null) {
                recreateUpgradeTables = (storedSchemaVersion.intValue() != EXPECTEDUPGRADESCHEMAVERSION);
            }
        }

        // The version matches, so the existing tables and their rows are kept. Only tables listed
        // in UPGRADEINSTRUMENTATIONTABLES that are absent from the catalog get created.
        if (!recreateUpgradeTables) {
            PLLoggerCategory.SERVER_DATABASE.debug(MISSINGINSTRUMENTATIONTABLESREASON);
            // All table work for this branch runs as one runnable through _context.execute.
            _context.execute(new GWRunnable() {
                public void run() {
                    DataModel dataModel = database.getDataModel();
                    for (IEntityType entityType : UPGRADEINSTRUMENTATIONTABLES) {
                        // Checked per table, so tables that already exist keep their recorded
                        // rows.
                        if (!getDBCatalogSupport().tableExists(getTableName(entityType))) {
                            createInstrumentationTable(dataModel, entityType, database);
                        }
                    }
                }
            });
            return;
        }
        // drop and re-create the tables to ensure all column definitions are in the most current form.
        final String reason = _newDatabase ? NEWDATABASE : UPGRADESCHEMAVERSIONCHANGE;
        // The logged reason only tells a new database apart from everything else; any other
        // rebuild is reported as a version change.
        PLLoggerCategory.SERVER_DATABASE.info("Recreating upgrade instrumentation tables for reason " + reason);
        _context.execute(new GWRunnable() {
            public void run() {
                DataModel dataModel = database.getDataModel();
                // drop existing instrumentation tables.  This code is in reverse order so that dependent tables are dropped first
                for (int i = UPGRADEINSTRUMENTATIONTABLES.length - 1; i >= 0; i--) {
                    String dropTableName = getTableName(UPGRADEINSTRUMENTATIONTABLES[i]);
                    // Only existing tables are dropped, so a partial set of tables is handled
                    // without errors from missing ones.
                    if (dbCatalogSupport.tableExists(dropTableName)) {
                        String dropTableSQL = dbCatalogSupport.getDropTableSQL(dropTableName);
                        database.update(dropTableSQL);
                        PLLoggerCategory.SERVER_DATABASE.debug("  Dropped " + dropTableName);
                    }
                }

                // create upgrade instrumentation tables
                for (IEntityType entityType : UPGRADEINSTRUMENTATIONTABLES) {
                    // Tables are created in array order, the reverse of the drop order, so
                    // referenced tables exist before the foreign keys that point to them are
                    // added. After this loop the version row is inserted, so the next run reads
                    // EXPECTEDUPGRADESCHEMAVERSION and skips the rebuild.
                    createInstrumentationTable(dataModel, entityType, database);
                }

                // make sure version number set in instrumentation table
                database.update("INSERT INTO " + schemaTableName + "(" + UpgradeSchemaVersion.NAME_PROP.get().getName() +
                        ", " + UpgradeSchemaVersion.UPGRADESCHEMAVERSION_PROP.get().getName() + ") VALUES (" +
                        getDBSupport().getSQLStringValue(UPGRADESCHEMAVERSIONNAMEVALUE, JdbcType.VARCHAR) +
                        ", " + Integer.toString(EXPECTEDUPGRADESCHEMAVERSION) + ")");
            }
        });
    }

    /**
     * Creates one table from the data model's definition. It issues the CREATE TABLE SQL under the
     * name from TableMetadata, then the primary key if one is defined, then foreign keys when the
     * database does not need a backing index for constraints. No other indexes are created here.
     */
    private void createInstrumentationTable(DataModel dataModel, IEntityType createEIT, Database database) {
        DBTable dbTable = dataModel.getDBTable(createEIT);
        AbstractDBTableUpgradeSupport dbTableUpgradeSupport = dbTable.getUpgradeSupport();
        String tableName = getTableName(createEIT);

        String createTableSql = dbTableUpgradeSupport.getCreateTableSql(tableName);
        database.update(createTableSql);
        PLLoggerCategory.SERVER_DATABASE.debug("  Created " + tableName);

        if (dbTable.getPrimaryKey() != null) {
            String sql = getDBCatalogSupport().getCreatePrimaryKeySQL(tableName, dbTable.getPrimaryKey(), dbTable.getTableSpaceName());
            database.update(sql);
            PLLoggerCategory.SERVER_DATABASE.debug("    Created primary key for " + tableName + " using SQL: " + sql);
        }
        // Foreign keys are only created when the database doesn't require a backing index for constraints
        if (!getDBCatalogSupport().isBackingIndexRequiredForConstraint()) {
            // Only constraint-backed foreign keys are considered, and of those only ones whose
            // referencing column is a persistent foreign key.
            DBForeignKey[] fks = dbTable.getAllConstraintBackedForeignKeys();
            for (DBForeignKey fk : fks) {
                if (fk.getReferencingColumn().isPersistentForeignKey()) {  // Create only persistent foreign keys.
                    String sql = getDBCatalogSupport().getCreateForeignKeySQL(tableName, fk);
                    database.update(sql);
                    // The log text finds the referenced table by casting the primary key column to
                    // SourceColumn, so that cast must hold for every key created here.
                    PLLoggerCategory.SERVER_DATABASE.debug("    Created foreign key for " + tableName +
                                                         " to " + ((SourceColumn) fk.getPrimaryKey().getKeyColumn().getDbColumn()).getTable().getName() +
                                                         "(" + fk.getPrimaryKey().getKeyColumn().getName() + ") using SQL: " + sql);
                }
            }
        }

    }

    /**
     * Needs _instanceId from persistUpgradeInstance, because the parameter rows are linked to it.
     * Nothing is persisted for a new database.
     */
    protected void persistDatabaseParameters() {
        if (!_newDatabase) {
            _persistence.persistDatabaseParameters(_instanceId);
        }
    }

    /**
     * Runs only when an existing database is upgraded and storage collection is configured;
     * afterUpgrade is passed through to the persistence manager.
     */
    protected void persistDatabaseStorage(boolean afterUpgrade) {
        if (!_newDatabase && _collectStorageInstrumentation) {
            _persistence.persistDatabaseStorageInfo(_instanceId, afterUpgrade);
        }
    }

    /**
     * Inserts an UpgradeEncryptStep row under the TC_ENCRYPTDECRYPT phase and returns its key. The
     * caller passes that key to persistEncryptChunk for each chunk and to endEncryptStep at the
     * end. No current-key field is kept, so the step is tracked only through the returned key.
     */
    public Key beginEncryptStep(String tableName, List<? extends DBColumn> columnsToEncrypt, List<? extends DBColumn> columnsToDecrypt,
                                String selectStmt, String updateStmt, int sizeOfUpdateChunk) {
        Key key = _context.getNextKey(UpgradeEncryptStep.TYPE.get(), false);
        Key phaseId = _phasesByType.get(UpgradeExecutionTimeType.TC_ENCRYPTDECRYPT.get());

        InsertValues insert = new InsertValues(UpgradeEncryptStep.TYPE.get());
        insert.addId(key);
        insert.addPair(UpgradeEncryptStep.UPGRADEPHASE_PROP.get(), phaseId);
        // Public ids are the prefix, a colon and the key value; for example, prefix "ab" with key
        // 17 gives "ab:17".
        insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(key.getValue()));
        insert.addPair(UpgradeEncryptStep.STARTTIME_PROP.get(), getSystemTime());
        insert.addPair(UpgradeEncryptStep.TABLENAME_PROP.get(), tableName);
        insert.addPair(UpgradeEncryptStep.COLUMNSTOENCRYPT_PROP.get(), covertListOfDBColumnsToString(columnsToEncrypt));
        insert.addPair(UpgradeEncryptStep.COLUMNSTODECRYPT_PROP.get(), covertListOfDBColumnsToString(columnsToDecrypt));
        insert.addPair(UpgradeEncryptStep.SELECTSTMT_PROP.get(), selectStmt);
        insert.addPair(UpgradeEncryptStep.UPDATESTMT_PROP.get(), updateStmt);
        insert.addPair(UpgradeEncryptStep.SIZEOFTIMEDCHUCK_PROP.get(), sizeOfUpdateChunk);

        executeSingleRowUpdateInJoinedThread(insert);
        return key;
    }

    /**
     * Joins column names with ", " in list order; for example, columns A, B and C give "A, B, C".
     * A null or empty list gives an empty string rather than null.
     */
    private String covertListOfDBColumnsToString(List<? extends DBColumn> columnList) {
        String encryptColsString = "";
        if (columnList != null) {
            boolean first = true;
            for (DBColumn dbColumn : columnList) {
                // The first flag places the separator only between names, never before the first
                // one.
                if (first) {
                    first = false;
                }
                else {
                    encryptColsString += ", ";
                }
                encryptColsString += dbColumn.getName();
            }
        }
        return encryptColsString;
    }

    /**
     * The duration here is computed by the database, via getDiffInSecsSQL, from the row's
     * StartTime column and the end-time literal, not by getExecDuration in Java. The row is found
     * by the key that beginEncryptStep returned, and exactly one row must match.
     */
    public void endEncryptStep(Key upgradeEncryptStepKey, int rowsAffected) {
        StringBuffer sb = new StringBuffer();
        Date endTime = getSystemTime();
        sb .append("UPDATE ").append(getTableName(UpgradeEncryptStep.TYPE.get()))
           .append(" SET ")
           .append("AffectedRowCount = ")
           .append(rowsAffected)
           .append(", EndTime = ")
           .append(getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(endTime), JdbcType.TIMESTAMP))
           .append(", ExecDuration = ")
           .append(getDBSupport().getDiffInSecsSQL("StartTime", getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(endTime), JdbcType.TIMESTAMP)))
           .append(" WHERE ID = ")
           .append(upgradeEncryptStepKey.getValue());
        executeSingleRowUpdateInJoinedThread(sb.toString());
    }

    /**
     * The caller supplies the chunk's start time and the end time is taken here, so the stored
     * duration covers everything in between, truncated to whole seconds.
     */
    public void persistEncryptChunk(Key upgradeEncryptStepKey, int sizeOfUpdateChunk, Date startTime) {
        Date endTime = getSystemTime();
        Key key = _context.getNextKey(UpgradeEncryptChunk.TYPE.get(), false);

        InsertValues insert = new InsertValues(UpgradeEncryptChunk.TYPE.get());
        insert.addId(key);
        insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(key.getValue()));
        insert.addPair(UpgradeEncryptChunk.UPGRADEENCRYPTSTEP_PROP.get(), upgradeEncryptStepKey);
        insert.addPair(UpgradeEncryptChunk.STARTTIME_PROP.get(), startTime);
        insert.addPair(UpgradeEncryptChunk.ENDTIME_PROP.get(), endTime);
        insert.addPair(UpgradeEncryptChunk.EXECDURATION_PROP.get(), getExecDuration(startTime, endTime));
        insert.addPair(UpgradeEncryptChunk.CHUNKSIZE_PROP.get(), sizeOfUpdateChunk);
        executeSingleRowUpdateInJoinedThread(insert);
    }


    /**
     * Records the start of a version trigger.
     */
    protected void beginVersionTrigger(UpgraderContext upgraderContext,
                                       final VersionTrigger vt,
                                       final boolean postUpgrade,
                                       UpgradeExecutionTimeType phase) {
        // For a new database nothing is recorded, and none of the counter or tracing setup below
        // runs.
        if (_newDatabase) {
            return;
        }
        // If this vt is being run for DBMS instrumentation, set the DBMS counters.
        final VersionTriggerConfiguration vtConfiguration = getDBCatalogSupport().getUpgraderConfiguration().getVersionTriggerConfiguration(vt.getName());
        // make sure this is reset for a re-run of the VT.
        _context.getDbmsCountersByVTName().remove(vt.getName());

        // Counters are captured only when this trigger's configuration asks for them. They are
        // stored under the trigger's name and later passed to
        // getInstrumentationPagesForVersionTriggers in endVersionTrigger.
        if (vtConfiguration != null && vtConfiguration.isRecordCounters()) {
            DBMSCounters dbmsCounters = getDBCatalogSupport().getDBMSCounters(true);
            _context.getDbmsCountersByVTName().put(vt.getName(), dbmsCounters);
        }
        // Tracing is switched on both for the current thread in DBSupport and in the upgrader
        // context. endVersionTrigger turns both off after repeating the same configuration lookup,
        // so a configuration that changes between the two calls would leave tracing on.
        if (vtConfiguration != null && vtConfiguration.isExtendedQueryTracingEnabled()) {
            getDatabase().getDBSupport().setExtendedQueryTracingEnabledForThisThread(true);
            upgraderContext.setExtendedQueryTracingEnabled(true);
        }
        if (vtConfiguration != null && vtConfiguration.isQueryOptimizerTracingEnabled()) {
            getDatabase().getDBSupport().setQueryOptimizerTracingEnabledForThisThread(true);
            upgraderContext.setQueryOptimizerTracingEnabled(true);
        }

        // It is not permitted to start a new version trigger if one is already active (no nesting allowed).
        Assert.check(_currentVersionTrigger == null ? null : "_currentVersionTrigger = " + _currentVersionTrigger);

        // The key is taken before the row is written, and it becomes _currentVersionTrigger only
        // after the insert has returned.
        Key key = _context.getNextKey(UpgradeVersionTrigger.TYPE.get(), false);
        // The phase must have been registered by persistUpgradeInstance; if it was not, the phase
        // id is null.
        Key phaseId = _phasesByType.get(phase);

        _triggerStartTime = getSystemTime();
        InsertValues insert = new InsertValues(UpgradeVersionTrigger.TYPE.get());
        insert.addId(key);
        insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(key.getValue()));
        insert.addPair(UpgradeVersionTrigger.STARTTIME_PROP.get(), _triggerStartTime);
        insert.addPair(UpgradeVersionTrigger.NAME_PROP.get(), vt.getName());
        insert.addPair(UpgradeVersionTrigger.POSTUPGRADE_PROP.get(), postUpgrade);
        insert.addPair(UpgradeVersionTrigger.DESCRIPTION_PROP.get(), vt.getDescription());
        insert.addPair(UpgradeVersionTrigger.UPGRADEPHASE_PROP.get(), phaseId);
        executeSingleRowUpdateInJoinedThread(insert);

        // Statements recorded before endVersionTrigger are linked to the trigger through this
        // field.
        _currentVersionTrigger = key;
    }

    /**
     * Records the end of a version trigger.
     */
    protected void endVersionTrigger(UpgraderContext upgraderContext,
                                     boolean applicable,
                                     final VersionTrigger trigger) {
        // Tracing is reset before the new-database check, so this part runs in every case.
        final VersionTriggerConfiguration vtConfiguration = getDBCatalogSupport().getUpgraderConfiguration().getVersionTriggerConfiguration(trigger.getName());
        if (vtConfiguration != null && vtConfiguration.isExtendedQueryTracingEnabled()) {
            getDatabase().getDBSupport().setExtendedQueryTracingEnabledForThisThread(false);
            upgraderContext.setExtendedQueryTracingEnabled(false);
        }
        if (vtConfiguration != null && vtConfiguration.isQueryOptimizerTracingEnabled()) {
            getDatabase().getDBSupport().setQueryOptimizerTracingEnabledForThisThread(false);
            upgraderContext.setQueryOptimizerTracingEnabled(false);
        }

        // For a new database only the counters entry is dropped, because no trigger row was
        // written that could be updated.
        if (_newDatabase) {
            _context.getDbmsCountersByVTName().remove(trigger.getName());
            return;
        }

        // If no version trigger is active, then it is an error to end a version trigger (as _currentVersionTrigger is a "current" pointer field that should always point to the active version trigger).
        Assert.check(_currentVersionTrigger != null ? null : "_currentVersionTrigger = null ");

        StringBuffer sb = new StringBuffer();
        Date triggerEndTime = getSystemTime();
        // ExecDuration is computed in Java in whole seconds. For example, a start at 12.4 s and an
        // end at 15.9 s give 3500 ms, which becomes 3.
        sb.append("UPDATE ").append(getTableName(UpgradeVersionTrigger.TYPE.get()))
                    .append(" SET ")
                    .append("ENDTIME = ")
                    .append(getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(triggerEndTime), JdbcType.TIMESTAMP))
                    .append(", ExecDuration = ")
                    .append(getExecDuration(_triggerStartTime, triggerEndTime))
                    .append(", Applicable = ")
                    .append(getDBSupport().getSQLStringValue(applicable, JdbcType.BIT))
                    .append(" WHERE ID = ")
                    .append(_currentVersionTrigger.getValue());
        executeSingleRowUpdateInJoinedThread(sb.toString());

        DBMSCounters dbmsCounters = _context.getDbmsCountersByVTName().get(trigger.getName());
        // The dump covers the trigger's window from start to end, together with any counters
        // captured at begin, which are null when none were configured.
        byte zipBytes[] = getDBCatalogSupport().getInstrumentationPagesForVersionTriggers(_triggerStartTime, triggerEndTime, dbmsCounters);
        // A null byte array and a null encoding both skip the dump row.
        if (zipBytes != null) {
            String encodedString = Base64Util.encode(zipBytes);
            if (encodedString != null) {
                Date instrumentationEndTime = getSystemTime();
                Key key = _context.getNextKey(UpgradeVTDBMSDump.TYPE.get(), false);
                InsertValues insert = new InsertValues(UpgradeVTDBMSDump.TYPE.get());
                insert.addId(key);
                insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(key.getValue()));
                // The dump row's own times measure how long collecting the dump took: it starts at
                // the trigger's end time and ends now.
                insert.addPair(UpgradeVTDBMSDump.STARTTIME_PROP.get(), triggerEndTime);
                insert.addPair(UpgradeVTDBMSDump.ENDTIME_PROP.get(), instrumentationEndTime);
                // Unlike the other ExecDuration values, this one stays in milliseconds, cast to
                // int. A 1250 ms collection is stored as 1250, not as 1.
                insert.addPair(UpgradeVTDBMSDump.EXECDURATION_PROP.get(), (int) (instrumentationEndTime.getTime() - triggerEndTime.getTime()));
                insert.addPair(UpgradeVTDBMSDump.UPGRADEVERSIONTRIGGER_PROP.get(), _currentVersionTrigger);
                insert.addPair(UpgradeVTDBMSDump.CONTENTS_PROP.get(), encodedString);
                executeSingleRowUpdateInJoinedThread(insert);
            }
        }

        // State is cleared last so the next trigger can begin, because beginVersionTrigger
        // requires _currentVersionTrigger to be null.
        _context.getDbmsCountersByVTName().remove(trigger.getName());
        _currentVersionTrigger = null;
        _triggerStartTime = null;
    }

    /**
     * Executes an custom SQL statement against the database, which can specified using the IDatabasePlugin.  The statement will be executed and, if not a
     * new database, persisted for later analysis.
     *
     * @param desc      the description of the SQL.
     * @param sql       the SQL statement.
     * @param preUpgrade true for pre-upgrade, false for post-upgrade.
     * @return int the number of rows updated by the SQL execution.
     */
    int executeCustomStatement(String desc, final String sql, final boolean preUpgrade) {
        // A one-element array lets the anonymous runnable below hand back the key, since a
        // captured local variable must be final.
        final Key[] id = {null};
        Date startTime = null;
        if (!_newDatabase) {
            startTime = getSystemTime();
            // preUpgrade picks the phase row: TC_CUSTOMPREUPGRADE when true, TC_CUSTOMPOSTUPGRADE
            // when false.
            UpgradeExecutionTimeType phaseType = preUpgrade ? UpgradeExecutionTimeType.TC_CUSTOMPREUPGRADE.get() : UpgradeExecutionTimeType.TC_CUSTOMPOSTUPGRADE.get();
            Key phaseId = _phasesByType.get(phaseType);
            // A missing phase means no phase rows were registered for this run, so the method
            // fails before the SQL or any row is written.
            if (phaseId == null) {
                throw new IllegalStateException("Cound not find phase for " + phaseType + ". This method may only be called from an implementation of IDatabasePlugin.");
            }
            _context.execute(new GWRunnable() {
                public void run() {
                    // getNextKey gets the negation of preUpgrade as its flag, the same pattern
                    // insertRowCounts uses with beforeUpgrade.
                    id[0] = _context.getNextKey(UpgradeCustomStatement.TYPE.get(), !preUpgrade);
                }
            });
            InsertValues insert = new InsertValues(UpgradeCustomStatement.TYPE.get());
            insert.addId(id[0]);
            insert.addPublicId(getPublicIdPrefix() + ":" + id[0].getValue());
            insert.addPair(UpgradeCustomStatement.STARTTIME_PROP.get(), startTime);
            insert.addPair(UpgradeCustomStatement.QUERY_PROP.get(), sql);
            insert.addPair(UpgradeCustomStatement.DESCRIPTION_PROP.get(), desc);
            insert.addPair(UpgradeCustomStatement.UPGRADEPHASE_PROP.get(), phaseId);

            // The statement row is written before the SQL runs and is completed only after it
            // returns.
            executeSingleRowUpdateInJoinedThread(insert);
        }

        // A MutableReference carries the row count out of the runnable. The SQL runs through
        // executeInJoinedThread, like the single-row instrumentation writes.
        final MutableReference<Integer> ref = new MutableReference<Integer>();
        _context.executeInJoinedThread(new GWRunnable() {
            public void run() {
                ref.set(getDatabase().update(sql));
            }
        });
        final int rowsUpdated = ref.get();

        // These checks are Java assert statements, so they run only when assertions are enabled.
        if (!_newDatabase) {
            assert id[0] != null;
            assert startTime != null;
            Date endTime = getSystemTime();
            String endTimeSql = getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(endTime), JdbcType.TIMESTAMP);
            String affectedRowCountSql = getDBSupport().getSQLStringValue(rowsUpdated, JdbcType.INTEGER);
            String idSql = getDBSupport().getSQLStringValue(id[0].getValue(), JdbcType.INTEGER);
            // Column names here come from TableMetadata through getColumnName, instead of being
            // written literally as in the other UPDATE statements of this class.
            String updateSql = "UPDATE " + getTableName(UpgradeCustomStatement.TYPE.get()) + " " +
                "SET " +
                getColumnName(UpgradeCustomStatement.ENDTIME_PROP.get()) + " = " + endTimeSql + ", " +
                getColumnName(UpgradeCustomStatement.AFFECTEDROWCOUNT_PROP.get()) + " = " + affectedRowCountSql + ", " +
                getColumnName(UpgradeCustomStatement.EXECDURATION_PROP.get()) + " = " + getExecDuration(startTime, endTime) + " " +
                "WHERE " +
                getColumnName(UpgradeCustomStatement.ID_PROP.get()) + " = " + idSql;

            executeSingleRowUpdateInJoinedThread(updateSql);
        }

        // The same row count is returned whether or not the statement was recorded.
        return rowsUpdated;
    }

    /**
     * Records the start of a version trigger statement.
     */
    public void beginVersionTriggerStatement(WrappedSQLStatement wrapper) {
        if (_newDatabase) {
            return;
        }

        // It is not permitted to have a version trigger statement out of scope of a version trigger
        Assert.check(_currentVersionTrigger != null ? null : "_currentVersionTrigger = null ");

        // It is not permitted to have nested version trigger statements (as the _currentVTStatement is only a current pointer)
        Assert.check(_currentVTStatement == null ? null : "_currentVTStatement = " + _currentVTStatement);

        _currentVTStatement = _context.getNextKey(UpgradeVTStatement.TYPE.get(), false);

        SQLStatementType upgradeStatementType = wrapper.getStatementType();

        // This start time feeds the whole-second duration computed in endVersionTriggerStatement.
        _statementStartTime = getSystemTime();

        InsertValues insert = new InsertValues(UpgradeVTStatement.TYPE.get());
        insert.addId(_currentVTStatement);
        insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(_currentVTStatement.getValue()));
        insert.addPair(UpgradeVTStatement.STARTTIME_PROP.get(), _statementStartTime);
        insert.addPair(UpgradeVTStatement.QUERY_PROP.get(), wrapper.getSql());
        insert.addPair(UpgradeVTStatement.DESCRIPTION_PROP.get(), wrapper.getDescription());
        insert.addPair(UpgradeVTStatement.UPGRADEVERSIONTRIGGER_PROP.get(), _currentVersionTrigger);
        // The statement-type column is filled only when the wrapper supplies a type.
        if (upgradeStatementType != null) {
            insert.addPair(UpgradeVTStatement.STATEMENTTYPE_PROP.get(), upgradeStatementType);
        }
        insert.addPair(UpgradeVTStatement.TABLENAME_PROP.get(), wrapper.getTableName());
        executeSingleRowUpdateInJoinedThread(insert);
    }

    /**
     * Records the end of a version trigger statement.
     */
    public void endVersionTriggerStatement(int affectedRowCount) {
        if (_newDatabase) {
            return;
        }

        // If no version trigger is active, then it is an error to end a version trigger statement (as _currentVersionTrigger is a "current" pointer field that should always point to the active version trigger).
        Assert.check(_currentVersionTrigger != null ? null : "_currentVersionTrigger = null ");

        // If no version trigger statement was started, then it is an error to end one.
        Assert.check(_currentVTStatement != null ? null : "_currentVTStatement = null");

        StringBuffer sb = new StringBuffer();
        Date statementEndTime = getSystemTime();
        // The duration comes from _statementStartTime in whole seconds. affectedRowCount is
        // whatever the caller reports, which is 0 for executeSingleStatementTransaction and for a
        // null selectInteger result.
        sb.append("UPDATE ").append(getTableName(UpgradeVTStatement.TYPE.get()))
            .append(" SET ")
            .append("ENDTIME = ")
            .append(getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(statementEndTime), JdbcType.TIMESTAMP))
            .append(", AffectedRowCount = ")
            .append(affectedRowCount)
            .append(", ExecDuration = ")
            .append(getExecDuration(_statementStartTime, statementEndTime))
            .append(" WHERE ID = ")
            .append(_currentVTStatement.getValue());
        executeSingleRowUpdateInJoinedThread(sb.toString());

        // Clearing both fields lets the next beginVersionTriggerStatement pass its no-nesting
        // check.
        _currentVTStatement = null;
        _statementStartTime = null;
    }

    /**
     * The starting point. An instance of UpgradeInstance gets persisted along with each UpgradePhase.
     */
    protected void persistUpgradeInstance(final SchemaVersion sourceVersion, final SchemaVersion targetVersion) {
        // The key is assigned before the runnable so that the runnable and every later child row
        // use the same instance id.
        _instanceId = _context.getNextKey(UpgradeInstance.TYPE.get(), false);

        _context.execute(new GWRunnable() {
            /**
             * Persist the UpgradeInstance object and an UpgradePhase for each UpgradeExecutionTimeType.
             */
            public void run() {
                StringBuffer sb = new StringBuffer();
                // _upgradeStartTime is set inside the runnable; endInstrumentation reads it later
                // to compute the total duration.
                _upgradeStartTime = getSystemTime();
                // The INSERT is built by string concatenation. The public id is quoted inline, and
                // the key object and version numbers are appended as they are.
                sb .append("INSERT INTO ").append(getTableName(UpgradeInstance.TYPE.get())).append("(ID, PUBLICID, STARTTIME, SourceMajorVersion, SourceMinorVersion, SourcePlatformVersion, ")
                   .append("TargetMajorVersion, TargetMinorVersion, TargetPlatformVersion) VALUES ( ")
                   .append(_instanceId).append(", '")
                   .append(getPublicIdPrefix()).append(":")
                   .append(_instanceId).append("', ")
                   .append(getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(_upgradeStartTime), JdbcType.TIMESTAMP)).append(", ")
                   .append(sourceVersion.getMajorVersion()).append(", ")
                   .append(sourceVersion.getDatamodelVersion()).append(", ")
                   .append(sourceVersion.getPlatformDatamodelVersion()).append(", ")
                   .append(targetVersion.getMajorVersion()).append(", ")
                   .append(targetVersion.getDatamodelVersion()).append(", ")
                   .append(targetVersion.getPlatformDatamodelVersion()).append(")");
                // The instance row is written even for a new database, so endInstrumentation has a
                // row to update in both cases.
                getDatabase().update(sb.toString());

                if (_newDatabase) {
                    return;
                }

                // Creates one phase row per type key returned by getTypeKeys(true), with only id,
                // public id, phase type and instance link set. Each key is saved in _phasesByType
                // so that beginPhase, endPhase and the other recorders can find it.
                List<UpgradeExecutionTimeType> allPhases = UpgradeExecutionTimeType.TYPE.get().getTypeKeys(true);
                for (UpgradeExecutionTimeType phase : allPhases) {
                    Key phaseId = _context.getNextKey(UpgradePhase.TYPE.get(), false);

                    _phasesByType.put(phase, phaseId);

                    sb = new StringBuffer();
                    sb .append("INSERT INTO ").append(getTableName(UpgradePhase.TYPE.get()))
                    .append("(ID, PUBLICID, PhaseType, UpgradeInstanceID) VALUES ( ")
                    .append(phaseId.getValue()).append(", '")
                    .append(getPublicIdPrefix()).append(":")
                    .append(phaseId.getValue()).append("', ")
                    .append(DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(phase)).append(", ")
                    .append(_instanceId).append(")");
                    getDatabase().update(sb.toString());
                }
            }
        });
    }

    // Lazily loaded on first use.
    public Object getPublicIdPrefix() {
        // Read from configuration on first use and cached; if the parameter is null, the lookup
        // repeats on every call.
        if (_publicIdPrefix == null) {
            _publicIdPrefix = ServerDependencies.getSystemConfiguration().getParameterValue(PLConfigParameters.PublicIDPrefix);
        }
        return _publicIdPrefix;
    }

    /**
     * Records the end time and duration of the UpgradeInstance after all upgrade work is complete.
     */
    protected void endInstrumentation() {
        // Not guarded by _newDatabase, because the instance row exists in that case too.
        // persistUpgradeInstance must have run first, since _instanceId and _upgradeStartTime come
        // from it.
        StringBuffer sb = new StringBuffer();
        Date upgradeEndTime = getSystemTime();
        sb   .append("UPDATE ").append(getTableName(UpgradeInstance.TYPE.get()))
             .append(" SET ")
             .append("ENDTIME = ")
             .append(getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(upgradeEndTime), JdbcType.TIMESTAMP))
             .append(", ExecDuration = ")
             .append(getExecDuration(_upgradeStartTime, upgradeEndTime))
             .append(" WHERE ID = ")
             .append(_instanceId);
        executeSingleRowUpdateInJoinedThread(sb.toString());
    }

    /**
     * Updates upgrade phase to indicate that it has begun.
     */
    protected void beginPhase(final UpgradeExecutionTimeType timeType) {
        if (_newDatabase) {
            return;
        }

        _context.execute(new GWRunnable() {
            public void run() {
                // The phase key must already be in _phasesByType, and exactly one phase row must
                // be updated.
                Key phaseId = _phasesByType.get(timeType);

                StringBuffer sb = new StringBuffer();
                // _phaseStartTime is a single field, so only one phase can be timed at a time;
                // endPhase reads it and then clears it.
                _phaseStartTime = getSystemTime();
                sb.append("UPDATE ").append(getTableName(UpgradePhase.TYPE.get()))
                   .append(" SET ")
                   .append("STARTTIME = ")
                   .append(getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(_phaseStartTime), JdbcType.TIMESTAMP))
                   .append(" WHERE ID = ")
                   .append(phaseId.getValue());
                int numRows = getDatabase().update(sb.toString());
                Assert.check(numRows == 1 ? null : "numRows = " + numRows + " for " + sb.toString());
            }
        });
    }

    /**
     * Updates the endtime/ExecDuration attribute of upgrade phases
     */
    protected void endPhase(final UpgradeExecutionTimeType timeType) {
        // Same as the two-argument form, without saving a DBMS dump.
        endPhase(timeType, false);
    }

    /**
     * Updates the endtime/ExecDuration attribute of upgrade phases
     */
    protected void endPhase(final UpgradeExecutionTimeType timeType, boolean saveDBMSInfo) {
        if (_newDatabase) {
            return;
        }

        // The start time and phase key are copied into final locals before the runnable, because
        // the runnable clears _phaseStartTime and the dump below still needs this phase's start.
        final Date phaseEndTime = getSystemTime();
        final Date phaseStartTime = _phaseStartTime;
        final Key phaseId = _phasesByType.get(timeType);

        _context.execute(new GWRunnable() {
            public void run() {
                StringBuffer sb = new StringBuffer();
                sb.append("UPDATE ").append(getTableName(UpgradePhase.TYPE.get()))
                   .append(" SET ")
                   .append("ENDTIME = ")
                   .append(getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(phaseEndTime), JdbcType.TIMESTAMP))
                   .append(", ExecDuration = ")
                   .append(getExecDuration(phaseStartTime, phaseEndTime))
                   .append(" WHERE ID = ")
                   .append(phaseId.getValue());
                int numRows = getDatabase().update(sb.toString());
                Assert.check(numRows == 1 ? null : "numRows = " + numRows + " for " + sb.toString());

                // The phase has ended, so clear its start time.
                _phaseStartTime = null;
            }
        });

        // The dump spans this phase's start and end with no counters, and it is linked to the
        // phase instead of a trigger.
        if (saveDBMSInfo) {
            byte zipBytes[] = getDBCatalogSupport().getInstrumentationPagesForUpgradePhases(phaseStartTime, phaseEndTime, null);
            if (zipBytes != null) {
                String encodedString = Base64Util.encode(zipBytes);
                if (encodedString != null) {
                    Date instrumentationEndTime = getSystemTime();
                    Key key = _context.getNextKey(UpgradePhaseDBMSDump.TYPE.get(), false);
                    InsertValues insert = new InsertValues(UpgradePhaseDBMSDump.TYPE.get());
                    insert.addId(key);
                    insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(key.getValue()));
                    insert.addPair(UpgradePhaseDBMSDump.STARTTIME_PROP.get(), phaseEndTime);
                    insert.addPair(UpgradePhaseDBMSDump.ENDTIME_PROP.get(), instrumentationEndTime);
                    // As for trigger dumps, this duration is kept in milliseconds rather than
                    // seconds.
                    insert.addPair(UpgradePhaseDBMSDump.EXECDURATION_PROP.get(), (int) (instrumentationEndTime.getTime() - phaseEndTime.getTime()));
                    insert.addPair(UpgradePhaseDBMSDump.UPGRADEPHASE_PROP.get(), phaseId);
                    insert.addPair(UpgradePhaseDBMSDump.CONTENTS_PROP.get(), encodedString);
                    executeSingleRowUpdateInJoinedThread(insert);
                }
            }
        }
    }

    /**
     * Records the start of an upgrade step.
     */
    protected void beginStep(UpgradeStep step, int stepNumber) {
        if (_newDatabase) {
            return;
        }

        // It is not permitted to start a new step if one is already active (no nesting allowed).
        Assert.check(_currentStep == null ? null : "_currentStep = " + _currentStep);

        // This key stays in _currentStep until endStep clears it.
        _currentStep = _context.getNextKey(com.elnovio.pl.system.upgrader.UpgradeStep.TYPE.get(), false);

        _stepStartTime = getSystemTime();

        InsertValues insert = new InsertValues(com.elnovio.pl.system.upgrader.UpgradeStep.TYPE.get());
        insert.addId(_currentStep);
        insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(_currentStep.getValue()));
        insert.addPair(com.elnovio.pl.system.upgrader.UpgradeStep.STARTTIME_PROP.get(), _stepStartTime);
        insert.addPair(com.elnovio.pl.system.upgrader.UpgradeStep.STEPNUMBER_PROP.get(), StaticInt.get(stepNumber));
        String databaseDisplayName = step.getDatabaseDisplayName();
        // Name, table, column and detailed info are each added only when non-null and non-empty.
        // For example, a step with no column name leaves that column out of the INSERT.
        if (databaseDisplayName != null && databaseDisplayName.length() > 0) {
            insert.addPair(com.elnovio.pl.system.upgrader.UpgradeStep.NAME_PROP.get(), databaseDisplayName);
        }
        String tableName = step.getTblName();
        if (tableName != null && tableName.length() > 0) {
            insert.addPair(com.elnovio.pl.system.upgrader.UpgradeStep.TABLENAME_PROP.get(), tableName);
        }
        String columnName = step.getColName();
        if (columnName != null && columnName.length() > 0) {
            insert.addPair(com.elnovio.pl.system.upgrader.UpgradeStep.COLUMNNAME_PROP.get(), columnName);
        }
        String detailedInfo = step.getObjName();
        if (detailedInfo != null && detailedInfo.length() > 0) {
            insert.addPair(com.elnovio.pl.system.upgrader.UpgradeStep.DETAILEDINFO_PROP.get(), detailedInfo);
        }
        // The flag is true exactly when the step is an instance of FinalStep.
        insert.addPair(com.elnovio.pl.system.upgrader.UpgradeStep.FINALSTEP_PROP.get(), (step instanceof FinalStep));
        // Steps are linked to the upgrade instance rather than to a phase.
        insert.addPair(com.elnovio.pl.system.upgrader.UpgradeStep.UPGRADEINSTANCE_PROP.get(), _instanceId);
        executeSingleRowUpdateInJoinedThread(insert);
    }

    /**
     * Records the end of a upgrade step for main upgrade or post-upgrade.
     */
    protected void endStep() {
        if (_newDatabase) {
            return;
        }

        // If no step was started, then it is an error to end one.
        Assert.check(_currentStep != null ? null : "_currentStep = null");

        StringBuffer sb = new StringBuffer();
        // The duration comes from _stepStartTime in whole seconds.
        Date statementEndTime = getSystemTime();
        sb.append("UPDATE ").append(getTableName(com.elnovio.pl.system.upgrader.UpgradeStep.TYPE.get()))
           .append(" SET ")
           .append("ENDTIME = ")
           .append(getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(statementEndTime), JdbcType.TIMESTAMP))
           .append(", ExecDuration = ")
           .append(getExecDuration(_stepStartTime, statementEndTime))
           .append(" WHERE ID = ")
           .append(_currentStep.getValue());
        executeSingleRowUpdateInJoinedThread(sb.toString());

        // Only _currentStep is cleared; _stepStartTime is overwritten by the next beginStep.
        _currentStep = null;
    }

    /**
     * Divides the millisecond difference by 1000. For example, 10:00:00.000 to 10:01:05.800 is
     * 65800 ms, which gives 65. An end before the start gives a negative value, and a null
     * argument throws NullPointerException.
     */
    private int getExecDuration(Date startTime, Date endTIme) {
        return (int)((endTIme.getTime() - startTime.getTime())/1000); // Get duration in secs (truncate)
    }

    /**
     * Records table row metadae and table registry metadata.  This method encapsulates the notion
     * of whether the metadata represents data points before or after the upgrade.
     *
     * @param beforeUpgrade true if the metadata represents the state of the data model before the upgrade is run. False otherwise.
     */
    protected void persistRowCountsAndTableRegistry(final boolean beforeUpgrade) {
        if (_newDatabase) {
            return;
        }

        // Before the upgrade, tables come from the context's pre-upgrade schema; afterward they
        // come from the current data model, so tables the upgrade added are counted too.
        final DatabaseInfoSource dbInfoSource = beforeUpgrade ? _context.getDatabaseSchema() : getDatabase().getDataModel();
        assert dbInfoSource != null;
        _context.execute(new GWRunnable() {
            public void run() {
                if(_collectStorageInstrumentation) {
                    // Get row count for each table
                    Map<String, Integer> insertRowCountsByName = new HashMap<String, Integer>();
                    Map<String, Integer> updateRowCountsByName = new HashMap<String, Integer>();
                    // Tables are counted in sorted name order.
                    String[] tableNames = dbInfoSource.getSortedTableNames();
                    for (String tableName : tableNames) {
                        // Raise the table's degree of parallelism for the count where supported.
                        Integer rowCount = getRowCountWithDegree(tableName, 2);
                        // Use _rowCountsByName to determine if this is before or after upgrade.
                        if (beforeUpgrade || !_rowCountsByName.containsKey(tableName)) {
                            // A table counted for the first time after the upgrade gets a new row
                            // with a before count of 0.
                            insertRowCountsByName.put(tableName, rowCount);
                            _rowCountsByName.put(tableName, rowCount);
                        } else {
                            // A table counted before the upgrade gets its existing row updated;
                            // for example, 500 before and 520 after gives a change of 20.
                            updateRowCountsByName.put(tableName, rowCount);
                            _rowCountsByName.put(tableName, rowCount);
                        }
                    }
                    // All inserts run before the updates, and both run inside the same runnable.
                    insertRowCounts(insertRowCountsByName, beforeUpgrade);
                    updateRowCounts(updateRowCountsByName);
                }

                // Get table registry entry for each table
                Map<String, String> insertTREntriesByTableName = new CaseInsensitiveHashMap<String, String>();
                Map<String, String> updateTREntriesByTableName = new CaseInsensitiveHashMap<String, String>();
                // Registry rows are read whether or not storage collection is enabled.
                List<Object[]> entries = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR},
                        "SELECT idname, tablename FROM " +
                        getTableName(TableRegistryEntry.TYPE.get()));
                for (Object row[] : entries) {
                    String idName = (String)row[0];
                    // Before the upgrade every entry is inserted. After it, a table already seen
                    // updates its row with the new idname, while a table not seen before gets a
                    // fresh row.
                    String tableName = (String)row[1];
                    // Use _trEntriesByTableName to determine if this is before or after upgrade.
                    if (!beforeUpgrade && _trEntriesByTableName.containsKey(tableName)) {
                        updateTREntriesByTableName.put(tableName, idName);
                        _trEntriesByTableName.put(tableName, idName);
                    } else {
                        insertTREntriesByTableName.put(tableName, idName);
                        _trEntriesByTableName.put(tableName, idName);
                    }
                }
                insertTREntries(insertTREntriesByTableName, beforeUpgrade);
                updateTREntries(updateTREntriesByTableName);
            }
        });
    }

    /**
     * @param tableName The name of the table to get the row count for.
     * @param degree The degree the call dbsupport to set for parallel query
     *
     * @return The number of rows from the table
     */
    private Integer getRowCountWithDegree(String tableName, int degree) {
        // Where the database supports it, the table's degree is set to the given value before
        // counting and set to 1 afterward, whatever it was before. For degree 2 the order is:
        // ALTER to 2, COUNT(*), ALTER to 1.
        if (getDBCatalogSupport().supportsAlterTableDegree()) {
            getDatabase().update(getDBCatalogSupport().getAlterTableDegreeSQL(tableName, degree));
        }
        // The table name is put into the SQL as given.
        Integer rowCount = getDatabase().selectInteger("SELECT COUNT(*) FROM " + tableName);
        if (getDBCatalogSupport().supportsAlterTableDegree()) {
            getDatabase().update(getDBCatalogSupport().getAlterTableDegreeSQL(tableName, 1));
        }
        return rowCount;
    }

    /**
     * Persists new UpgradeRowCount instances with TableName and either the row count before or after the upgrade,
     * for use in comparison with later rowcounts.
     */
    private void insertRowCounts(Map<String, Integer> insertRowCountsByName, boolean beforeUpgrade) {
        // Reserves a key per table and records it in _rowCountIdsByName. A before-upgrade row
        // stores the count as its before value and its negation as the change; for example, 500
        // rows give before 500, after 0 and change -500. Rows first seen after the upgrade store
        // before 0 and use the count for both after and change.
        for (String tableName : insertRowCountsByName.keySet()) {
            InsertValues insert = new InsertValues(UpgradeRowCount.TYPE.get());
            Integer rowCount = insertRowCountsByName.get(tableName);
            Key nextKey = _context.getNextKey(UpgradeRowCount.TYPE.get(), !beforeUpgrade);
            // Keep the id ready for use in updates after the upgrade.
            _rowCountIdsByName.put(tableName, StaticInt.get(nextKey.getValue()));
            insert.addId(nextKey);
            insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(nextKey.getValue()));
            insert.addPair(UpgradeRowCount.TABLENAME_PROP.get(), tableName);
            if (beforeUpgrade) {
                insert.addPair(UpgradeRowCount.ROWCOUNTBEFOREUPGRADE_PROP.get(), rowCount);
                insert.addPair(UpgradeRowCount.ROWCOUNTAFTERUPGRADE_PROP.get(), StaticInt.get(0));
                insert.addPair(UpgradeRowCount.ROWCOUNTCHANGE_PROP.get(), -rowCount);
            } else {
                insert.addPair(UpgradeRowCount.ROWCOUNTBEFOREUPGRADE_PROP.get(), StaticInt.get(0));
                insert.addPair(UpgradeRowCount.ROWCOUNTAFTERUPGRADE_PROP.get(), rowCount);
                insert.addPair(UpgradeRowCount.ROWCOUNTCHANGE_PROP.get(), rowCount);
            }
            insert.addPair(UpgradeRowCount.UPGRADEINSTANCE_PROP.get(), _instanceId);

            // The insert runs directly in the caller's runnable, still with the exactly-one-row
            // check.
            int numRows = insert.executeInsert();
            Assert.check(numRows == 1 ? null : "numRows = " + numRows + " for " + insert.getText());
        }
    }

    /**
     * The change is computed by the database as the new count minus the stored
     * RowCountBeforeUpgrade, so 520 after 500 gives 20. The id must come from an earlier
     * insertRowCounts pass, or the check fails.
     */
    private void updateRowCounts(Map<String, Integer> updateRowCountsByName) {
        for (String tableName : updateRowCountsByName.keySet()) {
            Integer rowCount = updateRowCountsByName.get(tableName);
            Integer id = _rowCountIdsByName.get(tableName);
            Assert.check((id != null) ? null : "id expected to be non-null for " + tableName);

            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE ").append(getTableName(UpgradeRowCount.TYPE.get()))
               .append(" SET ")
               .append("RowCountAfterUpgrade = ")
               .append(rowCount)
               .append(", RowCountChange = ")
               .append(rowCount).append(" - RowCountBeforeUpgrade ")
               .append(" WHERE ID = ")
               .append(id);

            int numRows = getDatabase().update(sb.toString());
            Assert.check(numRows == 1 ? null : "numRows = " + numRows + " for " + sb.toString());
        }
    }

    /**
     * Persists new UpgradeTableRegistry instances with TableName and either IDNameBeforeUpgrade or IDNameAfterUpgrade,
     * for use in comparison with later entries.
     */
    private void insertTREntries(Map<String, String> insertTREntriesByName, boolean beforeUpgrade) {
        // Before-upgrade rows fill IDNameBeforeUpgrade. Rows for tables first seen after the
        // upgrade fill only IDNameAfterUpgrade.
        for (String tableName : insertTREntriesByName.keySet()) {
            InsertValues insert = new InsertValues(UpgradeTableRegistry.TYPE.get());
            String idName= insertTREntriesByName.get(tableName);
            Key nextKey = _context.getNextKey(UpgradeTableRegistry.TYPE.get(), !beforeUpgrade);
            // Keep the id ready for use in updates after the upgrade.
            _trEntryIdsByTableName.put(tableName, StaticInt.get(nextKey.getValue()));
            insert.addId(nextKey);
            insert.addPublicId(getPublicIdPrefix() + ":" + Integer.toString(nextKey.getValue()));
            insert.addPair(UpgradeTableRegistry.TABLENAME_PROP.get(), tableName);
            IEntityPropertyInfo idNameCol = beforeUpgrade ? UpgradeTableRegistry.IDNAMEBEFOREUPGRADE_PROP.get() : UpgradeTableRegistry.IDNAMEAFTERUPGRADE_PROP.get();
            insert.addPair(idNameCol, idName);
            insert.addPair(UpgradeTableRegistry.UPGRADEINSTANCE_PROP.get(), _instanceId);

            int numRows = insert.executeInsert();
            Assert.check(numRows == 1 ? null : "numRows = " + numRows + " for " + insert.getText());
        }
    }

    /**
     * Sets only IDNameAfterUpgrade, quoting the idname through DBSupport's getSQLStringValue. The
     * row id must come from an earlier insertTREntries pass.
     */
    private void updateTREntries(Map<String, String> updateTREntriesByName) {
        for (String tableName : updateTREntriesByName.keySet()) {
            String idName = updateTREntriesByName.get(tableName);
            Integer id = _trEntryIdsByTableName.get(tableName);
            Assert.check(id != null ? null : "id expected to be non-null for " + tableName);

            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE ").append(getTableName(UpgradeTableRegistry.TYPE.get()))
               .append(" SET ")
               .append(getColumnName(UpgradeTableRegistry.IDNAMEAFTERUPGRADE_PROP.get()))
               .append(" = ")
               .append(getDatabase().getDBSupport().getSQLStringValue(idName, JdbcType.VARCHAR))
               .append(" WHERE ID = ")
               .append(id);

            int numRows = getDatabase().update(sb.toString());
            Assert.check(numRows == 1 ? null : "numRows = " + numRows + " for " + sb.toString());
        }
    }

    /**
     * Runs the SQL through executeInJoinedThread. The check fails when zero rows or several rows
     * change, for example an UPDATE whose WHERE ID matches nothing.
     */
    private void executeSingleRowUpdateInJoinedThread(final String sql) {
        _context.executeInJoinedThread(new GWRunnable() {public void run() {
            // Make sure exactly one row modified.
            int numRows = getDatabase().update(sql);
            Assert.check(numRows == 1 ? null : "numRows = " + numRows + " for " + sql);
        }});
    }

    /**
     * Applies the same exactly-one-row check to an InsertValues insert, and the failure message
     * includes insert.getText().
     */
    private void executeSingleRowUpdateInJoinedThread(final InsertValues insert) {
        _context.executeInJoinedThread(new GWRunnable() {public void run() {
            // Make sure exactly one row modified.
            int numRows = insert.executeInsert();
            Assert.check(numRows == 1 ? null : "numRows = " + numRows + " for " + insert.getText());
        }});
    }

    /**
     * All start and end times come from the platform system clock, so every duration here is
     * measured against one time source.
     */
    private Date getSystemTime() {
        return PLDependencies.getSystemClock().getDateTime();
    }

    /**
     * @return the name of the column as defined by the EntityInfo.
     */
    private static String getColumnName(IEntityPropertyInfo propertyInfo) {
        // Column names come from TableMetadata, the same source used for the names of the created
        // tables.
        return TableMetadata.getColumnName(propertyInfo);
    }

    /**
     * @return the name of the table as defined by the EntityInfo.
     */
    private static String getTableName(IEntityType entityIntrinsicType) {
        // Every table name used here for creating, dropping, inserting and updating comes from
        // this method, so they agree with one another.
        return TableMetadata.getTableName(entityIntrinsicType);
    }

    /**
     * Determines if the storage instrumentation should be collected at upgrade time.
     *
     * @return true if the storage instumentation should be collected.  False otherwise.
     */
    public static boolean collectStorageInstrumentation() {
        // A missing Upgrade configuration section counts as false.
        Upgrade upgrade = ServerDependencies.getSystemConfiguration().getDatabase().getUpgrade();
        return upgrade != null && upgrade.isCollectstorageinstrumentation();
    }

    private DBCatalogSupport getDBCatalogSupport() {
        return getDatabase().getDBCatalogSupport();
    }

    /**
     * The database is looked up from DatabaseDependencies on every call and is not cached.
     */
    private Database getDatabase() {
        return DatabaseDependencies.getDatabase();
    }

    private DBSupport getDBSupport() {
        return getDatabase().getDBSupport();
    }
}
