/*
 * Keeps a record of each database upgrade in a set of dedicated instrumentation tables. It checks
 * their stored schema version and either creates only the missing tables or drops and rebuilds all
 * of them. It also starts and ends the upgrade through UpgradeStateMachine, times each version
 * action and stores a DBMS dump when one runs too long, and writes row counts before and after the
 * upgrade. Encryption steps are recorded on profiler frames. Call order matters:
 * forceInstrumentationTables sets the flag that startInstrumentation reads, and each
 * endVersionAction needs a preceding beginVersionAction. persistRowCounts(true) must run before
 * persistRowCounts(false) so that the second call updates rows instead of inserting them.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseInfoSource;
import com.elnovio.pl.system.database.UpgradeKeyGenerator;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.dmv.DMVReportBatchProcess;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.InsertBuilder;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.database.upgrade.rolling.LocalConfigurationProvider;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.UpgradeXMLNode;

import entity.KeyableBean;
import entity.UpgradeDBStorageSet;
import entity.UpgradeDBStorageSetColumn;
import entity.UpgradeDBStorageSetResult;
import entity.UpgradeInstance;
import entity.UpgradeRowCount;
import entity.UpgradeSchemaVersion;
import entity.UpgradeTableRegistry;
import entity.UpgradeVTDBMSDump;

import gw.api.database.DBFunction;
import gw.api.database.Relop;
import gw.api.database.upgrade.VersionAction;
import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;
import gw.lang.Blob;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.util.CiHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares a few fields between calls: the cached instance key, the new-database and recreate flags,
 * and the maps that link each table's before-upgrade row to its after-upgrade update. Its
 * encryption callbacks write to the current profiler frame rather than to any table.
 */
public final class UpgraderInstrumentation implements EncryptionInstrumentor {
  // whether tests auto-start a full upgrade process when none is started
  public static boolean TEST_AUTO_START_UPGRADE = true;

  /**
   * Shared tag for every transaction and joined-thread operation run by the two private helpers at
   * the end of the class.
   */
  private static final ProfilerTag UPGRADE_INSTRUMENTATION_PROFILER_TAG =
      new ProfilerTag("UpgradeInstrumentation");

  /**
   * compareUpgradeSchemaVersion compares the stored value with this one. A lower or missing stored
   * value makes forceInstrumentationTables drop and recreate every instrumentation table, and a
   * higher one makes it throw.
   */
  public static final int EXPECTEDUPGRADESCHEMAVERSION = 11;
  /**
   * Written into the Name column of the single version row inserted after the tables are
   * recreated.
   */
  public static final String UPGRADESCHEMAVERSIONNAMEVALUE = "Upgrade instrumentation schema version";

  /**
   * The drop loop walks this array backwards and the create loop walks it forwards. A table later
   * in the array is therefore dropped before, and created after, every table ahead of it.
   */
  public static final IEntityType[] UPGRADEINSTRUMENTATIONTABLES = {
      UpgradeSchemaVersion.TYPE.get(),
      UpgradeInstance.TYPE.get(),
      UpgradeRowCount.TYPE.get(),
      UpgradeVTDBMSDump.TYPE.get(),
      UpgradeTableRegistry.TYPE.get(),
      UpgradeDBStorageSet.TYPE.get(),
      UpgradeDBStorageSetColumn.TYPE.get(),
      UpgradeDBStorageSetResult.TYPE.get(),
  };

  /**
   * One of these two phrases is appended to the info message logged when the tables are recreated.
   */
  private static final String NEWDATABASE = "this is a new database.";
  private static final String UPGRADESCHEMAVERSIONCHANGE = "the upgrade schema version changed.";
  /**
   * Logged at debug level when only missing tables are created and existing ones keep their data.
   */
  private static final String MISSINGINSTRUMENTATIONTABLESREASON = "Recreate missing upgrade instrumentation tables";

  /**
   * Writes database parameters and storage information on behalf of persistDatabaseParameters and
   * persistDatabaseStorage.
   */
  private final UpgraderPersistenceManager _persistence;

