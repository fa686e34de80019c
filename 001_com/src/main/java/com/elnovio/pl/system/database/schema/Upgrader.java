/*
 * Decides whether the database schema must be upgraded and runs the upgrade. The stored schema
 * version is compared with a target version computed from the metadata checksum, and
 * isSchemaCurrent rejects illegal changes such as downgrades or edits made without a version bump.
 * upgrade() calls compareSchemas to prepare the database, run the pre-upgrade plugin, version
 * triggers and encryption work, and generate sorted steps ending in a FinalStep, then
 * executeSteps, then the post-upgrade plugin, registry reinitialisation and optional verification.
 * The UpgraderContext owns the steps, the read schema and the timing instrumentation, and runs
 * each database unit of work. The cached current and target versions and the new-database flag are
 * shared across these calls.
 */
package com.elnovio.pl.system.database.schema;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.connection.ConnectionPoolFactory;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.registry.EncryptionUpgrader;
import com.elnovio.pl.system.database.schema.step.FinalStep;
import com.elnovio.pl.system.database.schema.step.ImportDefaultDataStep;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.Database;
import com.elnovio.pl.system.typelist.tl.UpgradeExecutionTimeType;
import com.elnovio.util.Assert;
import com.elnovio.util.FileUtil;
import com.elnovio.util.GWRunnable;
import com.elnovio.util.ServletProperties;

