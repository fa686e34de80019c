/*
 * Builds the ordered list of schema-upgrade version triggers for a database and turns the
 * applicable ones into upgrade steps. addTriggerSteps clears the shared group list, queues a
 * platform trigger that must come first, lets the subclass run its version checks and queue its
 * groups, and aborts if any check reported a problem. It then runs each group's triggers'
 * before-schema-inspection phase and registers the triggers that ask to run as steps under
 * generated keys. executeTriggerStep later looks those keys up to run each trigger's before or
 * after phase. The protected helpers wrap common changes in triggers and route every one through
 * the applicability filter in addVersionTriggerGroup.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.pl.domain.archiving.ArchiveWorkItem;
import com.elnovio.pl.domain.archiving.DeleteMarkForArchiveVersionTrigger;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.community.OrganizationZoneAdmin;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.workqueue.StandardWorkItem;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Sequence;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.step.PostUpgradeTriggerStep;
import com.elnovio.pl.system.database.schema.step.PreUpgradeTriggerStep;
import com.elnovio.pl.system.database.schema.triggergroups.BasicTableMigration;
import com.elnovio.pl.system.database.schema.triggergroups.DataDistributionCarbonChangesVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggergroups.DropColumn;
import com.elnovio.pl.system.database.schema.triggergroups.DropSequenceOrIdentityColumnTriggerGroup;
import com.elnovio.pl.system.database.schema.triggergroups.MessageCreationTimeVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggergroups.SingleVersionTriggerWrapper;
import com.elnovio.pl.system.database.schema.triggers.ActivityPatternCodeUniquenessVersionCheck;
import com.elnovio.pl.system.database.schema.triggers.AddIDColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AddSourceTableColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AddStagingTableColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AddressBookFingerprintVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AlterColumnDatatypeVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreateAllIndexesVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreatePrimaryKeyVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreateTable;
import com.elnovio.pl.system.database.schema.triggers.DeleteReferencesToBatchProcessTypeKeyValuesVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropAllStagingTablesVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropColumnsVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropSequenceVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTableReferentialIntegrityVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.EraseDatabaseArchivingVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.ExecutionTime;
import com.elnovio.pl.system.database.schema.triggers.ExpandGeocodePrecisionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggers.ExpandTypelistCodeColumnVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggers.HolidayZoneCodeVersionCheck;
import com.elnovio.pl.system.database.schema.triggers.HolidayZoneCodeVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggers.IntroduceSubtypeVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.NormalizeEffDatedLocalizationEntitiesVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggers.PopulateDataDistArrayMinMaxColumns;
import com.elnovio.pl.system.database.schema.triggers.PopulateEffDatedRegistryVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggers.PopulateSREEReportHashOfFullPathVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggers.RecodeBatchProcessTypesForLoaderTrigger;
import com.elnovio.pl.system.database.schema.triggers.RecodeComponentTypesTrigger;
import com.elnovio.pl.system.database.schema.triggers.RecreatePrimaryKeyIndexesAsClusteredVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.RemoveContactAutoSyncWorkItemContactFKConstraintVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.RenameColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.RenameTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.UpdateBatchProcessTypesVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggers.UpdateDefaultDataFileImportParamVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.UpdateStatisticsOnBaseTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.UpgradeLocalizationEntityToEffDatedVersionTriggerGroup;
import com.elnovio.pl.system.database.schema.triggers.UpgradeRemovedBaseColumnVersionCheck;
import com.elnovio.pl.system.database.schema.triggers.UpgradeRemovedBaseColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.VersionTriggerUtil;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.schema.versionchecks.InternalPublicIDVersionCheck;
import com.elnovio.pl.system.database.upgrade.AddNotificationSentVersionTriggerGroup;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.typelist.tl.UpgradeExecutionTimeType;
import com.elnovio.pl.system.workflow.WorkflowTextLog;
import com.elnovio.util.GWRunnable;

import gw.api.system.PLConfigParameters;
import gw.datatype.IDataType;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An abstract implementation of VersionTriggerManager. This provides some commonly useful functionality for creating
 * VersionTrigger instances.
 */
public abstract class VersionTriggerManagerBase implements VersionTriggerManager {
  /**
   * Shared instance state: groups are appended here in call order by addVersionTriggerGroup while
   * the list is being built, and executeVersionTriggersBeforeSchemaInspection walks it in that
   * same order, so the order of helper calls is the order of execution. Only groups whose
   * isApplicable check passed are stored.
   */
  protected List<VersionTriggerGroup> ALL_PRODUCTION_VERSION_TRIGGER_GROUPS = new ArrayList<VersionTriggerGroup>();
  /**
   * Maps the generated step keys ("VersionTrigger0", "VersionTrigger1", …) to triggers.
   * addTriggersToSteps fills it and executeTriggerStep reads it, so steps can only be executed
   * after addTriggerSteps has run on this same instance.
   */
  protected HashMap<String, VersionTrigger> ALL_PRODUCTION_VERSION_TRIGGERS_MAP = new HashMap<String, VersionTrigger>();
  protected TargetSourcePair[] EMPTY_TARGET_SOURCE_PAIRS = new TargetSourcePair[]{};
  public static final String DEFAULT_DATA_PUBLICID_PREFIX = "default_data";

  /**
   * This method determines what version triggers are appropriate to the database being upgraded, and adds them to the
   * list of steps to be performed.
   */
  @Override
  public void addTriggerSteps(final Upgrader upgrader) {
    // A current schema version with no version value means the schema is built from nothing, so no
    // triggers, checks or steps are queued and both shared collections are left as they were.
    if (!upgrader.getCurrentSchemaVersion().hasVersion()) {
      return; // We will not need any trigger steps because we are creating schema from scratch.
    }

    // Reset the lists
    ALL_PRODUCTION_VERSION_TRIGGER_GROUPS.clear();
    // Both collections are cleared so that a second call on the same instance starts from an empty
    // list instead of adding to the groups and step keys of an earlier run.
    ALL_PRODUCTION_VERSION_TRIGGERS_MAP.clear();

    PLLoggerCategory.SERVER_DATABASE.info("Checking upgradability and building list of version trigger groups.");

    // Add changes to the platform that will need to be executed before any of the other upgrade code.
    addPlatformChangesToBeExecutedFirst(upgrader);

    // Allow the subclass to figure this out first.
    executeVersionChecksAndBuildVersionTriggerList(upgrader);

    // Problems reported by the VersionChecks
    final List versionCheckProblems = upgrader.getUpgraderContext().getVersionCheckProblems();

    // Log the problems
    int ctr = 1;
    // Problems are numbered from 1 in the log, so with three problems the entries read "Version
    // Check problem #1" to "#3", each followed by the problem's own text on a new line.
    for (Object problem : versionCheckProblems) {
      PLLoggerCategory.SERVER_DATABASE.error("Version Check problem #" + ctr++ + "\n" + problem);
    }

    // exception out if there are problems
    final int numProblems = versionCheckProblems.size();
    // Any reported problem stops the upgrade before a single trigger runs; with 3 problems the
    // message is "3 problems found by VersionChecks. Check logs for details.".
    if (numProblems > 0) {
      throw new VersionCheckException(numProblems + " problems found by VersionChecks. Check logs for details.");
    }

    PLLoggerCategory.SERVER_DATABASE.info("Executing " + ALL_PRODUCTION_VERSION_TRIGGER_GROUPS.size() + " version trigger groups.");

    // This list contains all triggers that will be executed as a step
    final List<VersionTrigger> stepVersionTriggers = new ArrayList<VersionTrigger>();
    // Before-schema-inspection phases run here, immediately and in group order; only the triggers
    // that executed and asked to be steps are collected for the later step phase.
    executeVersionTriggersBeforeSchemaInspection(upgrader, ALL_PRODUCTION_VERSION_TRIGGER_GROUPS, stepVersionTriggers);

    // Add those VersionTriggers to the list of Steps
    addTriggersToSteps(upgrader, stepVersionTriggers);
  }