  /**
   * Public ID prefix.
   */
  private final Object _publicIdPrefix;

  /**
   * a cached copy of the id of the most recent upgrade instance
   */
  private Key _instanceId;

  /**
   * a cached copy of the upgrade start time.
   */
  private Date _upgradeStartTime = null;

  /**
   * latest recorded row counts by table name
   */
  private final Map<String, Integer> _rowCountsByName = new CiHashMap<String, Integer>();

  /**
   * For updating - keys that are of the rows to update.
   */
  private final Map<String, Key> _rowCountKeysByName = new CiHashMap<String, Key>();

  /**
   * true if the database is new
   */
  private boolean _newDatabase = false;

  /**
   * Date that the current VersionAction started executing
   */
  private Date _versionActionStartTime = null;

  /**
   * Computed by forceInstrumentationTables and read by startInstrumentation, which then starts a
   * full upgrade from the source metadata versions.
   */
  private boolean _recreateUpgradeTables = false;

  UpgraderInstrumentation() {
    _publicIdPrefix = ServerDependencies.getSystemConfiguration().getParameterValue(PLConfigParameters.PublicIDPrefix);
    _persistence = new UpgraderPersistenceManager();
  }

  /**
   * @return true if this is a new database
   */
  public boolean isNewDatabase() {
    return _newDatabase;
  }

  /**
   * One-way flag: nothing in this class sets it back to false.
   */
  public void setNewDatabase() {
    _newDatabase = true;
  }

  /**
   * Converts the name of a version action to a full name suitable for display to the user.
   *
   * @param versionAction - a version action object.
   *
   * @return the full name of the version action.
   */
  public static String getVersionActionName(VersionAction versionAction) {
    // Returns the binary class name, including any inner-class suffix; an anonymous action's name
    // ends with something like $1.
    return versionAction.getClass().getName();
  }

  /**
   * Converts the full name of a version action to a short name without package and inner class parts.
   */
  public static String getVersionActionShortName( final String longName ) {
    // Takes the text after the last dot and cuts it at the first dollar sign after that point. For
    // a.b.Foo$1, packageIndex is 4 and the dollar sign is at 7, so the result is Foo. A name
    // without dots starts at index 0 because lastIndexOf returns -1.
    final char INNER_CLASS_SEPARATOR = '$';
    final int packageIndex = longName.lastIndexOf('.') + 1;
    final int anonymousClassIndex = longName.indexOf(INNER_CLASS_SEPARATOR, packageIndex);
    if (anonymousClassIndex == -1)
    {
      return longName.substring(packageIndex);
    }
    else
    {
      return longName.substring(packageIndex, anonymousClassIndex);
    }
  }