import gw.api.system.PLConfigParameters;
import gw.datatype.JdbcType;
import gw.entity.IEntityType;
import gw.plugin.Plugins;
import gw.plugin.upgrade.IDatabaseUpgrade;
import gw.plugin.util.IEncryption;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Upgrader {
  /**
   * Current version read lazily from the database. After a successful upgrade it is replaced by
   * the target without a re-read, so later checks see the schema as current.
   */
  private SchemaVersion _version = null;
  /**
   * Set once by the constructor; decides whether upgrade() ends by comparing the physical schema
   * with the data model.
   */
  private boolean _verifySchema = false;
  /**
   * Computed once from the metadata checksum calculator and reused for the life of this object.
   */
  private SchemaVersion _targetVersion;
  /**
   * Built with a back reference to this upgrader; every database unit of work here goes through
   * its execute method.
   */
  private final UpgraderContext _upgraderContext;

  /**
   * File names written into the webapp temp directory by writeScriptToFile.
   */
  private static final String UPGRADE_SQL = "upgrade.sql";
  private static final String UPDATE_DATABASE_STATISTICS_SQL = "updatedatabasestatistics.sql";
  /**
   * Reset to false at the start of upgrade() and set to true when the database has no stored
   * version. Step logging, the encryption decision and the post-upgrade row counts all read it
   * later, so it only means anything during or after upgrade().
   */
  private boolean _bNewDatabase;

  public Upgrader(boolean verifySchema) {
    _upgraderContext = new UpgraderContext(this);
    _verifySchema = verifySchema;
  }

  /**
   * Reads from the regular version tables, not the shadow ones, and only on the first call;
   * synchronized so concurrent callers trigger one load.
   */
  public synchronized SchemaVersion getCurrentSchemaVersion() {
    if (_version == null) {
      _version = loadSchemaVersion(false);
    }
    return _version;
  }

  /**
   * Used at the end of upgrade() so the cached current version matches the target without another
   * database read.
   */
  private synchronized void setCurrentSchemaVersionToTarget() {
    _version = getTargetSchemaVersion();
  }

  /**
   * Lazily computed and cached; synchronized like the current-version getter, so the checksum is
   * computed once.
   */
  public synchronized SchemaVersion getTargetSchemaVersion() {
    if (_targetVersion == null) {
      _targetVersion = SchemaVersion.readFromMetadataChecksum(PLDependencies.getMetadataChecksumCalculator());
    }
    return _targetVersion;
  }

  public UpgraderContext getUpgraderContext() {
    return _upgraderContext;
  }

  /**
   * Returns false as soon as any upgrade reason is found. A database with no version skips the
   * legality check entirely. Otherwise throwIfIllegalUpgrade may throw before the force flag, core
   * changes and non-core changes are tested in that order.
   */
  public boolean isSchemaCurrent() {
    SchemaVersion version = getCurrentSchemaVersion();

    if (!version.hasVersion()) {
      PLLoggerCategory.SERVER_DATABASE.info("Datamodel major version not found; upgrade is required.");
      return false;
    }
    SchemaVersion targetVersion = getTargetSchemaVersion();
    // Runs before the force check, so a forced upgrade still cannot hide a downgrade or a changed
    // checksum at the same version.
    throwIfIllegalUpgrade(version, targetVersion);
    if (forceUpgradeRequested()) {
      PLLoggerCategory.SERVER_DATABASE.info("System configured to force an upgrade (internal test only); upgrade is required.");
      return false;
    }
    if (version.requiresCoreUpgradeTo(targetVersion)) {
      PLLoggerCategory.SERVER_DATABASE.info("Datamodel version " + version + " requires an upgrade to version " + targetVersion + ".");
      return false;
    }

    // Reached only when core versions agree; the log message lists every non-core reason found by
    // buildUpgradeRequiredLogMsg.
    if (version.requiresNonCoreUpgradeTo(targetVersion)) {
      String logMsg = buildUpgradeRequiredLogMsg(version, targetVersion);
      PLLoggerCategory.SERVER_DATABASE.info(logMsg);
      return false;
    }

    PLLoggerCategory.SERVER_DATABASE.info("Datamodel version " + version + " is up to date.");
    return true;
  }

  /**
   * Throws UpgradeException on the first broken rule: a core or extension downgrade, a core
   * checksum change at an unchanged core version, an extension checksum change at an unchanged
   * extension version outside dev mode, a dropped or changed encryption whose old implementation
   * is no longer registered, or any changed permanent config parameter.
   */
  void throwIfIllegalUpgrade(SchemaVersion current, SchemaVersion target) {
    if (current.compareCoreVersionTo(target) > 0) {
      throw new UpgradeException(
              "vertical datamodel version " + current +
                      " can not be downgraded to version " + target);
    }

    if (current.compareNonCoreVersionTo(target) > 0) {
      throw new UpgradeException(
              "extensions version " + current.getExtensionsVersionString() +
                      " cannot be downgraded to version " + target.getExtensionsVersionString());
    }

    // Equal core versions but different checksums mean the model was edited without a version
    // bump; the message lists the files added, changed or removed.
    if (current.compareCoreVersionTo(target) == 0) {
      if (!current.datamodelSchemaMatches(target)) {
        String exceptionMessage = buildUpgradeExceptionMessage("vertical datamodel",
            current.toString(),
            current.getDatamodelChecksum(),
            target.getDatamodelChecksum());
        exceptionMessage += buildDatamodelDeltaString(current, target);
        throw new UpgradeException(exceptionMessage);
      }
    }

    // In dev server mode this check is skipped, so extension edits at the same version are allowed
    // through to the non-core upgrade path.
    if(!PLDependencies.getServerMode().isDev()) {
      if (current.compareNonCoreVersionTo(target) == 0) {
        if (!current.datamodelExtensionsSchemaMatches(target)) {
          String exceptionMessage = buildUpgradeExceptionMessage("extension version number",
              current.toString(),
              current.getExtensionsChecksum(),
              target.getExtensionsChecksum());
          exceptionMessage += buildDatamodelDeltaString(current, target);
          throw new UpgradeException(exceptionMessage);
        }
      }
    }

    if (current.hasEncryption()) {
      // If the encryption is removed or changed, the old encryption implementation must still be defined
      if ((!target.hasEncryption() || !current.encryptionConfigurationMatches(target))) {
        IEncryption oldEncryption = PLDependencies.getEncryptionManager().getEncryptionById(current.getEncryptionId());
        if (oldEncryption == null) {
          throw new UpgradeException(PLDisplayKeys.Java_Encryption_UpgradeError_OldEncryptionNotDefined.localize());
        }
      }
    }

    // You cannot change permanent config params
    Map<String, String> currentConfigParameters = current.getPermanentConfigParameters();
    Map<String, String> targetConfigParameters = target.getPermanentConfigParameters();
    ArrayList<String> differentParameters = new ArrayList<>();
    // Only keys stored in the current version are checked. A key that exists only in the target is
    // not flagged. A key missing from the target gives null from get, so equals is false and it is
    // reported.
    for(Map.Entry<String, String> entry : currentConfigParameters.entrySet()) {
      if(!entry.getValue().equals(targetConfigParameters.get(entry.getKey()))) {
        differentParameters.add(PLDisplayKeys.Java_Upgrader_Changed_Permanent_Config_Parameter.localize(entry.getKey(), entry.getValue()));
      }
    }
    // All changed parameters are gathered first so a single exception names all of them, joined
    // with ", ".
    if(!differentParameters.isEmpty()) {
      throw new UpgradeException(PLDisplayKeys.Java_Upgrader_IllegalUpgrade_Changed_Permanent_Config_Parameters.localize(Joiner.on(", ").join(differentParameters)));
    }
  }

  /**
   * Builds one CRLF-terminated line per file, in the order added, changed, removed, and returns an
   * empty string when the diff is empty. The result is appended to the exception message.
   */
  private String buildDatamodelDeltaString(SchemaVersion current, SchemaVersion target) {
    StringBuilder retVal = new StringBuilder();
    SchemaVersion.FileSetDiff fileSetDiff = current.getDatamodelFileSetDiff(target);
    for(String fileName : fileSetDiff.getInsertedFiles()) {
      retVal.append("File added: ");
      retVal.append(fileName);
      retVal.append("\r\n");
    }
    for(String fileName : fileSetDiff.getChangedFiles()) {
      retVal.append("File changed: ");
      retVal.append(fileName);
      retVal.append("\r\n");
    }
    for(String fileName : fileSetDiff.getRemovedFiles()) {
      retVal.append("File removed: ");
      retVal.append(fileName);
      retVal.append("\r\n");
    }
    return retVal.toString();
  }

  /**
   * The order matters: steps are generated against the existing schema before any of them run. The
   * post-upgrade plugin sees the upgraded tables, and the registries are rebuilt before
   * verification reads them.
   */
  public void upgrade() {
    PLDependencies.getUpgradeListener().upgradeStarted();
    StandardDatabase stdDatabase = (StandardDatabase)DatabaseDependencies.getDatabase();
    // The upgrade key generator is active while steps run; the default one is set again near the
    // end of this method.
    stdDatabase.setUpgradeKeyGenerator();
    SchemaVersion currentSchemaVersion = getCurrentSchemaVersion();
    _bNewDatabase = false;
    // A stored version means an existing database; only its absence marks it as new.
    if (currentSchemaVersion.hasVersion()) {
      SchemaVersion targetVersion = getTargetSchemaVersion();
      if (currentSchemaVersion.requiresCoreUpgradeTo(targetVersion)) {
        PLLoggerCategory.SERVER_DATABASE.info("Upgrading database from currentSchemaVersion " + currentSchemaVersion + " to currentSchemaVersion " + targetVersion + "...");
      } else {
        if (!forceUpgradeRequested()) {
          boolean upgradeNeeded = currentSchemaVersion.requiresNonCoreUpgradeTo( targetVersion);
          // Assert.check passes on null and fails with the given message, so reaching here without
          // a non-core change and without the force flag is treated as a caller error.
          Assert.check(upgradeNeeded ? null : "Upgrade was called, but we don't need to upgrade");
        } else {
          PLLoggerCategory.SERVER_DATABASE.info("Configuration override file explicitly requested upgrade (forceUpgrade == true)");
        }
        PLLoggerCategory.SERVER_DATABASE.info("Updating customer extensions and typelists");
      }
    } else {
      // The new-database flag is recorded in three places, in instrumentation and on the database,
      // so later phases can tell an empty start apart.
      _bNewDatabase = true;
      _upgraderContext.getInstrumentation().setNewDatabase();
      getDatabase().setStartedFromEmptyDB(true);
      PLLoggerCategory.SERVER_DATABASE.info("New database or unknown database currentSchemaVersion upgrading to currentSchemaVersion " + getTargetSchemaVersion() + "...");
      // Collation can only be set here, while the in-memory H2 database is still empty.
      setNewH2MemDatabaseCollation();
    }
    // Compare EXISTING schema to the new model, to see what steps need to be taken
    PLLoggerCategory.SERVER_DATABASE.info("Determining necessary changes to the database");
    compareSchemas(currentSchemaVersion);
    executeSteps();
    invokePostUpgradePlugin();
    // Post-upgrade row counts and storage are only recorded for existing databases. The
    // pre-upgrade counts are taken in compareSchemas in both cases.
    if (!_bNewDatabase) {
      persistRowCountsAndTableRegistry(false);
      if (getDatabase().getDBSupport().getDatabaseParametersSupport().supportsDatabaseStorageInfo()) {
        persistDatabaseStorage(true);
      }
    }
    PLLoggerCategory.SERVER_DATABASE.info("Reinitializing table and encrypted column registries");
    // Reinitialised after the steps so the registries describe the tables and encrypted columns
    // that now exist.
    DatabaseDependencies.getTableRegistry().reinitObjects();
    DatabaseDependencies.getEncryptedColumnRegistry().reinitObjects();

    if (_verifySchema) {
      verifySchema();
    } else {
      PLLoggerCategory.SERVER_DATABASE.info("Skipping database schema verification");
    }
    _upgraderContext.getInstrumentation().endInstrumentation();
    // So that the upgrade is only executed once
    setCurrentSchemaVersionToTarget();
    ((StandardDatabase)DatabaseDependencies.getDatabase()).setDefaultKeyGenerator();
    PLDependencies.getUpgradeListener().upgradeFinished();
  }

  /**
   * Called from compareSchemas after the pre-upgrade persistence and before version triggers and
   * step generation; the context built with true marks the pre phase.
   */
  private void invokePreUpgradePlugin() {
    if (Plugins.isEnabled(IDatabaseUpgrade.class)) {
      UpgradeExecutionTimeType phaseType = UpgradeExecutionTimeType.TC_CUSTOMPREUPGRADE.get();
      getUpgraderContext().getInstrumentation().beginPhase(phaseType);
      PLLoggerCategory.SERVER_DATABASE.info("Invoking pre-upgrade plugin.");
      Plugins.get(IDatabaseUpgrade.class).preUpgrade(new PluginUpgradeContext(this, true));
      PLLoggerCategory.SERVER_DATABASE.info("Finished invoking pre-upgrade plugin.");
      getUpgraderContext().getInstrumentation().endPhase(phaseType, true);
    }
  }

  /**
   * Runs after all steps have executed; the context built with false marks the post phase. Its
   * timing is recorded under its own phase type.
   */
  private void invokePostUpgradePlugin() {
    if (Plugins.isEnabled(IDatabaseUpgrade.class)) {
      UpgradeExecutionTimeType phaseType = UpgradeExecutionTimeType.TC_CUSTOMPOSTUPGRADE.get();
      getUpgraderContext().getInstrumentation().beginPhase(phaseType);
      PLLoggerCategory.SERVER_DATABASE.info("Invoking post-upgrade plugin.");
      Plugins.get(IDatabaseUpgrade.class).postUpgrade(new PluginUpgradeContext(this, false));
      PLLoggerCategory.SERVER_DATABASE.info("Finished invoking post-upgrade plugin.");
      getUpgraderContext().getInstrumentation().endPhase(phaseType, true);
    }
  }

  private void setNewH2MemDatabaseCollation() {
    Database dbConfig = ServerDependencies.getSystemConfiguration().getDatabase();
    // Only applies to H2 databases that are not file based
    if (dbConfig.getDbType().isH2() && !"file".equals(DBInfo.getDBInfo(ConnectionPoolFactory.TargetDB.TEST).getDBPort())) {
      final String collation = dbConfig.getCollation();
      // If there is a collation other than the default try to set it here, on the new empty database.
      if (collation != null && collation.compareTo("") != 0) {
        _upgraderContext.execute(new GWRunnable() {
          public void run() {
            getDatabase().update("SET DATABASE COLLATION " + collation);
            PLLoggerCategory.SERVER_DATABASE.info("Non default collation found.  Set to " + collation);

            // Log the collation that was just set for debugging purposes
            List<Object[]> objects = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, "SELECT VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE NAME='COLLATION'");
            // The first column of the first returned row holds the setting value.
            PLLoggerCategory.SERVER_DATABASE.info("Collation reported from database settings is: " + objects.get(0)[0]);
          }
        });
      }
    }
  }

  /**
   * True only when the version read from the shadow tables equals the cached current version,
   * using SchemaVersion.equals.
   */
  public boolean isShadowTablesUpToDate() {
    SchemaVersion current = getCurrentSchemaVersion();
    SchemaVersion shadow = loadSchemaVersion(true);
    return shadow.equals(current);
  }

  /**
   * Differences are only logged and never thrown, since they may be intentional. The schema
   * compared is rebuilt through buildDatabaseSchema at this point.
   */
  private void verifySchema() {
    _upgraderContext.getInstrumentation().beginPhase(UpgradeExecutionTimeType.TC_VERIFYSCHEMA.get());
    DatabaseSchemaVerifier schemaVerifier = new DatabaseSchemaVerifier();

   PLLoggerCategory.SERVER_DATABASE.info("Verifying physical database against the data model.");
    List diffList = schemaVerifier.verifyDatabaseSchema(buildDatabaseSchema());
    if (diffList.size() == 0) {
      PLLoggerCategory.SERVER_DATABASE.info("Physical database matches the data model.");
    } else {
      if (diffList.size() == 1) {
        PLLoggerCategory.SERVER_DATABASE.info("1 difference found between the physical database and the data model.");
      } else {
        PLLoggerCategory.SERVER_DATABASE.info(diffList.size() + " differences found between the physical database and the data model.");
      }

      PLLoggerCategory.SERVER_DATABASE.info("NOTE: These differences may be intentional in order to allow the migration of extension data after an upgrade.");
      PLLoggerCategory.SERVER_DATABASE.info("The differences: ");
      for (int ctr = 0; ctr < diffList.size(); ctr++) {
       // ctr + 1 is evaluated as an int before the string is joined, so the first difference is
       // logged as "1: ...".
       PLLoggerCategory.SERVER_DATABASE.info(ctr + 1 + ": " + diffList.get(ctr));
      }
    }
    _upgraderContext.getInstrumentation().endPhase(UpgradeExecutionTimeType.TC_VERIFYSCHEMA.get());
  }

  /**
   * Runs the sorted steps in order inside the context's execute. The assertions require the
   * FinalStep to be the last step and nowhere else. Each step is timed with a 1-based index, so
   * step 0 is recorded as 1.
   */
  private void executeSteps() {
    List steps = _upgraderContext.getSortedSteps();
    _upgraderContext.getInstrumentation().beginPhase(UpgradeExecutionTimeType.TC_EXECUTESTEPS.get());
    boolean printcommands = ServerDependencies.getSystemConfiguration().getDatabase().isPrintcommands();
    for (int ctr = 0; ctr < steps.size(); ctr++) {
      final UpgradeStep step = (UpgradeStep) steps.get(ctr);
      if (ctr == steps.size() - 1) {
        // Last step should be a FinalStep
        Assert.check(step instanceof FinalStep ? null : "Step should be finished");
      } else {
        Assert.check(!(step instanceof FinalStep) ? null : "Step should not be finished");
      }
      if (printcommands) {
        String stepLogMsg = "Applying upgrade step " + (ctr + 1) + " of " + steps.size() + " : " + step.getDescription();
        // Test runs that start from an empty database apply many steps, so their per-step messages
        // go to DEBUG instead of INFO.
        if (InitTab.isRunningTests() && _bNewDatabase) {
          // If we are running tests on a new database, then this should only be done at the DEBUG level
          PLLoggerCategory.SERVER_DATABASE.debug(stepLogMsg);
        } else {
          PLLoggerCategory.SERVER_DATABASE.info(stepLogMsg);
        }
      }
      _upgraderContext.getInstrumentation().beginStep(step, ctr + 1);
      _upgraderContext.execute(new GWRunnable() {
        public void run() {
          step.executeStep(Upgrader.this);
        }
      });
      _upgraderContext.getInstrumentation().endStep();
    }
    _upgraderContext.getInstrumentation().endPhase(UpgradeExecutionTimeType.TC_EXECUTESTEPS.get());
    PLLoggerCategory.SERVER_DATABASE.info("Successful database upgrade to version " + getTargetSchemaVersion());
  }

  /**
   * Used for checksum mismatches at an unchanged version; the name argument appears twice, once to
   * say what changed and once in the advice to bump its version.
   */
  private String buildUpgradeExceptionMessage(String datamodelName, String versionString,
      String oldChecksum, String newChecksum) {
    return new StringBuilder()
            .append("Inconsistent data model: ").append(datamodelName).append(" exists with version ").append(versionString).append(", but the datamodel definition has changed.\r\n")
            .append("The checksum for the old datamodel is ").append(oldChecksum).append(", and the checksum for the new datamodel is ").append(newChecksum)
            .append(".\r\nPlease increment the version number of the ").append(datamodelName).append(", or undo any changes you made to it.\r\n").toString();
  }

  /**
   * Each failed comparison adds a "; reason" clause after "because". For example, an extension
   * change from 1 to 2 gives "... requires updates because; extensions version changed (1 -> 2)".
   */
  private String buildUpgradeRequiredLogMsg(SchemaVersion currentVersion, SchemaVersion targetVersion) {
    StringBuilder buf = new StringBuilder();
    buf.append("Datamodel version ").append(currentVersion).append(" requires updates because");
    if (!currentVersion.datamodelExtensionsVersionMatches(targetVersion)) {
      buf.append("; extensions version changed (").
          append(currentVersion.getExtensionsVersionString()).append(" -> ").append(targetVersion.getExtensionsVersionString()).append(")");
    }
    if (!currentVersion.datamodelExtensionsSchemaMatches(targetVersion)) {
      buf.append("; datamodel extensions changed");
    }
    if (!currentVersion.typelistsSchemaMatches(targetVersion)) {
      buf.append("; one or more typelists changed(");
      appendTypelistDiffs(buf, currentVersion.getTypelistFileSetDiff(targetVersion));
      buf.append(")");
    }

    if (!currentVersion.typelistExtensionsSchemaMatches(targetVersion)) {
      buf.append("; one or more typelists extensions changed(");
      appendTypelistDiffs(buf, currentVersion.getTypelistExtensionFileSetDiff(targetVersion));
      buf.append(")");
    }

    if (!currentVersion.databaseSearchConfigurationMatches(targetVersion)) {
      buf.append("; database search configuration changed");
    }
    if (!currentVersion.localizationConfigurationMatches(targetVersion)) {
      buf.append("; localization configuration changed");
    }

    if (!currentVersion.encryptionConfigurationMatches(targetVersion)) {
      buf.append("; encryption implementation changed (").append(currentVersion.getEncryptionId()).append(" -> ").append(targetVersion.getEncryptionId()).append(")");
    }
    if (!currentVersion.archiveEnabledMatches(targetVersion)) {
      // The stored flag is a string, so the current version is compared with "true". Any other
      // value is read as archiving having just been turned on.
      if (currentVersion.getArchiveEnabled().equals(Boolean.TRUE.toString())) {
        buf.append("; archiving was enabled, now is disabled.  The archiving columns and indexes have not been removed.");        
      } else {
        buf.append("; archiving is now enabled.");
      }
    }
    return buf.toString();
  }

  /**
   * Numbers each difference from 1 and puts ", " before every item except the first. For example,
   * 3 files against 4 with one new file "a" gives "1: number of existing files (3) differs from
   * number of target files (4), 2: target typelist a is not in current system".
   */
  private void appendTypelistDiffs(StringBuilder sb, SchemaVersion.FileSetDiff fileSetDiff) {
    int msgCtr = 1;
    if (fileSetDiff.getOriginalFileCount() != fileSetDiff.getNewFileCount()) {
      sb.append(msgCtr++).append(": number of existing files (").append(fileSetDiff.getOriginalFileCount()).
          append(") differs from number of target files (").append(fileSetDiff.getNewFileCount()).append(")");
    }
    for (String fileName : fileSetDiff.getRemovedFiles()) {
      if (msgCtr > 1) {
        sb.append(", ");
      }
      sb.append(msgCtr++).append(": existing typelist ").append(fileName).append(" is not in target");
    }
    for (String fileName : fileSetDiff.getInsertedFiles()) {
      if (msgCtr > 1) {
        sb.append(", ");
      }
      sb.append(msgCtr++).append(": target typelist ").append(fileName).append(" is not in current system");
    }
    for (String fileName : fileSetDiff.getChangedFiles()) {
      if (msgCtr > 1) {
        sb.append(", ");
      }
      sb.append(msgCtr++).append(": changed checksum detected for ").append(fileName);
    }
  }

  private boolean forceUpgradeRequested() {
    return PLConfigParameters.ForceUpgrade.getValue();
  }

  /**
   * Copies the application table prefixes and, when test tables are on, appends the shadow prefix.
   * For example, 2 application prefixes give an array of 3 with the shadow prefix at index 2. The
   * context reads the schema for these prefixes and keeps it for later use.
   */
  public DatabaseSchema buildDatabaseSchema() {
    boolean includeTestTables = PLConfigParameters.testtables.getValue();
    String[] appTablePrefixes = SchemaConstants.getConstants().getApplicationTablePrefixes();
    String shadowTablePrefix = SchemaConstants.getConstants().getShadowTablePrefix();
    int numPrefixes = includeTestTables ? appTablePrefixes.length + 1 : appTablePrefixes.length;
    String[] tablePrefixes = new String[numPrefixes];
    System.arraycopy(appTablePrefixes, 0, tablePrefixes, 0, appTablePrefixes.length);
    if (includeTestTables) {
      tablePrefixes[appTablePrefixes.length] = shadowTablePrefix;
    }
    _upgraderContext.buildSchema(tablePrefixes);
    return _upgraderContext.getDatabaseSchema();
  }

  /**
   * Prepares the database in a fixed order: tablespaces, instrumentation tables and the upgrade
   * record, index name sync, validation checks that may throw, pre-upgrade counts and parameters,
   * registry bootstrap, the pre-upgrade plugin, version triggers, encryption, and then step
   * generation.
   */
  private void compareSchemas(SchemaVersion currentSchemaVersion) {
    SchemaVersion targetSchemaVersion = getTargetSchemaVersion();
    Upgrader upgrader = this;
    if (getDatabase().getDBCatalogSupport().tablespacesApplicable()) {
      createTablespaces();
    }

    // The instrumentation tables must exist before the upgrade instance and the timing phases
    // below are persisted into them.
    _upgraderContext.getInstrumentation().forceInstrumentationTables();
    _upgraderContext.getInstrumentation().persistUpgradeInstance(currentSchemaVersion, targetSchemaVersion);


    // Synced first so that generated names do not clash with existing index names that are kept.
    synchIndexNames();
    checkDBStateBeforeUpgrade();
    persistRowCountsAndTableRegistry(true);
    bootstrapRequiredMetadataRegistries();
    if (getDatabase().getDBSupport().getDatabaseParametersSupport().supportsDatabaseParameters()) {
      persistDatabaseParameters();
    }
    if (getDatabase().getDBSupport().getDatabaseParametersSupport().supportsDatabaseStorageInfo()) {
      persistDatabaseStorage(false);
    }

    invokePreUpgradePlugin();

    executeVersionTriggersBeforeSchemaDiff(upgrader);

    // Encryption changes are applied only to existing databases, and only when the manager
    // supports encryption and either the old or the new version uses it.
    if (!upgrader.isBNewDatabase() && PLDependencies.getEncryptionManager().isEncryptionSupported() &&
            (currentSchemaVersion.hasEncryption() || upgrader.getTargetSchemaVersion().hasEncryption())) {
      encryptAndDecryptData();
    }
    generateSteps();
  }

  /**
   * The finally block closes the timing phase even when performUpgrade throws.
   */
  private void encryptAndDecryptData() {
    try {
      _upgraderContext.getInstrumentation().beginPhase(UpgradeExecutionTimeType.TC_ENCRYPTDECRYPT.get());
      EncryptionUpgrader.performUpgrade(this);
    } finally {
      _upgraderContext.getInstrumentation().endPhase(UpgradeExecutionTimeType.TC_ENCRYPTDECRYPT.get());
    }
  }

  /**
   * Generates steps from the difference between the read schema and the data model. The default
   * data import and the FinalStep are added, the steps are sorted, and the SQL scripts are written
   * to the temp directory.
   */
  private void generateSteps() {
    _upgraderContext.getInstrumentation().beginPhase(UpgradeExecutionTimeType.TC_GENSTEPS.get());
    _upgraderContext.execute(new GWRunnable() {
      public void run() {
        // Earlier phases may have left the index names out of sync, so the registries are rebuilt
        // and the names synced again before diffing.
        if (!getDatabase().getDataModel().indexNamesSynched()) {
          PLLoggerCategory.SERVER_DATABASE.info("Reinitializing table registry and resynching index names.");
          getDatabase().getDataModel().initTableAndEncryptedColumnRegistries();
          getDatabase().getDataModel().getDataModelUpgradeSupport().synchAndEnsureUniqueIndexNames(buildDatabaseSchema());
        }
        PLLoggerCategory.SERVER_DATABASE.info("Querying system tables.");
        // The return value is not used; the context keeps the schema that addUpgradeSteps reads
        // next.
        buildDatabaseSchema(); // Reads the existing schema in the DB

        PLLoggerCategory.SERVER_DATABASE.info("Generating upgrade steps.");
        // Add the upgrade steps directly to the upgrader
        getDatabase().getDataModel().getDataModelUpgradeSupport().addUpgradeSteps(_upgraderContext);
      }
    });

    // Default data is imported only for a database with no stored version and only when generation
    // produced steps.
    if (_upgraderContext.hasSteps() && !getCurrentSchemaVersion().hasVersion()) {
      _upgraderContext.addStep(new ImportDefaultDataStep());
    }

    //Sort the steps so they will be executed in the correct order
    _upgraderContext.addStep(new FinalStep());
    _upgraderContext.sortSteps();
    // The upgrade script is written even when it contains no statements.
    writeUpgradeScript();
    if (_upgraderContext.hasSteps()) {
      writeUpdateDatabaseStatisticsScript();
    }
    _upgraderContext.getInstrumentation().endPhase(UpgradeExecutionTimeType.TC_GENSTEPS.get());
  }

  /**
   * Trigger steps are added before the schema diff, so they are sorted together with the generated
   * steps.
   */
  private void executeVersionTriggersBeforeSchemaDiff(Upgrader upgrader) {
    //execute trigger scripts before diffing the schema
    PLLoggerCategory.SERVER_DATABASE.info("Executing version triggers.");
    _upgraderContext.getInstrumentation().beginPhase(UpgradeExecutionTimeType.TC_VTBEFORESCHEMADIFF.get());
    PLDependencies.getVersionTriggerManager().addTriggerSteps(upgrader);
    _upgraderContext.getInstrumentation().endPhase(UpgradeExecutionTimeType.TC_VTBEFORESCHEMADIFF.get());
  }

  private void synchIndexNames() {
    PLLoggerCategory.SERVER_DATABASE.info("Syncing index names.");
    _upgraderContext.getInstrumentation().beginPhase(UpgradeExecutionTimeType.TC_SYNCINDEXES.get());
    // do this so as to insure no name conflicts between "model" index names and existing
    // index names that might be preserved
    getDatabase().getDataModel().getDataModelUpgradeSupport().synchAndEnsureUniqueIndexNames(buildDatabaseSchema());
    _upgraderContext.getInstrumentation().endPhase(UpgradeExecutionTimeType.TC_SYNCINDEXES.get());
  }

  /**
   * Wraps each validation query in a count and runs every check before failing. All failures are
   * then reported in one exception. A null check set means there is nothing to validate. A null
   * count is treated as passing.
   */
  private void checkDBStateBeforeUpgrade() {
    PLLoggerCategory.SERVER_DATABASE.info("Checking database state.");
    _upgraderContext.getInstrumentation().beginPhase(UpgradeExecutionTimeType.TC_CHECKDBSTATE.get());
    StringBuffer problemSB = new StringBuffer();
    boolean needToThrow = false;
    // Check for any validation checks that return a count > 0
    Set<DBValidationCheck> dbValidationChecks = getDatabase().getDBCatalogSupport().getSchemaValidationSQL();
    if (dbValidationChecks != null) {
      for (DBValidationCheck dbValidationCheck : dbValidationChecks) {
        // Try to run the check SQL statement.  If it passes -- that is returns no rows -- then all is well.
        // However, if it returns at least one row, then fail the upgrade because there is bad data in the DB.
        String sql = "SELECT COUNT(*) FROM (" + dbValidationCheck.getValidatationSQL() + ") c";
        Integer numRows = getDatabase().selectInteger(sql);
        if (numRows != null && numRows > 0) {
          problemSB.append("There are ").append(numRows).append(" failing validation check:  ").append(dbValidationCheck.getValidationDescription()).append(".  All validation errors must be ").append(" corrected before the upgrade can continue.  ").append("The SQL query to find the rows that may be a problem is:\n\t").append(dbValidationCheck.getValidatationSQL());
          needToThrow = true;
        }
      }
    }
    if (needToThrow) {
      throw new UpgradeException(problemSB.toString());
    }
    _upgraderContext.getInstrumentation().endPhase(UpgradeExecutionTimeType.TC_CHECKDBSTATE.get());

  }

  /**
   * Creates the encrypted column registry table with the model's own DDL when it is missing. This
   * runs before the pre-upgrade plugin and the encryption pass in compareSchemas.
   */
  private void bootstrapRequiredMetadataRegistries() {
    PLLoggerCategory.SERVER_DATABASE.info("Bootstraping tables for metadata registry.");
    UpgradeExecutionTimeType uett = UpgradeExecutionTimeType.TC_BOOTSTRAPMREGS.get();
    // Create some tables synchronously that the model requires be created
    _upgraderContext.getInstrumentation().beginPhase(uett);
    if (!tableExists(getTableName(EncryptedColumnRegistryEntry.TYPE.get()))) {
      _upgraderContext.execute(new GWRunnable() {
        public void run() {
          String sql = getDatabase().getDataModel().getDBTable(EncryptedColumnRegistryEntry.TYPE.get()).getCreateTableSql();
          getDatabase().update(sql);
        }
      });
    }
    _upgraderContext.getInstrumentation().endPhase(uett);
  }

  /**
   * The flag chooses the timing phase and the log wording. compareSchemas passes true; upgrade()
   * passes false for existing databases.
   */
  private void persistRowCountsAndTableRegistry(boolean beforeUpgrade) {
    PLLoggerCategory.SERVER_DATABASE.info("Persisting row counts and table registry " + (beforeUpgrade ? "before" : "after") + " upgrade.");
    UpgradeExecutionTimeType uett = beforeUpgrade ?
            UpgradeExecutionTimeType.TC_PREROWCOUNTS.get() :
            UpgradeExecutionTimeType.TC_POSTROWCOUNTS.get();
    _upgraderContext.getInstrumentation().beginPhase(uett);
    _upgraderContext.getInstrumentation().persistRowCountsAndTableRegistry(beforeUpgrade);
    _upgraderContext.getInstrumentation().endPhase(uett);
  }

  private void persistDatabaseParameters() {
    PLLoggerCategory.SERVER_DATABASE.info("Persisting database parameters.");
    UpgradeExecutionTimeType uett = UpgradeExecutionTimeType.TC_DBPARAMETERS.get();
    _upgraderContext.getInstrumentation().beginPhase(uett);
    _upgraderContext.getInstrumentation().persistDatabaseParameters();
    _upgraderContext.getInstrumentation().endPhase(uett);
  }

  /**
   * The flag has the opposite sense to the row-count method: compareSchemas passes false for the
   * before snapshot and upgrade() passes true.
   */
  private void persistDatabaseStorage(boolean afterUpgrade) {
    String logMsg = "Persisting database storage " + (afterUpgrade ? "after" : "before") + " upgrade";
    PLLoggerCategory.SERVER_DATABASE.info(logMsg);
    UpgradeExecutionTimeType uett = afterUpgrade ?
            UpgradeExecutionTimeType.TC_DBSPACEAFTER.get() :
            UpgradeExecutionTimeType.TC_DBSPACEBEFORE.get();
    _upgraderContext.getInstrumentation().beginPhase(uett);
    _upgraderContext.getInstrumentation().persistDatabaseStorage(afterUpgrade);
    _upgraderContext.getInstrumentation().endPhase(uett);
  }

  /**
   * The one-element array carries the result out of the anonymous runnable, since a captured local
   * cannot be reassigned.
   */
  private synchronized SchemaVersion loadSchemaVersion(final boolean shadowTable) {
    final com.elnovio.pl.system.database.Database db = getDatabase();
    final SchemaVersion[] version = new SchemaVersion[1];
    _upgraderContext.execute(new GWRunnable() {
      public void run() throws Exception {
        version[0] = shadowTable ? SchemaVersion.readFromShadowTables(db) : SchemaVersion.readFromDatabase(db);
      }
    });
    return version[0];
  }

  /**
   * Joins the SQL of the sorted steps, each ending in ";\n". Steps whose getSql returns null are
   * left out.
   */
  private void writeUpgradeScript() {
    List steps = _upgraderContext.getSortedSteps();
    StringBuilder sb = new StringBuilder();
    for (Object stepObject : steps) {
      UpgradeStep step = (UpgradeStep) stepObject;
      String sql = step.getSql();
      if (sql == null) {
        continue;
      }
      sb.append(sql).append(";\n");
    }
    writeScriptToFile(sb.toString(), UPGRADE_SQL);
  }

  /**
   * Collects the statistics statements for every table the context marked, each ending in ";\n",
   * and ends the script with an "exit" line.
   */
  private void writeUpdateDatabaseStatisticsScript() {
    StringBuffer sb = new StringBuffer();
    Set abstractTables = _upgraderContext.getAbstractTablesForUpdateStatistics();
    Iterator iterator = abstractTables.iterator();
    DBStatisticsSupport dbStatisticsSupport = getDatabase().getDBStatisticsSupport();
    while (iterator.hasNext()) {
      AbstractTable abstractTable = (AbstractTable) iterator.next();
      DBStatisticsTableWrapper dbstw = dbStatisticsSupport.getUpdateTableStatisticsData(abstractTable);
      List<String> stmts = dbstw.getAllStatements();
      for (String stmt : stmts ) {
        sb.append(stmt).append(";\n");
      }
    }
    sb.append("exit\n");
    writeScriptToFile(sb.toString(), UPDATE_DATABASE_STATISTICS_SQL);
  }

  /**
   * Writes only when a temp directory is set and its absolute path is non-empty. An IOException is
   * logged as a warning, so a write failure never stops the upgrade.
   */
  private void writeScriptToFile(String script, String fileName) {
    if(ServletProperties.getWebappContextTempDir() != null && ServletProperties.getWebappContextTempDir().getAbsolutePath().length() > 0) {
      try {
        FileUtil.write(new File(ServletProperties.getWebappContextTempDir(), fileName), script);
        PLLoggerCategory.SERVER_DATABASE.info( "Upgrade script " + fileName + " generated in directory: " + ServletProperties.getWebappContextTempDir().getAbsolutePath());
      } catch (IOException e) {
        PLLoggerCategory.SERVER_DATABASE.warn("Unable to write upgrade script to temporary directory: " + e.toString());
      }
    }
  }

  /**
   * Creation runs inside the context's execute like the other database work; compareSchemas calls
   * it only when tablespaces apply to the database type.
   */
  private void createTablespaces() {
    _upgraderContext.execute(new GWRunnable() {
      public void run() {
        // Create the required data and index tablespaces
        getDatabase().getDBCatalogSupport().verifyOrCreateTablespaces();
      }
    });
  }

  private boolean tableExists(String tableName) {
    return getDatabase().getDBCatalogSupport().tableExists(tableName);
  }

  private static String getTableName(IEntityType eit) {
    return TableMetadata.getTableName(eit);
  }

  /**
   * Looked up on every call rather than cached in a field.
   */
  private com.elnovio.pl.system.database.Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Only meaningful once upgrade() has started, since the flag is set there.
   */
  public boolean isBNewDatabase() {
    return _bNewDatabase;
  }
}