  /**
   * Set up any VersionTriggers for platform changes that must be done before any other schema or data changes are
   * performed.
   */
  private void addPlatformChangesToBeExecutedFirst(Upgrader upgrader) {
    final SchemaVersion targetVersion = upgrader.getTargetSchemaVersion();
    // Queued before the subclass adds anything, so this group is always first in the shared list
    // if it is applicable. Its major and datamodel versions are taken from the target schema
    // version, not the current one.
    RecreatePrimaryKeyIndexesAsClusteredVersionTrigger versionTrigger = new RecreatePrimaryKeyIndexesAsClusteredVersionTrigger(
        targetVersion.getMajorVersion(), 353, targetVersion.getDatamodelVersion());
    // Marked as applying only to the platform side of the schema.
    versionTrigger.setApplicableToPlatform(true);
    versionTrigger.setApplicableToNonPlatform(false);
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  /**
   * All VersionChecks must be run and all VersionTriggers (or groups) for known upgrades added by this method. Any
   * VersionCheck failures must be added to the UpgraderContext passed in, and any passes must be added to the upgrader
   * if using the utilities in this class.
   */
  protected abstract void executeVersionChecksAndBuildVersionTriggerList(final Upgrader upgrader);

  /**
   * Queues, only on SQL Server, one column datatype alteration for every physical data-model
   * column whose persistent JDBC type is CLOB, each looked up by name in the table metadata and
   * marked platform-applicable. When at least one alteration was created, one trigger that drops
   * all staging tables is queued after all of them.
   */
  protected void convertSQLServerTextToVarcharMax(
      final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final int dataModelSchemaVersion) {
    if (!this.getDatabase().getDBType().isSQLServer()) {
      return;
    }
    DataModel dataModel = getDatabase().getDataModel();
    DBTable[] dataModelTables = dataModel.getDBTables();
    boolean convertedOne = false; // flag for whether to drop staging tables
    for (DBTable dbTable : dataModelTables) {
      SourceColumn[] physicalColumns = dbTable.getPhysicalColumns();
      for (SourceColumn sourceColumn : physicalColumns) {
        // The check is on the persistent data type's JDBC type, so any column type that persists
        // as CLOB is picked up, not only one declared data type.
        if (sourceColumn.getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.CLOB) {
          DBColumnMetadata dbColumnMetadata = dbTable.getTableMetadata().getColumnByName(sourceColumn.getName());
          AlterColumnDatatypeVersionTrigger versionTrigger = new AlterColumnDatatypeVersionTrigger(majorVersion,
              platformVersion, dataModelSchemaVersion, dbTable, sourceColumn, dbColumnMetadata);
          versionTrigger.setApplicableToPlatform(true);
          addVersionTriggerGroup(upgrader, versionTrigger);
          // The flag is set when the trigger is created, even if addVersionTriggerGroup then drops
          // it as not applicable, so the staging-table drop can be queued without any alteration
          // in the list.
          convertedOne = true;
        }
      }
    }
    // drop all staging tables once any column has been converted
    if (convertedOne) {
      // Appended after every alteration, so the staging tables are dropped only once all queued
      // CLOB conversions have run.
      addVersionTriggerGroup(upgrader, new DropAllStagingTablesVersionTrigger(majorVersion, platformVersion, dataModelSchemaVersion));
    }
  }

  /**
   * Add KeyableUpgrade triggers for all keyable entities that don't have an id column already added this version. This
   * is used as a failsafe to ensure that all keyable entities get upgraded but won't get upgraded twice (once as a
   * normal version trigger and once more from this lower level failsafe mechanism).
   */
  protected void addKeyableUpgrade(
      final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final int minorVersion) {
    // Delegates with no extra source pairs and no migration options, so each entity gets the
    // default pairs built by makeKeyable and a null options value.
    addKeyableUpgrade(upgrader, majorVersion, platformVersion, minorVersion, Collections.EMPTY_MAP, Collections.emptyMap());
  }

  /**
   * pairMap is keyed by entity type and holds TargetSourcePair arrays; optionsMap gives per-entity
   * migration options, and an entity missing from it gets null options.
   */
  protected void addKeyableUpgrade(
      final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final int minorVersion,
      final Map pairMap,
      final Map<IEntityType, BasicTableMigrationOptions> optionsMap) {
    SchemaVersion currentSchemaVersion = upgrader.getCurrentSchemaVersion();
    // A current platform datamodel version above 0 means the database already carries platform
    // versioning, so the whole failsafe is skipped; a null or 0 value lets it run.
    if (currentSchemaVersion != null) {
      Integer currentPlatformVersion = currentSchemaVersion.getPlatformDatamodelVersion();
      if (currentPlatformVersion != null && currentPlatformVersion > 0) {
        // The database already has a platform version, so the failsafe is not needed
        return;
      }
    }

    // Get the datamodel schema so that we know what is already in the database
    final DatabaseSchema databaseSchema = getDatabase().getDBCatalogSupport().buildDatabaseSchema(SchemaConstants.getConstants().getApplicationTablePrefixes());
    // Shared zero-length array used when pairMap has no entry for an entity, so makeKeyable never
    // receives null extra pairs.
    final TargetSourcePair[] emptyPairs = new TargetSourcePair[0];
    
    for (final DBTable dbTable : getDatabase().getDataModel().getDBTables()) {
      IEntityTypeInternal iEntityTypeInternal = dbTable.getTableMetadata().getType();
      BasicTableMigrationOptions options = optionsMap.get(iEntityTypeInternal);
      // Upgrade all of the keyable entities whose existing table has no ID column yet
      if (iEntityTypeInternal.isKeyable()) {
        TableSchema table = databaseSchema.getTable(dbTable.getName());
        // Only tables that already exist on disk and lack the ID column are upgraded; a keyable
        // entity without an on-disk table gives a null table and is skipped, as is one that
        // already has an ID.
        if (table != null && table.getColumnSchema(Keyable.ID_DYNPROP.getColumnName()) == null) {
          // The system user's ID is formatted as a string and used as both the create-user and the
          // update-user source value for rows that have none.
          String userString = String.valueOf(VersionTriggerUtil.getSystemUserId().getValue());
          TargetSourcePair[] pairs = (TargetSourcePair[])pairMap.get(iEntityTypeInternal);
          // Editable entities also receive the create/update user and time columns, because the
          // entity type's own isEditable result is passed as makeEditable.
          makeKeyable(upgrader, majorVersion, platformVersion, minorVersion, iEntityTypeInternal.isEditable(), iEntityTypeInternal, userString, userString, pairs != null ? pairs : emptyPairs, options);
        }
      }
    }
  }

  /**
   * Called to execute a VersionTrigger as an UpgradeStep.
   */
  @Override
  public void executeTriggerStep(final Upgrader upgrader, final UpgradeStep step) {
    // The key is one of the "VersionTrigger" + index strings created by addTriggersToSteps; the
    // assertions only run with assertions enabled.
    final String triggerKey = step.getTriggerKey();
    assert triggerKey != null;
    final VersionTrigger trigger = ALL_PRODUCTION_VERSION_TRIGGERS_MAP.get(triggerKey);
    assert trigger != null;
    // A step is either the pre-upgrade or the post-upgrade half of the same trigger; both halves
    // share one key and therefore one trigger object.
    final boolean preUpgradeTriggerStep = step instanceof PreUpgradeTriggerStep;

    final UpgraderInstrumentation upgraderInstrumentation = upgrader.getUpgraderContext().getInstrumentation();
    // The instrumentation flag is false for the pre-upgrade half and true for the post-upgrade
    // half, and the same value is passed to endVersionTrigger so begin and end calls pair up.
    upgraderInstrumentation.beginVersionTrigger(upgrader.getUpgraderContext(), trigger, !preUpgradeTriggerStep, UpgradeExecutionTimeType.TC_EXECUTESTEPS.get());
    
    if (preUpgradeTriggerStep) {
      // Execute the "before phase" of the trigger
      trigger.beforeUpgrade(upgrader);
    } else {
      // execute the "after phase" of the trigger
      assert step instanceof PostUpgradeTriggerStep;
      trigger.afterUpgrade(upgrader);
    }
    
    upgraderInstrumentation.endVersionTrigger(upgrader.getUpgraderContext(), !preUpgradeTriggerStep, trigger);
      
  }

  /**
   * Runs the before-schema-inspection phase of every trigger in every group, in list order, and
   * collects into stepVersionTriggers the triggers that executed and ask to run as steps. Each
   * trigger gets one begin and one end instrumentation call whether or not it runs.
   */
  private void executeVersionTriggersBeforeSchemaInspection(
      final Upgrader upgrader,
      final List<VersionTriggerGroup> versionTriggerGroups,
      final List<VersionTrigger> stepVersionTriggers) {
    SchemaVersion existingVersion = upgrader.getCurrentSchemaVersion();
    SchemaVersion upgradingToVersion = upgrader.getTargetSchemaVersion();
    final UpgraderContext upgraderContext = upgrader.getUpgraderContext();
    final UpgraderInstrumentation upgraderInstrumentation = upgraderContext.getInstrumentation();

    for (int groupCtr = 0; groupCtr < versionTriggerGroups.size(); groupCtr++) {
      final VersionTriggerGroup vtg = versionTriggerGroups.get(groupCtr);

      // Triggers are asked from each group only now, with the upgrader, so a group can decide its
      // trigger set from the state of the database at execution time.
      VersionTrigger[] versionTriggers = vtg.getVersionTriggers(upgrader);
      for (int triggerCtr = 0; triggerCtr < versionTriggers.length; triggerCtr++) {
        final VersionTrigger trigger = versionTriggers[triggerCtr];
        upgraderInstrumentation.beginVersionTrigger(upgraderContext, trigger, false, UpgradeExecutionTimeType.TC_VTBEFORESCHEMADIFF.get());
        
        // Applicability was checked when the group was added; shouldExecute is a second
        // per-trigger decision between the current and target schema versions.
        boolean shouldExecute = trigger.shouldExecute(upgrader, existingVersion, upgradingToVersion);
        
        if (shouldExecute) {
          // The bracketed index is group position, then trigger position within the group, e.g.
          // "[2.0]" for the first trigger of the third group.
          PLLoggerCategory.SERVER_DATABASE.info(
              "Executing version trigger[" + groupCtr + "." + triggerCtr + "] " +
              trigger.getName() + " for database version " +
              trigger.getDatabaseVersionApplicableTo() + "(" + trigger.getDescription() + ")");
          
          // The phase is run through the upgrader context rather than called directly, so the
          // context wraps its execution.
          upgrader.getUpgraderContext().execute(new GWRunnable() {
            @Override
            public void run() {
              trigger.beforeSchemaInspection(upgrader);
            }
          });
          
          // Only triggers that actually executed can become steps; a skipped trigger never gets a
          // pre- or post-upgrade step.
          if (trigger.executeAsAStep(upgrader)) {
            stepVersionTriggers.add(trigger);
          }
        } else {
          PLLoggerCategory.SERVER_DATABASE.info(
              "Skipping non-applicable version trigger " +
              trigger.getName() + " for database version " +
              trigger.getDatabaseVersionApplicableTo() + "(" + trigger.getDescription() + ")");
        }
        
        // Called for skipped triggers too, with the shouldExecute result, so each
        // beginVersionTrigger is matched by an end call.
        upgraderInstrumentation.endVersionTrigger(upgraderContext, shouldExecute, trigger);
      }
    }
  }

  /**
   * Registers each collected trigger under a key built from its list position and adds a
   * pre-upgrade and a post-upgrade step for it. The first trigger gets "VersionTrigger0", the
   * second "VersionTrigger1", and so on, which keeps keys unique within one run.
   */
  private void addTriggersToSteps(final Upgrader upgrader, final List<VersionTrigger> versionTriggers) {
    for (int ctr = 0; ctr < versionTriggers.size(); ctr++) {
      final VersionTrigger trigger = versionTriggers.get(ctr);

      // create a unique step name for this trigger
      final String triggerKey = "VersionTrigger" + ctr;
      // The map entry must exist before the steps are run, because executeTriggerStep resolves the
      // trigger by this key.
      ALL_PRODUCTION_VERSION_TRIGGERS_MAP.put(triggerKey, trigger);

      // now create a step out of this
      final UpgraderContext upgraderContext = upgrader.getUpgraderContext();
      // The pre-upgrade step is added before the post-upgrade step for the same trigger, and each
      // trigger's pair follows the previous trigger's pair.
      upgraderContext.addStep(new PreUpgradeTriggerStep(triggerKey, trigger));
      upgraderContext.addStep(new PostUpgradeTriggerStep(triggerKey, trigger));
    }
  }

  /**
   * Stores the group only when it reports itself applicable between the current and target schema
   * versions; an inapplicable group is dropped silently and never reaches execution.
   */
  public void addVersionTriggerGroup(Upgrader upgrader, VersionTriggerGroup versionTriggerGroup) {
    if (versionTriggerGroup.isApplicable(upgrader, upgrader.getCurrentSchemaVersion(), upgrader.getTargetSchemaVersion())) {
      ALL_PRODUCTION_VERSION_TRIGGER_GROUPS.add(versionTriggerGroup);
    }
  }

  /**
   * Applies the same applicability filter to a single trigger and, if it passes, wraps it in a
   * one-trigger group so it can sit in the group list.
   */
  public void addVersionTriggerGroup(Upgrader upgrader, VersionTrigger versionTrigger) {
    if (versionTrigger.isApplicable(upgrader, upgrader.getCurrentSchemaVersion(), upgrader.getTargetSchemaVersion())) {
      // create a new group out of it
      final int majorVersion = versionIntValue(upgrader.getCurrentSchemaVersion().getMajorVersion());
      final int platformVersion = versionIntValue(upgrader.getCurrentSchemaVersion().getPlatformDatamodelVersion());
      final int minorVersion = versionIntValue(upgrader.getCurrentSchemaVersion().getDatamodelVersion());
      // The wrapper is given the database's current major, platform and datamodel versions, with
      // any null part read as 0 by versionIntValue, not the version numbers the trigger was built
      // with.
      ALL_PRODUCTION_VERSION_TRIGGER_GROUPS.add(new SingleVersionTriggerWrapper(majorVersion, platformVersion, minorVersion, versionTrigger));
    }
  }

  /**
   * Null is read as 0, so a schema version without a platform number compares as platform version
   * 0.
   */
  private int versionIntValue(final Integer version) {
    return version == null ? 0 : version.intValue();
  }

  /**
   * Drops the given tables and their table registry rows.
   */
  protected void dropTablesAndRegistryEntries(final Upgrader upgrader, final int majorVersion, final int minorVersion, final String... tableNames) {
    for (String tableName : tableNames) {
      dropTableAndRegistryEntry(upgrader, majorVersion, minorVersion, tableName);
    }
  }

  /**
   * Drops a non-platform table and its table registry row.
   */
  protected void dropTableAndRegistryEntry(final Upgrader upgrader, final int majorVersion, final int minorVersion, String tableName) {
    // Non-platform form: the platform version is fixed at 0 and the registry row is removed as
    // well.
    dropTableCore(upgrader, majorVersion, 0, minorVersion, tableName, false, true);
  }

  /**
   * Drops the specified non-platform table, keeping its TABLE_REGISTRY row.
   *
   * @see #dropTableAndRegistryEntry
   */
  protected void dropTable(final Upgrader upgrader, final int majorVersion, final int minorVersion, String tableName) {
    // Same as dropTableAndRegistryEntry except that the deleteTableRegistryEntry flag is false.
    dropTableCore(upgrader, majorVersion, 0, minorVersion, tableName, false, false);
  }


  /**
   * Drops the specified platform table and its TABLE_REGISTRY row.
   */
  protected void dropPlatformTableAndRegistryEntry(final Upgrader upgrader, final int majorVersion, final int platformVersion,
      String tableName) {
    // Platform form: the minor version is fixed at 0 and the trigger is restricted to the platform
    // side.
    dropTableCore(upgrader, majorVersion, platformVersion, 0, tableName, true, true);
  }

  /**
   * Drops the specified platform table, keeping its TABLE_REGISTRY row.
   *
   * @see #dropPlatformTableAndRegistryEntry
   */
  protected void dropPlatformTable(final Upgrader upgrader, final int majorVersion, final int platformVersion,
      String tableName) {
    dropTableCore(upgrader, majorVersion, platformVersion, 0, tableName, true, false);
  }

  /**
   * Drops the specified table and its TABLE_REGISTRY row if deleteTableRegistryEntry is true.
   */
  private void dropTableCore(
      Upgrader upgrader,
      int majorVersion,
      int platformVersion,
      int minorVersion,
      String tableName,
      boolean platform,
      boolean deleteTableRegistryEntry) {
    // The registry-row decision is passed into the trigger, which carries it out when it runs.
    DropTableVersionTrigger versionTrigger = new DropTableVersionTrigger(
        majorVersion,
        platformVersion,
        minorVersion,
        tableName,
        deleteTableRegistryEntry);

    // Platform drops are made platform-only; for non-platform drops both flags are left at the
    // trigger's own defaults.
    if (platform) {
      versionTrigger.setApplicableToPlatform(true);
      versionTrigger.setApplicableToNonPlatform(false);
    }

    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  /**
   * Create a nonplatform table for an entity that is being added to the schema.
   */
  public void createNonplatformTable(
      final Upgrader upgrader,
      final int majorVersion,
      final int minorVersion,
      final IEntityType eit) {
    // Platform version 0 is passed, so this creation is keyed only by the major and minor
    // versions.
    CreateTable createTable = new CreateTable(majorVersion, 0, minorVersion, eit);
    addVersionTriggerGroup(upgrader, createTable);
  }

  /**
   * Add indexes for a nonplatform table for an entity that has been added to the schema.
   */
  protected void createIndexesOnNonplatformTable(Upgrader upgrader, int majorVersion, int minorVersion, IEntityType eit) {
    // The data-model table is looked up from the entity type; indexes are created for that table
    // as the data model defines it.
    CreateAllIndexesVersionTrigger versionTrigger = new CreateAllIndexesVersionTrigger(majorVersion, 0, minorVersion, this.getDBTableByEIT(eit));
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  protected void dropTable(final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final int minorVersion,
      final String tableName,
      final ExecutionTime executionTime) {
    // Unlike the shorter dropTable overload, this one takes an explicit execution time and always
    // removes the registry row.
    VersionTrigger versionTrigger = new DropTableVersionTrigger(majorVersion, platformVersion, minorVersion, tableName, executionTime, true);
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  public void dropColumn(final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final int minorVersion,
      final String columnName,
      final String tableName, final boolean beforeSchemaInspection) {
    // true selects running before schema inspection, false selects running after the upgrade; the
    // same mapping is used by dropColumns.
    ExecutionTime executeTime = beforeSchemaInspection ? ExecutionTime.BEFORE_SCHEMA_INSPECTION : ExecutionTime.AFTER_UPGRADE;
    addVersionTriggerGroup(upgrader,
        new DropColumn(majorVersion, platformVersion, minorVersion, tableName, columnName, executeTime));
  }

  protected void dropColumns(final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final int minorVersion,
      final String[] columnNames,
      final String tableName, final boolean beforeSchemaInspection) {
    ExecutionTime executeTime = beforeSchemaInspection ? ExecutionTime.BEFORE_SCHEMA_INSPECTION : ExecutionTime.AFTER_UPGRADE;
    addVersionTriggerGroup(upgrader,
        new DropColumnsVersionTrigger(majorVersion, platformVersion, minorVersion, tableName, columnNames,
            executeTime));
  }

  protected void dropPlatformColumn(Upgrader upgrader, int majorVersion, int platformVersion, String tableName, String columnName) {
    // The minor version is 0 and the trigger is marked as applicable to the platform before it is
    // filtered and queued.
    DropColumnVersionTrigger dropColumn = new DropColumnVersionTrigger(majorVersion, platformVersion, 0, tableName, columnName);
    dropColumn.setApplicableToPlatform(true);
    addVersionTriggerGroup(upgrader, dropColumn);
  }

  protected void dropPlatformColumns(Upgrader upgrader, int majorVersion, int platformVersion, String tableName, String[] columnNames) {
    // Same as dropPlatformColumn, for several columns of one table in a single trigger.
    DropColumnsVersionTrigger dropColumns = new DropColumnsVersionTrigger(majorVersion, platformVersion, 0, tableName, columnNames);
    dropColumns.setApplicableToPlatform(true);
    addVersionTriggerGroup(upgrader, dropColumns);
  }

  /**
   * Queues, for one entity, the triggers that add ID and PublicID columns (and for editable
   * entities the user and time columns), then one table migration that fills them. The
   * column-adding triggers are appended first, so they come before the migration in the group
   * list. Nothing is queued when the on-disk table already matches the data model.
   */
  protected void makeKeyable(
      final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final int minorVersion,
      final boolean makeEditable,
      final IEntityType eit,
      final String createUserIDSubquery,
      final String updateUserIDSubquery,
      final TargetSourcePair[] extraPairs,
      final BasicTableMigrationOptions options) {

    List<TargetSourcePair> targetSourcePairs = new ArrayList<TargetSourcePair>();
    targetSourcePairs.addAll(Arrays.asList(extraPairs));

    // Resolved before the compatibility check but only used when columns are added.
    final String tableName = getTableName(eit);

    // Nothing to do if the on-disk table is already upgrade compatible
    AbstractDBTable table = getDBTableByEIT(eit);
    // The on-disk schema is read from the database catalog for this table; a compatible table
    // returns before any trigger is queued, so repeated calls for the same entity add nothing once
    // it matches.
    if (isAbstractDBTableUpgradeCompatibleWithOnDiskVersionOfTable(table)) {
      return;
    }

    // Add an ID column
    VersionTrigger versionTrigger = new AddIDColumnVersionTrigger(majorVersion, platformVersion, minorVersion, eit);
    addVersionTriggerGroup(upgrader, versionTrigger);

    // When the database has no identity columns, the ID value is filled from the database's
    // row-number function during migration.
    if (!getDatabase().getDBSupport().supportsIdentity()) {
      // Without identity support the ID column needs a source value
      TargetSourcePair tsPair = new TargetSourcePair(getColumnName(Editable.ID_DYNPROP.get(eit)),
          getDatabase().getDBSupport().getRowNumFunction(""));
      targetSourcePairs.add(tsPair);
    }

    // Add a PublicID column
    IDataType publicIDADT = getDBTableByEIT(eit).getPublicIDColumn().getDataType();
    // The PublicID column gets the data type of the data model's PublicID column, so the added
    // column matches the target schema.
    versionTrigger = new AddSourceTableColumnVersionTrigger(majorVersion, platformVersion, minorVersion, tableName, getColumnName(Keyable.PUBLICID_DYNPROP.get(eit)), publicIDADT);
    addVersionTriggerGroup(upgrader, versionTrigger);

    // Set PublicID to the configured PublicID prefix, ":" and the row id
    TargetSourcePair tsPair = getTargetSourcePairForNewPublicID(eit);
    // Existing PublicID values are kept; only null ones receive the generated prefix-and-number
    // value, via the CASE expression.
    targetSourcePairs.add(tsPair);

    if (makeEditable) {
      // Add each of the editable columns
      addEditableUserandTimeColumns(upgrader, majorVersion, platformVersion, minorVersion, eit);

      // The current time is read once and rendered as a SQL literal, so CreateTime and UpdateTime
      // of every migrated row get the same value.
      String currentTime = PLDataTypes.datetime().asPersistentDataType().toSqlLiteral(PLDependencies.getSystemClock().getDateTime());
      String targetColumnName = getColumnName(Editable.CREATETIME_DYNPROP.get(eit));
      // Each editable column keeps a non-null value and only takes the fallback when null; for a
      // row whose CreateUser is null the createUserIDSubquery value is written.
      tsPair = new TargetSourcePair(targetColumnName, getCaseExpressionForNullableColumn(targetColumnName, currentTime));
      targetSourcePairs.add(tsPair);

      targetColumnName = getColumnName(Editable.UPDATETIME_DYNPROP.get(eit));
      tsPair = new TargetSourcePair(targetColumnName, getCaseExpressionForNullableColumn(targetColumnName, currentTime));
      targetSourcePairs.add(tsPair);

      targetColumnName = getColumnName(Editable.CREATEUSER_DYNPROP.get(eit));
      tsPair = new TargetSourcePair(targetColumnName, getCaseExpressionForNullableColumn(targetColumnName, createUserIDSubquery));
      targetSourcePairs.add(tsPair);

      targetColumnName = getColumnName(Editable.UPDATEUSER_DYNPROP.get(eit));
      tsPair = new TargetSourcePair(targetColumnName, getCaseExpressionForNullableColumn(targetColumnName, updateUserIDSubquery));
      targetSourcePairs.add(tsPair);
    }

    // Add the extra source values, then migrate the data within the table
    targetSourcePairs.addAll(getExtraTargetSourcePairs(eit));

    // The pair list ends up as: caller's extra pairs, the optional ID pair, the PublicID pair, the
    // four editable pairs if requested, then the subclass's pairs, all passed to one non-platform
    // migration.
    genBasicNonplatformTableMigrationVersionTriggerGroup(upgrader, majorVersion, minorVersion, eit,
        targetSourcePairs.toArray(new TargetSourcePair[targetSourcePairs.size()]), options);
  }

  /**
   * Subclass hook for entity-specific migration values appended last in makeKeyable; the base
   * class contributes none.
   */
  protected List<? extends TargetSourcePair> getExtraTargetSourcePairs(IEntityType eit) {
    return Collections.emptyList();
  }

  protected void populateLinkID(Upgrader upgrader, int majorversionnumber, IEntityType abLinkableType) {
    // Platform migration that writes LinkID from the CASE built by
    // getTargetSourcePairForNewPublicID: a row keeps its PublicID value as LinkID, and a row with
    // null PublicID gets the generated prefix value. No options are passed.
    genBasicPlatformTableMigrationVersionTriggerGroup(upgrader, majorversionnumber, 51, abLinkableType,
        new TargetSourcePair[]{getTargetSourcePairForNewPublicID(abLinkableType, "LinkID")});
  }

  /**
   * Uses the data model's PublicID column name as the target, so this pair writes the PublicID
   * column itself.
   */
  private TargetSourcePair getTargetSourcePairForNewPublicID(IEntityType eit) {
    SourceColumn publicIDColumn = getDBTableByEIT(eit).getPublicIDColumn();
    String publicIDColumnName = publicIDColumn.getName();
    return getTargetSourcePairForNewPublicID(eit, publicIDColumnName);
  }

  /**
   * Get a TargetSourcePair where targetColumnName is the name of the destination column (probably PublicID or LinkID)
   * and the source is the string concatenation of the publicIDPrefix and the proper source value (the ID column if the
   * database supports identity, the row number otherwise), used when the PublicID column is null.
   *
   * @param eit              Type of entity to generate publicid's for
   * @param targetColumnName Column name to generate a case statement for
   * @return A targetSourcePair for the given eit and targetColumnName
   */
  protected TargetSourcePair getTargetSourcePairForNewPublicID(final IEntityType eit, String targetColumnName) {
    SourceColumn publicIDColumn = getDBTableByEIT(eit).getPublicIDColumn();
    IDataType publicIDADT = publicIDColumn.getDataType();

    String publicIDSource;
    // With identity support the generated value is built from the row's ID column; without it,
    // from the row-number function, matching the source used for ID in makeKeyable.
    if (getDatabase().getDBSupport().supportsIdentity()) {
      publicIDSource = getColumnName(KeyableBean.ID_DYNPROP.get(eit));
    } else {
      publicIDSource = getDatabase().getDBSupport().getRowNumFunction("");
    }

    String publicIDColumnName = publicIDColumn.getName();
    // The source value is cast to the PublicID column's data type so it can be concatenated as
    // text.
    String castColumnSQL = getDatabase().getDBSupport().getCastColumnSQL(publicIDSource, publicIDADT);
    // The configured PublicID prefix followed by ":" becomes a VARCHAR SQL literal; with prefix
    // "abc" and ID 42 the generated value is "abc:42".
    String publicIDPrefix = getDatabase().getDBSupport().getSQLStringValue(
        ServerDependencies.getSystemConfiguration().getParameterValue(PLConfigParameters.PublicIDPrefix) + ":",
        GWJdbcType.VARCHAR);
    String concatColumnSQL = getDatabase().getDBSupport().getConcatenationSQL(publicIDPrefix, castColumnSQL);

    // The CASE tests the PublicID column, not the target column, so when the target is LinkID a
    // non-null PublicID is copied across unchanged.
    String source = getCaseExpressionForNullableColumn(publicIDColumnName, concatColumnSQL);
    return new TargetSourcePair(targetColumnName, source);
  }

  /**
   * Returns a case expression that will choose the column value if not null or the whenNull value if null.
   */
  private String getCaseExpressionForNullableColumn(final String columnName, final String whenNull) {
    // Builds plain SQL text without quoting either argument, so callers must pass a column name
    // and a ready-made SQL expression; for "CreateTime" and X it yields "CASE WHEN (CreateTime IS
    // NULL) THEN X ELSE CreateTime END".
    return "CASE WHEN (" + columnName + " IS NULL) THEN " + whenNull + " ELSE " + columnName + " END";
  }

  private void addEditableUserandTimeColumns(final Upgrader upgrader,
                                             final int majorVersion,
                                             final int platformVersion,
                                             final int minorVersion,
                                             final IEntityType eit) {
    final String tableName = getTableName(eit);

    // Both user columns are added with the key data type, because they hold user IDs.
    VersionTrigger versionTrigger = new AddSourceTableColumnVersionTrigger(majorVersion, platformVersion, minorVersion,
        tableName, getColumnName(Editable.CREATEUSER_DYNPROP.get(eit)), getKeyDataType());
    addVersionTriggerGroup(upgrader, versionTrigger);

    versionTrigger = new AddSourceTableColumnVersionTrigger(majorVersion, platformVersion, minorVersion, tableName,
        getColumnName(Editable.UPDATEUSER_DYNPROP.get(eit)), getKeyDataType());
    addVersionTriggerGroup(upgrader, versionTrigger);

    // Add CreateTime and UpdateTime columns
    versionTrigger = new AddSourceTableColumnVersionTrigger(majorVersion, platformVersion, minorVersion, tableName,
        getColumnName(Editable.CREATETIME_DYNPROP.get(eit)), getDateTimeDataType());
    addVersionTriggerGroup(upgrader, versionTrigger);

    versionTrigger = new AddSourceTableColumnVersionTrigger(majorVersion, platformVersion, minorVersion, tableName,
        getColumnName(Editable.UPDATETIME_DYNPROP.get(eit)), getDateTimeDataType());
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  private IDataType getDateTimeDataType() {
    return PLDataTypes.datetime();
  }

  private IDataType getKeyDataType() {
    return PLDataTypes.key();
  }

  /**
   * Adds a column only to the staging version of a table, with the given data type, through the
   * usual applicability filter.
   */
  protected void addStagingTableColumn(final Upgrader upgrader, final int majorVersion, final int platformVersion,
      final int minorVersion, final String tableName, final String columnName, final IDataType adt) {
    VersionTrigger versionTrigger = new AddStagingTableColumnVersionTrigger(majorVersion, platformVersion, minorVersion,
        tableName, columnName, adt);
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  /**
   * Renames a table; the trigger is queued with the given versions and no platform restriction set
   * here.
   */
  protected void renameTable(final Upgrader upgrader, final int majorVersion, final int platformVersion,
      final int minorVersion, final String oldName, final String newName) {
    VersionTrigger versionTrigger = new RenameTableVersionTrigger(majorVersion, platformVersion, minorVersion, oldName,
        newName);
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  /**
   * isForeignKey is passed through to the rename trigger; platform applicability is left at the
   * trigger's default.
   */
  protected void renameColumn(final Upgrader upgrader, final int majorVersion, final int platformVersion,
      final int minorVersion, final String tableName, final String oldColumnName, final String newColumnName,
      final boolean isForeignKey) {
    VersionTrigger versionTrigger = new RenameColumnVersionTrigger(majorVersion, platformVersion, minorVersion,
        tableName, oldColumnName, newColumnName, isForeignKey);
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  protected void renamePlatformColumn(final Upgrader upgrader, final int majorVersion, final int platformVersion,
      final String tableName, final String oldColumnName, final String newColumnName,
      final boolean isForeignKey) {
    // Platform form of renameColumn: the minor version is fixed at 0 and the trigger is marked
    // platform-applicable.
    RenameColumnVersionTrigger versionTrigger = new RenameColumnVersionTrigger(majorVersion, platformVersion, 0,
        tableName, oldColumnName, newColumnName, isForeignKey);
    versionTrigger.setApplicableToPlatform(true);
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  /**
   * Returns whether the on-disk table is already upgrade compatible with the given table.
   */
  protected boolean isAbstractDBTableUpgradeCompatibleWithOnDiskVersionOfTable(AbstractDBTable table) {
    // Reads the table's schema fresh from the database catalog on each call and compares it with
    // the data-model table definition.
    final TableSchema tableSchema = getDatabase().getDBCatalogSupport().buildTableSchema(table.getName());
    return tableSchema.isUpgradeCompatibleWithTable(table);
  }

  /**
   * Queues the primary key trigger first, then all indexes, then a statistics update, so the key
   * exists before the remaining indexes and statistics are built.
   */
  protected void genCreatePrimaryKeyIndexesAndUpdateStatisticsVersionTriggers(Upgrader upgrader, int majorVersion,
      int platformVersion, int minorVersion, IEntityType eit) {
    final DBTable table = getDBTableByEIT(eit);
    VersionTrigger versionTrigger = new CreatePrimaryKeyVersionTrigger(majorVersion, platformVersion, minorVersion,
        table);
    addVersionTriggerGroup(upgrader, versionTrigger);

    genCreateIndexesAndUpdateStatisticsVersionTriggers(upgrader, majorVersion, platformVersion,
        minorVersion, table);
  }

  protected void genCreateIndexesAndUpdateStatisticsVersionTriggers(Upgrader upgrader,
      int majorVersion,
      int platformVersion,
      int minorVersion,
      DBTable table) {
    VersionTrigger versionTrigger;
    versionTrigger = new CreateAllIndexesVersionTrigger(majorVersion, platformVersion,
        minorVersion, table);
    addVersionTriggerGroup(upgrader, versionTrigger);

    // The statistics trigger is appended after the index trigger so statistics are gathered on the
    // indexed table; true is passed as its last argument here.
    versionTrigger = new UpdateStatisticsOnBaseTableVersionTrigger(majorVersion, platformVersion, minorVersion,
        table, true);
    addVersionTriggerGroup(upgrader, versionTrigger);
  }

  /**
   * Non-platform migration: platform version 0 is passed and the group's applicability flags are
   * left at their defaults.
   */
  protected void genBasicNonplatformTableMigrationVersionTriggerGroup(final Upgrader upgrader,
      final int majorVersion,
      final int minorVersion,
      final AbstractDBTable table,
      final TargetSourcePair[] targetSourcePairs,
      final BasicTableMigrationOptions options) {
    addVersionTriggerGroup(upgrader, new BasicTableMigration(majorVersion, 0, minorVersion, table, targetSourcePairs, options));
  }

  protected void genBasicNonplatformTableMigrationVersionTriggerGroup(final Upgrader upgrader,
      final int majorVersion,
      final int minorVersion,
      final IEntityType eit,
      final TargetSourcePair[] targetSourcePairs,
      final BasicTableMigrationOptions options) {
    // Overload that resolves the data-model table from the entity type before delegating.
    final AbstractDBTable table = getDBTableByEIT(eit);
    genBasicNonplatformTableMigrationVersionTriggerGroup(upgrader, majorVersion, minorVersion, table, targetSourcePairs, options);
  }

  protected void genBasicPlatformTableMigrationVersionTriggerGroup(final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final AbstractDBTable table,
      final TargetSourcePair[] targetSourcePairs,
      final BasicTableMigrationOptions options) {
    BasicTableMigration versionTriggerGroup
        = new BasicTableMigration(majorVersion, platformVersion, 0, table, targetSourcePairs, options);
    // Platform migrations are restricted to the platform side, with minor version 0.
    versionTriggerGroup.setApplicableToNonPlatform(false);
    versionTriggerGroup.setApplicableToPlatform(true);
    addVersionTriggerGroup(upgrader, versionTriggerGroup);
  }

  protected void genBasicPlatformTableMigrationVersionTriggerGroup(final Upgrader upgrader,
      final int majorVersion,
      final int platformVersion,
      final IEntityType eit,
      final TargetSourcePair[] targetSourcePairs) {
    final AbstractDBTable table = getDBTableByEIT(eit);
    // The entity-type overload always passes null migration options.
    genBasicPlatformTableMigrationVersionTriggerGroup(upgrader, majorVersion, platformVersion, table, targetSourcePairs, null);
  }

  /**
   * Queues the component-type recoding trigger for the given major and platform versions.
   */
  protected void addRecodeComponentTypesTriggers(Upgrader upgrader, int majorVersion, int platformVersion) {
    addVersionTriggerGroup(upgrader,
        new RecodeComponentTypesTrigger(majorVersion, platformVersion));
  }

  protected void addRecodeBatchProcessTypesForLoaderTriggers(Upgrader upgrader, int majorVersion, int platformVersion) {
    addVersionTriggerGroup(upgrader,
        new UpdateBatchProcessTypesVersionTriggerGroup(majorVersion, platformVersion));

    // The batch-process-type update group is appended before the loader recoding trigger, so it
    // runs first.
    addVersionTriggerGroup(upgrader, new RecodeBatchProcessTypesForLoaderTrigger(majorVersion, platformVersion));
  }

  protected void addDropReferencesToPurgeBatchProcessType(Upgrader upgrader, int majorVersion, int platformVersion) {
    // Only the "Purge" type code is removed; references to it are deleted at minor version 0.
    Set<String> typeKeyCodes = new HashSet<String>();
    typeKeyCodes.add("Purge");
    addVersionTriggerGroup(
        upgrader,
        new DeleteReferencesToBatchProcessTypeKeyValuesVersionTrigger(majorVersion, platformVersion, 0, typeKeyCodes));
  }

  protected void addDropLoadCommandTablesTrigger(Upgrader upgrader, int majorVersion, int platformVersion) {
    // For each name, the staging table is always dropped with its registry row; the flag decides
    // whether the shadow and application tables also lose their registry rows. The 22 entries
    // produce up to 66 drop triggers, queued in array order.
    DropTableDescriptor[] rootDescriptors = {
        new DropTableDescriptor("_loadcallbackresult", false),
        new DropTableDescriptor("_loadercallback", true),
        new DropTableDescriptor("_loadcallback", false),
        new DropTableDescriptor("_loaderinsert", true),
        new DropTableDescriptor("_loadinsertselect", false),
        new DropTableDescriptor("_loadervalidation", true),
        new DropTableDescriptor("_loaderintegritycheck", true),
        new DropTableDescriptor("_loadintegritycheck", false),
        new DropTableDescriptor("_loadexclusion", false),
        new DropTableDescriptor("_loadhistdbc", true),
        new DropTableDescriptor("_loaddbstatisticscommand", false),
        new DropTableDescriptor("_loadhistoryparam", true),
        new DropTableDescriptor("_loadparameter", false),
        new DropTableDescriptor("_loadrowcount", false),
        new DropTableDescriptor("_loadhistoryop", true),
        new DropTableDescriptor("_loadoperation", false),
        new DropTableDescriptor("_loadhiststep", true),
        new DropTableDescriptor("_loadstep", false),
        new DropTableDescriptor("_loadhistory", true),
        new DropTableDescriptor("_loadcommand", false),
        new DropTableDescriptor("_loaderror", false),
        new DropTableDescriptor("_loaderrorrow", false)
    };

    // The three prefixes are prepended to each root name, which starts with "_", so each entry
    // names its staging, shadow and application tables.
    String stagingTablePrefix = SchemaConstants.getConstants().getStagingTablePrefix();
    String shadowTablePrefix = SchemaConstants.getConstants().getShadowStagingTablePrefix();
    String appTablePrefix = SchemaConstants.getConstants().getTablePrefix();
    for (DropTableDescriptor rootDescriptor : rootDescriptors) {
      // drop the staging version
      dropPlatformTableAndRegistryEntry(upgrader, majorVersion, platformVersion,
          stagingTablePrefix + rootDescriptor.getName());

      // drop the shadow version
      if (rootDescriptor.deleteTableRegistryEntry()) {
        dropPlatformTableAndRegistryEntry(upgrader, majorVersion, platformVersion,
            shadowTablePrefix + rootDescriptor.getName());

        // drop the application version
        dropPlatformTableAndRegistryEntry(upgrader, majorVersion, platformVersion,
            appTablePrefix + rootDescriptor.getName());
      } else {
        // For entries flagged false, the shadow and application tables are dropped but their
        // registry rows kept.
        dropPlatformTable(upgrader, majorVersion, platformVersion,
            shadowTablePrefix + rootDescriptor.getName());
        dropPlatformTable(upgrader, majorVersion, platformVersion,
            appTablePrefix + rootDescriptor.getName());
      }
    }

    // remove the last remaining extensions to LoadCommand
    String[] rootNames = {"_loadhistorytype", "_loadhistorysteptype"};
    // Two shadow typelist tables are also dropped with their registry rows, after all load-command
    // tables.
    String shadowTypelistPrefix = SchemaConstants.getConstants().getShadowTypeListTablePrefix();
    for (String rootName : rootNames) {
      dropPlatformTableAndRegistryEntry(upgrader, majorVersion, platformVersion,
          shadowTypelistPrefix + rootName);
    }
  }

  protected void addRenameLoadHistoryIDColumnsTrigger(Upgrader upgrader, int majorVersion, int platformVersion) {
    DBTable[] dbTables = getDataModel().getDBTables();
    for (DBTable dbTable : dbTables) {
      // Only loadable tables that exist get the rename; the old column name is replaced by the
      // column name of Bean's load-command ID property, at minor version 0.
      if (dbTable.isLoadable() && dbTable.exists()) {
        this.renameColumn(upgrader, majorVersion, platformVersion, 0,
            dbTable.getName(),
            "LoadHistoryID",
            Bean.LOADCOMMANDID_DYNPROP.getColumnName(),
            false);

      }
    }
  }

  /**
   * Looks the table up in the current data model, so the result reflects the target schema rather
   * than what is on disk.
   */
  protected DBTable getDBTableByEIT(final IEntityType eit) {
    return getDataModel().getDBTable(eit);
  }

  protected String getTableName(final IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }

  /**
   * The column name comes from the property's column metadata, not from the property name.
   */
  protected String getColumnName(final IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  /**
   * Fetched from the dependency lookup on each call rather than cached in a field.
   */
  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  protected DataModel getDataModel() {
    return getDatabase().getDataModel();
  }

  /**
   * Returns a string array of column names of columns that are on EditableRetireable and not on Versionable.
   */
  protected String[] getColumnsOnRetireableNotOnVersionable() {
    // all of the EditableRetireable columns
    final Set<String> retireables = new HashSet<String>();
    // Collects the column names of every EditableRetireable field; a duplicate name collapses into
    // one set entry.
    DynPropertyInfo[] retireableFields = EditableRetireable.EDITABLE_RETIREABLE_FIELDS;
    for (DynPropertyInfo retireableField : retireableFields) {
      retireables.add(retireableField.getColumnName());
    }

    // all of the Versionable columns
    final Set<String> versionables = new HashSet<String>();
    ColumnDynPropertyInfo[] versionableFields = Versionable.VERSIONABLE_FIELDS;
    for (ColumnDynPropertyInfo versionableField : versionableFields) {
      versionables.add(versionableField.getColumnName());
    }

    // remove all columns on Versionable from Retireable
    retireables.removeAll(versionables);

    // Set difference in unspecified order: retireable columns {A, B, C} and versionable {B} give A
    // and C.
    return retireables.toArray(new String[retireables.size()]);
  }

  protected void verifyInternalPublicIDInRolePrivilege(Upgrader upgrader, int majorVersion, int platformVersion, int minorVersion) {
    // Runs the check immediately for the RolePrivilege type, while the list is being built,
    // instead of queuing a trigger.
    new InternalPublicIDVersionCheck(majorVersion, platformVersion, minorVersion, RolePrivilege.TYPE.get())
        .verifyUpgradibility(upgrader);
  }

  protected void addBedrockMessagingChanges(Upgrader upgrader, int majorVersion) {
    // Group that drops a named sequence or the send-order column of the message table, depending
    // on what the database uses.
    addVersionTriggerGroup(upgrader,
        new DropSequenceOrIdentityColumnTriggerGroup(
            majorVersion, 211, 0, "MSGSENDORDERSEQ",
            getDBTableByEIT(MessageBase.TYPE.get()),
            MessageBase.SENDORDER_PROP.getColumnName()));


    // Queued as platform-only, for the message table's name.
    DropSequenceVersionTrigger dropSequenceTrigger = new DropSequenceVersionTrigger(
        majorVersion, 213, 0, "TESTSEQUENCE", getTableName(MessageBase.TYPE.get()));
    dropSequenceTrigger.setApplicableToPlatform(true);
    dropSequenceTrigger.setApplicableToNonPlatform(false);
    addVersionTriggerGroup(upgrader, dropSequenceTrigger);

    // Appended last among the messaging changes.
    addVersionTriggerGroup(upgrader,
        new MessageCreationTimeVersionTriggerGroup(majorVersion, 211, 0));
  }

  protected void addCarbonTypelistChanges(Upgrader upgrader, int majorVersion) {
    // Staging tables are dropped before the typelist code column expansion group is queued, so
    // they are gone when it runs.
    addVersionTriggerGroup(upgrader, new DropAllStagingTablesVersionTrigger(majorVersion, 300, 0));
    addVersionTriggerGroup(upgrader, new ExpandTypelistCodeColumnVersionTriggerGroup(majorVersion, 300));
  }

  /**
   * Queues the long run of platform changes in a fixed order; most use the given major version
   * with fixed platform numbers, but the Sequence column drop and the fingerprint trigger use the
   * target major version and the last platform version being upgraded. Some version checks run
   * immediately here rather than as triggers.
   */
  protected void addCarbonChanges(Upgrader upgrader, int majorVersion) {
    SchemaVersion targetSchemaVersion = upgrader.getTargetSchemaVersion();
    Integer targetMajorVersion = targetSchemaVersion.getMajorVersion();
    Integer targetDatamodelVersion = targetSchemaVersion.getDatamodelVersion();

    // Unboxing needs a non-null target platform version; with a target of 400 this gives 399.
    int lastPlatformVersionThatWillBeUpgraded = targetSchemaVersion.getPlatformDatamodelVersion() - 1;

    // Three ProcessHistory columns are dropped as separate platform triggers with the same
    // versions.
    dropPlatformColumn(upgrader, majorVersion, 254, getTableName(ProcessHistory.TYPE.get()), "PhaseInProgress");
    dropPlatformColumn(upgrader, majorVersion, 254, getTableName(ProcessHistory.TYPE.get()), "PhaseNumber");
    dropPlatformColumn(upgrader, majorVersion, 254, getTableName(ProcessHistory.TYPE.get()), "PhasesToExecute");

    renameColumn(upgrader, majorVersion, 272, 0, getTableName(MessageBase.TYPE.get()), "MessageSink", "DestinationID",
        false);
    renameColumn(upgrader, majorVersion, 272, 0, getTableName(MessageHistoryBase.TYPE.get()), "MessageSink",
        "DestinationID", false);

    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 272, SchemaConstants.getConstants()
        .getTableName("loadmsgsinkinsertselect"));
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 272, SchemaConstants.getConstants()
        .getShadowTableName("loadmsgsinkinsertselect"));

    addVersionTriggerGroup(upgrader, new IntroduceSubtypeVersionTrigger(majorVersion, 288, 0, WorkflowTextLog.TYPE.get()));

    addVersionTriggerGroup(upgrader, new DataDistributionCarbonChangesVersionTriggerGroup(majorVersion, 291, 0));

    dropPlatformColumn(upgrader, majorVersion, 257, getTableName(Region.TYPE.get()), "RegionType");
    dropPlatformColumn(upgrader, majorVersion, 310, getTableName(OrganizationZoneAdmin.TYPE.get()), "extractready");

    addVersionTriggerGroup(upgrader, new ExpandGeocodePrecisionTriggerGroup(majorVersion, 312));

    // Uses the target major version, so this drop is keyed to the final platform version before
    // the target.
    dropPlatformColumn(upgrader, targetMajorVersion,
        lastPlatformVersionThatWillBeUpgraded,
        getTableName(Sequence.TYPE.get()), "lockingcolumn");

    // drop extractready column from StandardWorkItem
    dropPlatformColumn(upgrader, majorVersion, 319, getTableName(StandardWorkItem.TYPE.get()), "extractready");

    // Root tables from the table metadata factory; the same collection is walked twice, once for
    // extract and work-item columns and once for statistics.
    final Collection<TableMetadata> collection = DatabaseDependencies.getTableMetadataFactory().getRootTables();
    for (TableMetadata tableMetadata : collection) {
      if (Extractable.TYPE.get().isAssignableFrom(tableMetadata.getType())) {
        renamePlatformColumn(upgrader, majorVersion, 296, tableMetadata.getTableName(),
            "extractready",
            "ArchivePartition",
            false);
      }
      // A type can match both tests, in which case it gets the rename and both drops.
      if (WorkItem.TYPE.get().isAssignableFrom(tableMetadata.getType())) {
        dropPlatformColumn(upgrader, majorVersion, 346, tableMetadata.getTableName(), "instrumentedbatchjobid");
        dropPlatformColumn(upgrader, majorVersion, 325, tableMetadata.getTableName(), "extractready");
      }
    }

    addVersionTriggerGroup(upgrader, new DeleteMarkForArchiveVersionTrigger(majorVersion, 325, 0));

    // Built with the target major, the last upgraded platform version and the target datamodel
    // version.
    addVersionTriggerGroup(upgrader,
        new AddressBookFingerprintVersionTrigger(targetMajorVersion,
            lastPlatformVersionThatWillBeUpgraded, targetDatamodelVersion));

    addVersionTriggerGroup(upgrader, new PopulateEffDatedRegistryVersionTriggerGroup(majorVersion, 349, 0));

    addVersionTriggerGroup(upgrader, new PopulateDataDistArrayMinMaxColumns(targetMajorVersion, 346, 0));
    dropPlatformColumn(upgrader, majorVersion, 341, getTableName(ArchiveWorkItem.TYPE.get()), "ProgressInfo");
    renamePlatformColumn(upgrader, majorVersion, 346, getTableName(ArchiveWorkItem.TYPE.get()), "ItemID", "Item", false);

    // calculate statistics for the eff dated branch tables
    for (TableMetadata tableMetadata : collection) {
      // Only effective-dated branch types get a platform-only statistics update; false is passed
      // as the trigger's last argument.
      if (tableMetadata.getType().isEffDatedBranch()) {
        UpdateStatisticsOnBaseTableVersionTrigger trigger = new UpdateStatisticsOnBaseTableVersionTrigger(
            majorVersion, 362, 0, getDBTableByEIT(tableMetadata.getType()), false);
        trigger.setApplicableToPlatform(true);
        trigger.setApplicableToNonPlatform(false);
        addVersionTriggerGroup(upgrader, trigger);
      }
    }

    // EffDatedLocalization
    addVersionTriggerGroup(upgrader, new UpgradeLocalizationEntityToEffDatedVersionTriggerGroup(majorVersion, 363));

    // HolidayZone and SREEReportTemplateDetail addition
    new HolidayZoneCodeVersionCheck(majorVersion, 367, 0).verifyUpgradibility(upgrader);
    addVersionTriggerGroup(upgrader, new HolidayZoneCodeVersionTriggerGroup(majorVersion, 367, 0));
    addVersionTriggerGroup(upgrader, new PopulateSREEReportHashOfFullPathVersionTriggerGroup(majorVersion, 367, 0));
    // Both checks run immediately while the list is built rather than being queued.
    new ActivityPatternCodeUniquenessVersionCheck(majorVersion, 367, 0).verifyUpgradibility(upgrader);
    
    addVersionTriggerGroup(upgrader, new EraseDatabaseArchivingVersionTrigger(majorVersion, 371, 0));

    addVersionTriggerGroup(upgrader, new AddNotificationSentVersionTriggerGroup(majorVersion));
    addVersionTriggerGroup(upgrader, new UpdateDefaultDataFileImportParamVersionTrigger(majorVersion));

    NormalizeEffDatedLocalizationEntitiesVersionTriggerGroup effDatedLocalizationTriggerGroup = new NormalizeEffDatedLocalizationEntitiesVersionTriggerGroup(majorVersion, 384);
    // The group's own checks run before it is offered to the applicability filter.
    effDatedLocalizationTriggerGroup.executeVersionChecks(upgrader);
    addVersionTriggerGroup(upgrader, effDatedLocalizationTriggerGroup);

    addVersionTriggerGroup(upgrader, new RemoveContactAutoSyncWorkItemContactFKConstraintVersionTrigger(majorVersion, 390, 0));
  }

  /**
   * If the specified column is removed from the specified table it will be upgraded using the specified parameters. It
   * also checks upgradibility before adding the trigger.
   */
  final protected void upgradeRemovedBaseColumn(Upgrader upgrader, int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String tableName, String columnName) {
    // Passes no JDBC type and no default value to the check.
    upgradeRemovedBaseColumn(upgrader, schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, tableName, columnName, null, null);
  }

  final protected void upgradeRemovedBaseColumn(Upgrader upgrader, int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String tableName, String columnName, GWJdbcType jdbcType, Object defaultValue) {
    // The JDBC type and default value go only to the check; the trigger is built from the
    // versions, table and column alone.
    final UpgradeRemovedBaseColumnVersionCheck versionCheck = new UpgradeRemovedBaseColumnVersionCheck(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, tableName, columnName, jdbcType, defaultValue);
    versionCheck.verifyUpgradibility(upgrader);

    // The trigger is queued after the check has run; whether the check found a problem does not
    // stop it from being added here.
    addVersionTriggerGroup(
        upgrader,
        new UpgradeRemovedBaseColumnVersionTrigger(
            schemaMajorVersion,
            platformDataModelSchemaVersion,
            dataModelSchemaVersion,
            tableName,
            columnName));
  }

  /**
   * If the typelist table in question no longer exists in the data model, drop the typelist table and its shadow table
   * along with their registry entries.
   */
  final protected void upgradeRemovedBaseTypelist(Upgrader upgrader, int majorVersion, int minorVersion,
      String tableName) {
    // Acts only when the data model no longer has a table under that name; a name still present
    // queues nothing.
    if (getDataModel().getAbstractDBTablesByName().get(tableName) == null) {
      dropTableAndRegistryEntry(upgrader, majorVersion, minorVersion, tableName);
      dropTableAndRegistryEntry(upgrader, majorVersion, minorVersion,
          SchemaConstants.getConstants().transformTypelistTableToShadowTable(tableName));
    }
  }

  /**
   * Drop the referential integrity constraints of every EffDatedBranch table.
   */
  final protected void dropReferentialIntegrityToEffDatedBranchTables(Upgrader upgrader, int schemaMajorVersion,
      int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    // Every effective-dated branch table in the data model gets its own referential integrity drop
    // trigger.
    for (DBTable table : getDataModel().getDBTables()) {
      if (table.getType().isEffDatedBranch()) {
        addVersionTriggerGroup(upgrader, new DropTableReferentialIntegrityVersionTrigger(schemaMajorVersion,
            platformDataModelSchemaVersion, dataModelSchemaVersion, table));
      }
    }
  }

  /**
   * DropTableDescriptor is used to remove tables from the system
   */
  private class DropTableDescriptor {
    /**
     * Root table name, which starts with "_" and is appended to a table prefix.
     */
    private String _name;

    /**
     * When true, the shadow and application tables lose their registry rows too; the staging
     * table's row is removed either way.
     */
    private boolean _deleteTableRegistryEntry;

    /**
     * A non-static inner class, so each descriptor is created within an instance of the enclosing
     * class.
     */
    public DropTableDescriptor(String name, boolean deleteTableRegistryEntry) {
      _name = name;
      _deleteTableRegistryEntry = deleteTableRegistryEntry;
    }

    public String getName() {
      return _name;
    }

    public boolean deleteTableRegistryEntry() {
      return _deleteTableRegistryEntry;
    }
  }

  /**
   * Drops the Instrumentation tables and their registry entries.
   * 
   * @param majorVersion The major platform version number of the upgrade
   */
  protected void dropInstrumentationTables(Upgrader upgrader, int majorVersion) {
    // Twelve platform drops at the same versions, each removing the table and its registry row;
    // the job and task tables also drop their shadow typelist tables.
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getTableName("instrumentedjob"));
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getShadowTableName("instrumentedjob"));
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getShadowTypeListTablePrefix() + "_instrumentedjob");

    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getTableName("instrumentedjobparam"));
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getShadowTableName("instrumentedjobparam"));

    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getTableName("instrumentedjobappserver"));
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getShadowTableName("instrumentedjobappserver"));

    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getTableName("instrumentedjobthread"));
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getShadowTableName("instrumentedjobthread"));

    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getTableName("instrumentedjobtask"));
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getShadowTableName("instrumentedjobtask"));
    dropPlatformTableAndRegistryEntry(upgrader, majorVersion, 265, SchemaConstants.getConstants()
        .getShadowTypeListTablePrefix() + "_instrumentedjobtask");
  }
}