  /**
   * Returns a negative, zero or positive value in the manner of Integer.compare. A missing table
   * or a null stored value gives -1. Stored 10 against expected 11 is negative, which triggers
   * recreation; stored 12 is positive, which makes forceInstrumentationTables throw.
   */
  public static int compareUpgradeSchemaVersion() {
    String schemaTableName = TableMetadata.getTableName(UpgradeSchemaVersion.TYPE.get());
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(schemaTableName)) {//Need to check if the table exist first
      Integer storedSchemaVersion = DatabaseDependencies.getDatabaseAccessor()
          .selectInteger("SELECT UpgradeSchemaVersion FROM " + schemaTableName);
      if (storedSchemaVersion != null) {
        return Integer.compare(storedSchemaVersion, EXPECTEDUPGRADESCHEMAVERSION);
      }
    }
    return -1;
  }

  protected void beginVersionAction() {
    _versionActionStartTime = getSystemTime();
  }

  protected <T extends VersionAction> void endVersionAction(T versionAction) {
    // Relies on beginVersionAction having set _versionActionStartTime. The elapsed time is
    // measured in milliseconds and cast to int.
    final Date versionActionEndTime = getSystemTime();
    final String versionActionName = getVersionActionName(versionAction);
    int timeTaken = (int) (versionActionEndTime.getTime() - _versionActionStartTime.getTime());
    // The configured threshold is in seconds, so 30 becomes 30000 ms. A value of zero or less
    // turns capture off, and capture is also skipped when only version checks run.
    final int thresholdMs = 1000 * DatabaseDependencies.getDatabaseConfiguration().
      getUpgraderConfiguration().getVersionTriggersConfigurations().getVersionTriggerDbmsDumpThreshold();

    if (thresholdMs > 0 &&
        timeTaken >= thresholdMs &&
        !Upgrader.isVersionChecksOnly()) {

      // Asks the database for instrumentation data covering exactly the action's start-to-end
      // window, together with the active context's DBMS counters. A null result means no dump row
      // is written.
      byte[] zipBytes =
        DatabaseDependencies.getDatabase().getDBCatalogSupport().getInstrumentationPagesCore(_versionActionStartTime, versionActionEndTime, UpgraderContext.getActiveContext().getDbmsCounters());

      if (zipBytes != null) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(
            DisplayKey.get("Java.Database.DBException.Dbmsperfinfothreshold.Captured", versionActionName));

        // Only on SQL Server are the raw bytes turned into a report. An IOException falls back to
        // the raw dump, so a row is still stored.
        byte[] reportBytes = zipBytes;
        if (DBType.getCurrentType().isSQLServer()) {
          try {
            reportBytes = DMVReportBatchProcess.generateReport(zipBytes);
          } catch (IOException e) {
            // fall back to the raw dump
            reportBytes = zipBytes;
          }
        }

        // StartTime is the action's end time and EndTime is taken after report generation, so
        // ExecDuration measures the capture itself. If the action ended at t and the report
        // finished at t+4000 ms, ExecDuration is 4000.
        Date instrumentationEndTime = getSystemTime();
        InsertBuilder insert = new InsertBuilder(UpgradeVTDBMSDump.TYPE.get());
        insert.mapColumn(UpgradeVTDBMSDump.STARTTIME_PROP.get(), versionActionEndTime);
        insert.mapColumn(UpgradeVTDBMSDump.ENDTIME_PROP.get(), instrumentationEndTime);
        insert.mapColumn(UpgradeVTDBMSDump.EXECDURATION_PROP.get(), (int)(instrumentationEndTime.getTime() - versionActionEndTime.getTime()));
        insert.mapColumn(UpgradeVTDBMSDump.UPGRADEINSTANCE_PROP.get(), getUpgradeInstanceId());
        insert.mapColumn(UpgradeVTDBMSDump.VERSIONACTIONNAME_PROP.get(), versionActionName);
        insert.mapColumn(UpgradeVTDBMSDump.CONTENTS_PROP.get(), new Blob(reportBytes));
        insert.execute();
      }
    }
    // Cleared on every path, so each endVersionAction needs its own preceding beginVersionAction.
    _versionActionStartTime = null;
  }

  protected void forceInstrumentationTables() {
    // Either branch does all of its work in a single transaction.
    int comp = compareUpgradeSchemaVersion();
    if (comp > 0) {
      throw new IllegalStateException("Cannot downgrade instrumentation schema version");
    }
    // A missing UpgradeSchemaVersion table also gives -1 here, so a database without that table
    // always takes the recreate branch.
    _recreateUpgradeTables = _newDatabase || comp < 0;
    if (!_recreateUpgradeTables) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(MISSINGINSTRUMENTATIONTABLESREASON);
      executeInTransaction(() -> {
        DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
        for (IEntityType entityType : UPGRADEINSTRUMENTATIONTABLES) {
          if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(TableMetadata.getTableName(entityType))) {
            createInstrumentationTable(dataModel, entityType);
          }
        }
      }, "forceInstrumentationTables");
    } else {
      String reason = _newDatabase ? NEWDATABASE : UPGRADESCHEMAVERSIONCHANGE;
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Recreating upgrade instrumentation tables because: " + reason);
      executeInTransaction(() -> {
        DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
        String upgradeInstanceTableName = TableMetadata.getTableName(UpgradeInstance.TYPE.get());
        String upgradeSchemaVersionTableName = TableMetadata.getTableName(UpgradeSchemaVersion.TYPE.get());
        List<String> tablesThatExist = new ArrayList<String>(UPGRADEINSTRUMENTATIONTABLES.length);
        boolean printedWarning = false;
        // Walks the tables backwards, records those that exist and warns at most once if any of
        // them holds data. UpgradeInstance and UpgradeSchemaVersion are left out of the emptiness
        // check, so rows in those two never cause the warning.
        for (int i = UPGRADEINSTRUMENTATIONTABLES.length - 1; i >= 0; i--) {
          String dropTableName = TableMetadata.getTableName(UPGRADEINSTRUMENTATIONTABLES[i]);
          if (DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(dropTableName)) {
            tablesThatExist.add(dropTableName);
            if (!upgradeInstanceTableName.equalsIgnoreCase(dropTableName)
                && !upgradeSchemaVersionTableName.equalsIgnoreCase(dropTableName)) {
              String checkEmptySQL = "SELECT 1 FROM " + dropTableName;
              // Wraps the probe in the platform's one-row limit, so checking whether a table is
              // empty costs the same at any size; a non-null result means at least one row came
              // back.
              checkEmptySQL = DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport()
                  .getSelectLimitedByRowCount(checkEmptySQL, 1);
              Integer value = DatabaseDependencies.getDatabaseAccessor().selectInteger(checkEmptySQL);
              if (value != null && !printedWarning) {
                printedWarning = true;
                PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn(DisplayKey.get("Java.Database.Upgrade.InstrumentationTablesDropWarning"));
              }
            }
          }
        }
        // Drops the tables in the reverse order collected above. For a table with a primary key,
        // it first drops the foreign keys that reference it, because the database would otherwise
        // refuse to drop a table that constraints still point to.
        for (String dropTableName : tablesThatExist) {
          if (DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyName(dropTableName) != null) {
            String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropReferencingForeignKeysSQL(dropTableName);
            for (String sql : sqls) {
              DatabaseDependencies.getDatabaseAccessor().update(sql);
            }
          }
          String dropTableSQL = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropTableSQL(dropTableName);
          DatabaseDependencies.getDatabaseAccessor().update(dropTableSQL);
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("  Dropped " + dropTableName);
        }
        // Rebuilds every table in array order, then inserts the version row so that the next
        // compareUpgradeSchemaVersion returns 0 and skips recreation. The name literal is quoted
        // through getSQLStringValue.
        for (IEntityType entityType : UPGRADEINSTRUMENTATIONTABLES) {
          createInstrumentationTable(dataModel, entityType);
        }
        DatabaseDependencies.getDatabaseAccessor().update("INSERT INTO " + TableMetadata.getTableName(
            UpgradeSchemaVersion.TYPE.get()) + "(" +
            UpgradeSchemaVersion.NAME_PROP.get().getName() + ", " +
            UpgradeSchemaVersion.UPGRADESCHEMAVERSION_PROP.get().getName() + ") VALUES (" +
            DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(UPGRADESCHEMAVERSIONNAMEVALUE, GWJdbcType.VARCHAR) +
            ", " + Integer.toString(EXPECTEDUPGRADESCHEMAVERSION) + ")");
      }, "forceInstrumentationTables");
    }
  }

  /**
   * Creates the table from its data-model definition and tells the active context that the table
   * was created and the schema is out of date. It then adds the primary key. Foreign-key
   * constraints are added only for persistent foreign-key columns, and only on platforms where a
   * constraint needs no backing index; elsewhere none are created here.
   */
  private void createInstrumentationTable(DataModel dataModel, IEntityType createEIT) {
    final DBTable dbTable = dataModel.getDBTable(createEIT);
    final AbstractDBTableUpgradeSupport dbTableUpgradeSupport = dbTable.getUpgradeSupport();
    final String tableName = TableMetadata.getTableName(createEIT);
    dbTableUpgradeSupport.create(tableName);
    UpgraderContext.getActiveContext().markSchemaOutOfDate();
    UpgraderContext.getActiveContext().tableCreated(dbTable);
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("  Created " + tableName);
    if (dbTable.getPrimaryKey() != null) {
      String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getCreatePrimaryKeySQL(tableName, dbTable, dbTable.getPrimaryKey());
      DatabaseDependencies.getDatabaseAccessor().update(sql);
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("    Created primary key for " + tableName + " using SQL: " + sql);
    }
    if (! DatabaseDependencies.getDatabase().getDBCatalogSupport().isBackingIndexRequiredForConstraint()) {
      DBForeignKey[] fks = dbTable.getAllConstraintBackedForeignKeys();
      for (DBForeignKey fk : fks) {
        if (fk.getReferencingColumn().isPersistentForeignKey()) {
          String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getCreateForeignKeySQL(tableName, fk);
          DatabaseDependencies.getDatabaseAccessor().update(sql);
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("    Created foreign key for " + tableName +
              " to " + ((SourceColumn) fk.getPrimaryKey().getKeyColumn().getDbColumn()).getTable().getName() + "(" + fk.getPrimaryKey().getKeyColumn().getName() + ") using SQL: " + sql);
        }
      }
    }
  }

  /**
   * Saves information about database parameters
   */
  protected void persistDatabaseParameters() {
    _persistence.persistDatabaseParameters();
  }

  /**
   * Saves information about storage
   */
  protected void persistDatabaseStorage(boolean afterUpgrade) {
    // Skipped for a new database and when storage instrumentation is not configured.
    if (!_newDatabase && collectStorageInstrumentation()) {
      _persistence.persistDatabaseStorageInfo(_instanceId, afterUpgrade);
    }
  }

  /**
   * Called before encrypting an encryption step
   */
  @Override
  public Key beginEncryptStep(final String tableName,
                              final List<? extends DBColumn> columnsToEncrypt,
                              final List<? extends DBColumn> columnsToDecrypt,
                              final String selectStmt, final String updateStmt,
                              final int sizeOfUpdateChunk) {
    // Writes the step's details onto the frame the caller has already pushed and returns null, so
    // no step row exists. endEncryptStep and persistEncryptChunk never use the key they receive.
    final ProfilerFrame currentFrame = Profiler.peek();
    currentFrame.setPropertyValue("TableNameToEncrypt", tableName);
    currentFrame.setPropertyValue("ColumnsToEncrypt", convertListOfDBColumnsToString(columnsToEncrypt));
    currentFrame.setPropertyValue("ColumnsToDecrypt", convertListOfDBColumnsToString(columnsToDecrypt));
    currentFrame.setPropertyValue("SelectStatement", selectStmt);
    currentFrame.setPropertyValue("UpdateStatement", updateStmt);
    currentFrame.setCounterValue("SizeOfUpdateChunk", sizeOfUpdateChunk);
    return null;
  }

  /**
   * Utility function to take a list of DBColumns and convert it into a comma separated string of column names
   * that are being encrypted or decrypted.
   */
  private String convertListOfDBColumnsToString(final List<? extends DBColumn> columnList) {
    // Joins the names with comma and space, so columns A, B and C give "A, B, C". A null or empty
    // list gives an empty string.
    final StringBuilder encryptColsString = new StringBuilder();
    if (columnList != null) {
      boolean first = true;
      for (final DBColumn dbColumn : columnList) {
        if (first) {
          first = false;
        } else {
          encryptColsString.append(", ");
        }
        encryptColsString.append(dbColumn.getName());
      }
    }
    return encryptColsString.toString();
  }

  /**
   * Called after an encryption step has been performed; records the number of affected rows.
   */
  @Override
  public void endEncryptStep(final Key upgradeEncryptStepKey, final int rowsAffected) {
    Profiler.peek().setCounterValue("RowsAffected", rowsAffected);
  }

  /**
   * Records the size of a chunk of an encryption step.
   */
  @Override
  public void persistEncryptChunk(final Key upgradeEncryptStepKey, final int sizeOfUpdateChunk, Date startTime) {
    // Pushes one child frame per chunk and pops it in finally, which keeps the profiler stack
    // balanced even if setting the counter throws.
    final ProfilerFrame profilerFrame = Profiler.push(UpgradeProfilerConstants.ENCRYPT_CHUNK_TAG);
    try {
      profilerFrame.setCounterValue("SizeOfChunk", sizeOfUpdateChunk);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  protected Key getUpgradeInstanceId() {
    // Fetched once and kept for the life of this object; upgrade entries created later are not
    // picked up.
    if (_instanceId == null) {
      _instanceId = UpgradeStateMachine.getMostRecentUpgradeEntry().getID();
    }
    return _instanceId;
  }

  /**
   * Logs the start of an upgrade
   *
   * @param sourceVersion the version that we are upgrading from
   * @param targetVersion the version that we are upgrading to
   * @param recovering if this is a recoverable upgrade
   */
  public void startInstrumentation(final SchemaVersion sourceVersion, final SchemaVersion targetVersion, final boolean recovering) {
    // Chooses how to begin the full upgrade, checking in order: recovery, new database (null
    // metadata versions), recreated tables (source versions), and otherwise only if no full
    // upgrade is recorded yet. In that last case it either auto-starts one for tests or starts one
    // when the state machine allows it.
    if (recovering) {
      UpgradeStateMachine.restartRecoverableFullUpgrade();
    } else if (isNewDatabase())  {
      UpgradeStateMachine.startFullUpgrade(DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isUpdateStatistics(), null);
    } else if (_recreateUpgradeTables) {
      UpgradeStateMachine.startFullUpgrade(DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isUpdateStatistics(),
          sourceVersion.getMetadataVersions());
    } else if (!UpgradeStateMachine.isFullUpgradeProcessStartedInDB()) {
      //For testing, automatically start a FULL upgrade process if not started
      if (TEST_AUTO_START_UPGRADE && InitTab.isRunningTests()) {
        PLLoggerCategory.TEST.info("");
        PLLoggerCategory.TEST.info("For testing ONLY: auto-starting a FULL upgrade process");
        PLLoggerCategory.TEST.info("");
        UpgradeStateMachine.startFullUpgrade(false, MetadataDependencies.getMetadataProperties());
      } else if (UpgradeStateMachine.canProceedWithFullUpgrade()){
        UpgradeStateMachine.startFullUpgrade(
            DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isUpdateStatistics(),
            sourceVersion.getMetadataVersions());
      }
    }
    //Unless the FULL upgrade is started elsewhere, prevent upgrading if DB not ready
    if (!UpgradeStateMachine.isFullUpgradeProcessStartedInDB()) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotProceedIllegalState"));
    }

    // Reached only once a full upgrade is recorded. It then records the start time and begins
    // database work with the target versions and the local build version and fingerprint, all in
    // one transaction.
    executeInTransaction(() -> {
      _upgradeStartTime = getSystemTime();
      UpgradeStateMachine.startDatabaseWork(targetVersion.getMetadataVersions(),
          LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationBuildVersion(),
          LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationFingerprint());
    }, "startInstrumentation");
  }

  /**
   * Returns the public ID prefix.
   *
   * @return the public ID prefix
   */
  public Object getPublicIdPrefix() {
    return _publicIdPrefix;
  }

  protected void endInstrumentation() {
    // Runs endDatabaseWork on a separate thread and waits for it to finish, instead of running it
    // in a transaction on the calling thread.
    executeInJoinedThread(() -> UpgradeStateMachine.endDatabaseWork(null), "endDatabaseWork");
  }

  public Date getUpgradeStartTime() {
    if ( _upgradeStartTime == null ) {
      // Used only when startInstrumentation has not run in this object.
      _upgradeStartTime = UpgradeStateMachine.getMostRecentUpgradeEntry().getDatabaseStartTime();
    }
    return _upgradeStartTime;
  }

  /**
   * Records the current row counts of all tables in a transaction, if storage instrumentation is enabled.
   *
   * @param beforeUpgrade true if row counts should be those from before the upgrade.
   */
  protected void persistRowCounts(final boolean beforeUpgrade) {
    // Before-upgrade counts take their table list from the context's schema snapshot, and
    // after-upgrade counts from the current data model. A table that appears only after the
    // upgrade gets a fresh insert with a before count of 0.
    DatabaseInfoSource dbInfoSource = beforeUpgrade ? UpgraderContext.getActiveContext().getDatabaseSchema() :
        DatabaseDependencies.getDatabase().getDataModel();
    assert dbInfoSource != null;
    executeInTransaction(() -> {
      if (collectStorageInstrumentation()) {
        ProfilerFrame profilerFrame = Profiler.push(new ProfilerTag("CollectStorageInformation"));
        try {
          Map<String, Integer> insertRowCountsByName = new HashMap<String, Integer>();
          Map<String, Integer> updateRowCountsByName = new HashMap<String, Integer>();
          String[] tableNames = dbInfoSource.getSortedTableNames();
          for (String tableName : tableNames) {
            // Counts with degree 2 and then resets the table to degree 1.
            final int doCount = 2;
            Integer rowCount = getRowCountWithDegree(tableName, doCount);
            // Only an after-upgrade count for a table already counted becomes an update. A
            // before-upgrade call always inserts, even when the name is already present, and its
            // new key replaces the old one.
            if (!beforeUpgrade && _rowCountsByName.containsKey(tableName)) {
              // doing an update
              updateRowCountsByName.put(tableName, rowCount);
              _rowCountsByName.put(tableName, rowCount);
            } else {
              // doing an insert
              insertRowCountsByName.put(tableName, rowCount);
              _rowCountsByName.put(tableName, rowCount);
            }
          }
          // Inserts run before updates, and both run inside this transaction and profiler frame.
          insertRowCounts(insertRowCountsByName, beforeUpgrade);
          updateRowCounts(updateRowCountsByName);
        } finally {
          Profiler.pop(profilerFrame);
        }
      }
    }, "persistRowCounts");
  }

  private Integer getRowCountWithDegree(String tableName, int degree) {
    Integer rowCount;
    String sql;
    sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getAlterTableDegreeSQL(tableName, degree);
    // An empty SQL string means the platform has no degree setting, so no ALTER is issued.
    if (!sql.isEmpty()) {
      DatabaseDependencies.getDatabaseAccessor().update(sql);
    }
    rowCount = DatabaseDependencies.getDatabaseAccessor().selectInteger("SELECT COUNT(*) FROM " + tableName);
    sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getAlterTableDegreeSQL(tableName, 1);
    if (!sql.isEmpty()) {
      DatabaseDependencies.getDatabaseAccessor().update(sql);
    }
    return rowCount;
  }

  /**
   * A before-upgrade row stores before=n, after=0, change=-n. An after-upgrade row for a new table
   * stores before=0, after=n, change=n. With n=120 the before row holds 120, 0 and -120.
   */
  private void insertRowCounts(Map<String, Integer> insertRowCountsByName, boolean beforeUpgrade) {
    for (Map.Entry<String, Integer> entry : insertRowCountsByName.entrySet()) {
      final String tableName = entry.getKey();
      InsertBuilder insert = new InsertBuilder(UpgradeRowCount.TYPE.get());
      Integer rowCount = entry.getValue();
      final Key nextKey = UpgradeKeyGenerator.getNextKey(UpgradeRowCount.TYPE.get());
      _rowCountKeysByName.put(tableName, nextKey);
      insert.mapColumn(KeyableBean.ID_DYNPROP.get(UpgradeRowCount.TYPE.get()), nextKey);
      // The key is generated and remembered first so that the after-upgrade update can target this
      // row.
      insert.mapColumn(KeyableBean.PUBLICID_DYNPROP.get(UpgradeRowCount.TYPE.get()), getPublicIdPrefix() + ":" + nextKey.getValue());
      insert.mapColumn(UpgradeRowCount.TABLENAME_PROP.get(), tableName);
      if (beforeUpgrade) {
        insert.mapColumn(UpgradeRowCount.ROWCOUNTBEFOREUPGRADE_PROP.get(), rowCount);
        insert.mapColumn(UpgradeRowCount.ROWCOUNTAFTERUPGRADE_PROP.get(), 0);
        insert.mapColumn(UpgradeRowCount.ROWCOUNTCHANGE_PROP.get(), -rowCount);
      } else {
        insert.mapColumn(UpgradeRowCount.ROWCOUNTBEFOREUPGRADE_PROP.get(), 0);
        insert.mapColumn(UpgradeRowCount.ROWCOUNTAFTERUPGRADE_PROP.get(), rowCount);
        insert.mapColumn(UpgradeRowCount.ROWCOUNTCHANGE_PROP.get(), rowCount);
      }
      insert.mapColumn(UpgradeRowCount.UPGRADEINSTANCE_PROP.get(), getUpgradeInstanceId());
      int numRows = insert.execute();
      // Assert.check gets null when exactly one row was inserted and a message naming the table
      // otherwise.
      Assert.check((numRows == 1) ? null : "numRows = " + numRows + " for " + tableName);
    }
  }

  /**
   * Sets the after count on the row whose key was saved at insert time and expects exactly one row
   * to change. A missing key is reported by Assert.check with the table name.
   */
  private void updateRowCounts ( Map<String, Integer> updateRowCountsByName ) {
    for (Map.Entry<String, Integer> entry : updateRowCountsByName.entrySet()) {
      String tableName = entry.getKey();
      Integer rowCount = entry.getValue();
      Key key = _rowCountKeysByName.get(tableName);
      Assert.check((key != null) ? null : "key expected to be non-null for " + tableName);
      UpdateBuilder updateBuilder = new UpdateBuilder ( UpgradeRowCount.TYPE.get() );
      updateBuilder.set(UpgradeRowCount.ROWCOUNTAFTERUPGRADE_PROP.get(), rowCount);
      // The change is computed in SQL from the stored before column, because _rowCountsByName
      // already holds the new count. Continuing the example, after=150 gives change 150-120=30.
      updateBuilder.set(UpgradeRowCount.ROWCOUNTCHANGE_PROP.get(), DBFunction.Expr(Integer.toString(rowCount), "-", updateBuilder.getQuery().getColumnRef(UpgradeRowCount.ROWCOUNTBEFOREUPGRADE_PROP.get())));
      updateBuilder.getQuery().compare(UpgradeRowCount.ID_PROP.get(), Relop.Equals, key);
      int numRows = updateBuilder.execute();
      Assert.check((numRows == 1) ? null : "numRows = " + numRows);
    }
  }

  /**
   * Gets the system clock's current time.
   */
  private Date getSystemTime() {
    // Every timestamp in this class goes through this clock.
    return PLDependencies.getSystemClock().getDateTime();
  }

  /**
   *
   * @return true, if storage instrumentation is set up.
   */
  public static boolean collectStorageInstrumentation() {
    UpgradeXMLNode upgradeXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getUpgradeXMLNode();
    // Returns false when no upgrade XML node is configured.
    return upgradeXMLNode != null && upgradeXMLNode.isCollectStorageInstrumentation();
  }

  /**
   * Execute a block of code within a transaction
   *
   * @param block the code to run
   * @param operationName name of the operation
   */
  private static void executeInTransaction(GWRunnable block, final String operationName) {
    // Every transactional block in this class is profiled under the shared instrumentation tag
    // with the given operation name.
    UpgradeOperationUtil.executeInTransaction(block, UPGRADE_INSTRUMENTATION_PROFILER_TAG, operationName, true);
  }

  /**
   * Execute a block of code in another thread and wait for it to finish
   *
   * @param block the code to run
   * @param operationName name of the operation
   */
  private static void executeInJoinedThread(GWRunnable block, final String operationName) {
    // The caller blocks until the block finishes on the other thread.
    UpgradeOperationUtil.executeInJoinedThread(block, UPGRADE_INSTRUMENTATION_PROFILER_TAG, operationName);
  }
}
