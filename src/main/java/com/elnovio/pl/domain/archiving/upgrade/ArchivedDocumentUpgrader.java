/*
 * Upgrades an archived document, parsed from a stream under the schema of its recorded version,
 * one step at a time through every stored datamodel version up to the running datamodel's version.
 * For each step it stores the schema pair in the shared upgrade context and runs the customer,
 * application and platform before-upgrade version triggers. It then applies automated changes
 * found by diffing the document schema against the step's schema, validates, and runs the
 * after-upgrade triggers in the reverse group order. The thread's active upgrade context and
 * version trigger context pass the document data, the dirty flag, the current group and the major
 * version between these methods, and upgrade clears both when it ends. Automated changes are
 * queued as operations and applied to every entity row in a single pass.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.VersionTriggerContext;
import com.elnovio.pl.system.database.upgrade.DatamodelUpgradeBase;
import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;
import com.elnovio.pl.system.database.upgrade.UpgradeManager;
import com.elnovio.pl.system.database.upgrade.trigger.AfterUpgradeVersionTriggerThatMustAlwaysRun;
import com.elnovio.pl.system.database.upgrade.trigger.BeforeUpgradeVersionTriggerThatMustAlwaysRun;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import entity.Editable;
import entity.UpgradeDatamodelInfo;
import entity.User;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.archiving.upgrade.Issue;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.api.importing.graph.Graph;
import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLLoggerCategory;
import gw.entity.IColumnPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Key;
import gw.pl.util.StringUtil;
import gw.plugin.Plugins;
import gw.plugin.upgrade.IDatamodelUpgrade;
import gw.util.Pair;
import gw.xml.xsd.info.XSDNodeTypeInfo;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Performs the upgrade of an archived document from its current schema version to the version of the current datamodel.
 * 
 * There is no support for the downgrade of an archived document.
 */
public final class ArchivedDocumentUpgrader {
  // Major version used for the mock customer upgrade.
  public static final int SOURCE_CUSTOMER_MOCK_MAJOR_VERSION = 0;

  /**
   * Profiler tags for the frames pushed around the whole upgrade, around each version trigger,
   * around each validation and around each automated upgrade. The first frame encloses the other
   * three.
   */
  private static final ProfilerTag UPGRADE_ENTRY_POINT =
      new ProfilerTag("ArchivedDocumentUpgrade");
  private static final ProfilerTag EXECUTE_VERSION_TRIGGER =
      new ProfilerTag("ExecuteVersionTrigger");
  private static final ProfilerTag VALIDATE_DOCUMENT_DATA =
      new ProfilerTag("ValidateDocumentData");
  private static final ProfilerTag AUTOMATED_UPGRADE =
      new ProfilerTag("AutomatedUpgrade");
  /**
   * Property keys under which executeVersionTriggerWithInstrumentation records the running
   * trigger's class name and description on its profiler frame.
   */
  private static final String VERSION_TRIGGER_NAME = "NameOfVersionTrigger";
  private static final String VERSION_TRIGGER_DESCRIPTION = "DescriptionOfVersionTrigger";

  /** The set of properties that are expected to exist on all editable entities. */
  static final Set<String> EDITABLE_PROPERTIES;
  
  /**
   * Names of the creation and update time properties of editable entities. diffEntities adds them
   * as regular non-nullable properties, and MakeEntityEditableUpgradeOperation fills them with the
   * step's timestamp.
   */
  private static final String[] TIME_PROPERTY_NAMES = {
    Editable.CREATETIME_DYNPROP.getPropertyName().toString(),
    Editable.UPDATETIME_DYNPROP.getPropertyName().toString()
  };

  /**
   * Names of the creation and update user properties of editable entities. diffEntities adds them
   * as non-nullable references, and MakeEntityEditableUpgradeOperation fills them with the lazily
   * resolved super user id.
   */
  private static final String[] USER_PROPERTY_NAMES = {
    Editable.CREATEUSER_DYNPROP.getPropertyName().toString(),
    Editable.UPDATEUSER_DYNPROP.getPropertyName().toString()
  };
  
  /**
   * Progress logger for the upgrade. The static initializer attaches a profiler log appender to it
   * when the class loads.
   */
  private static Logger _logger = PLLoggerCategory.ARCHIVING_DOCUMENT_UPGRADE;

  /**
   * Null until first read. A value given to setGracefulFailure is kept; otherwise the first call
   * to getGracefulFailure fixes the value.
   */
  private static Boolean _setableGracefulFailure;

  /**
   * Returns the flag passed to document validation. By default it is true outside tests and false
   * under tests, and it is computed once and then cached.
   */
  public static boolean getGracefulFailure() {
    if (_setableGracefulFailure == null) {
      _setableGracefulFailure = !InitTab.isRunningTests();
    }
    return _setableGracefulFailure;
  }

  /**
   * The field is static, so this overrides the flag for every later validation in the JVM, not
   * just for one upgrader.
   */
  public static void setGracefulFailure(boolean value) {
    _setableGracefulFailure = value;
  }

  /**
   * Installs an active upgrade context for the given data without parsing a stream or calling
   * upgrade. Methods that read the context, such as performAutomatedUpgrade, can then be called
   * directly. Nothing here clears that context afterwards.
   */
  static ArchivedDocumentUpgrader createUpgraderForTesting(ArchivedDocumentData documentData) {
    ArchivedDocumentUpgradeContext.createNewActiveContext(documentData);
    return new ArchivedDocumentUpgrader();
  }

  static {
    // The appender is added once per class load, before any upgrade can log through this logger.
    LoggingSystemProvider.get().addAppender(_logger, new ArchivedDocumentUpgradeProfilerLogAppender());
    // The capacity of 4 fits the two time names and the two user names. The set is wrapped
    // read-only, and diffEntities uses it only for membership checks.
    Set<String> editableProperties = new HashSet<String>(4);
    for (String timePropertyName : TIME_PROPERTY_NAMES) {
      editableProperties.add(timePropertyName);
    }
    for (String userPropertyName : USER_PROPERTY_NAMES) {
      editableProperties.add(userPropertyName);
    }
    EDITABLE_PROPERTIES = Collections.unmodifiableSet(editableProperties);
  }

  /** Stores all known errors while processing the upgrade */
  private final List<String> _errors = new ArrayList<String>();
  
  /**
   * Checks to see if the upgrade is required by looking at both the initial source schema version and the final
   * target schema version and checking to see if both match.
   * 
   * @param initialSourceSchemaVersion the initial source schema version
   * 
   * @return Whether or not the upgrade is required
   */
  public boolean isUpgradeRequired(MetadataVersionProvider initialSourceSchemaVersion) {
    // Compares the five version numbers one by one and needs an upgrade if any of them differs.
    // For example, a source of (9,0,7,0,3) against a target of (9,0,7,0,4) differs only in the
    // extensions number and still returns true. A source that is newer than the target also
    // returns true.
    return getFinalTargetSchemaVersion().getPlatformMajorVersion() !=
        initialSourceSchemaVersion.getPlatformMajorVersion()
        || getFinalTargetSchemaVersion().getPlatformMinorVersion() !=
        initialSourceSchemaVersion.getPlatformMinorVersion()
        || getFinalTargetSchemaVersion().getApplicationMajorVersion() !=
        initialSourceSchemaVersion.getApplicationMajorVersion()
        || getFinalTargetSchemaVersion().getApplicationMinorVersion() !=
        initialSourceSchemaVersion.getApplicationMinorVersion()
        || getFinalTargetSchemaVersion().getExtensionsVersion() !=
        initialSourceSchemaVersion.getExtensionsVersion();
  }

  /**
   * Reads the input stream as an archived document and performs all of the
   * upgrades registered as version triggers between the input stream and the
   * upgraded document data set.  If no upgrades are needed then a document
   * data set that represents the same document read from the input stream is
   * returned.
   * 
   * @param initialSourceSchemaVersion the initial source schema version of the archived document
   * @param archivedDocumentInputStream this archived document's input stream
   * 
   * @return The resulting archived document's {@link Graph} data with all of the upgrades applied
   */
  public Pair<Graph, List<Issue>> upgrade(
      MetadataVersionProvider initialSourceSchemaVersion,
      InputStream archivedDocumentInputStream) {
    // The finally block pops this frame and clears both active contexts, so a failure at any point
    // still leaves neither context set.
    ProfilerFrame frame = Profiler.push(UPGRADE_ENTRY_POINT);
    try {
      ArchivedDocumentSchema existingSchema =
        retrieveSchema(initialSourceSchemaVersion);
      // The document is parsed against the schema of its recorded source version, which is fetched
      // through the shared schema cache.
      ArchivedDocumentData existingData = ArchivedDocumentData.parse(
          existingSchema, archivedDocumentInputStream);
      // From here on, every helper reads the document data, its dirty flag and the collected
      // issues through this active context rather than through parameters.
      ArchivedDocumentUpgradeContext upgradeContext =
          ArchivedDocumentUpgradeContext.createNewActiveContext(existingData);
      // This context records which group (customer, application or platform) and which major
      // version are being processed. executeVersionTriggers reads the group to decide
      // applicability.
      VersionTriggerContext.createNewActiveContext();
      if (isUpgradeRequired(initialSourceSchemaVersion)) {
        UpgradeManager upgradeManager =
            DatabaseDependencies.getUpgradeManager();
        ArchivedDocumentSchema previousSchema =
            upgradeContext.getDocumentData().getDocumentSchema();
        // Returns the stored datamodel versions at or after the document's version, in ascending
        // order. The first entry is therefore expected to be the document's own version, and each
        // later entry is one upgrade step.
        List<UpgradeDatamodelInfo> upgrades = getUpgradeDatamodelInfosInOrder();
        // Runs before any step does: the last stored version must equal the running datamodel's
        // version. An empty list would already fail here, because the last element is read by
        // index.
        validateUpgradeVersion(upgrades);

        logProgress("Archived document requires upgrade from " +
            initialSourceSchemaVersion.getVersionString() + " to "
            + getFinalTargetVersionString() + ".");
        Iterator<UpgradeDatamodelInfo> upgradesIterator = upgrades.iterator();
        // The first entry serves only as the starting point, so the step loop below begins with
        // the second entry.
        UpgradeDatamodelInfo firstUpgradeInfo = upgradesIterator.next();
        // If the oldest stored version at or after the source is not the source itself, no chain
        // of steps starts at the document's version, and the upgrade stops.
        if (!MetadataVersionProviderBase.areVersionsSame(previousSchema,
            InternalMethods.asUpgradeDatamodelInfoInternal(firstUpgradeInfo))) {
          throw new IllegalStateException("Original schema " + previousSchema.getVersionString() +
              " does not match first info: " +
              InternalMethods.asUpgradeDatamodelInfoInternal(firstUpgradeInfo).getVersionString());
        }

        // maybeValidateData is called with a null target schema, so this upfront check validates
        // only if the context is already marked dirty.
        if (InitTab.isRunningTests()) {
          // When running tests, do an upfront validation.
          maybeValidateData(null);
        }

        // Each iteration upgrades from previousSchema to the next stored version.
        while (upgradesIterator.hasNext()) {
          UpgradeDatamodelInfo upgradeInfo = upgradesIterator.next();
          ArchivedDocumentSchema nextSchema =
              retrieveSchema(
                  InternalMethods.asUpgradeDatamodelInfoInternal(upgradeInfo));
          logProgress("Incremental Upgrade from " + previousSchema
              + " to " + nextSchema);
          // Version triggers read this step's schema pair through the context.
          upgradeContext.setUpgradeSchemas(previousSchema, nextSchema);

          // Customer before-upgrade version triggers
          if (isCustomerPluginEnabled()) {
            // Customer triggers come from the plugin as a single upgrade passed with major version
            // 0. They therefore bypass the major-version filter, and each one is filtered by
            // isApplicable against the extensions versions.
            IDatamodelUpgrade plugin = getCustomerPlugin();
            // Mark that Customer Version Triggers are being processed
            VersionTriggerContext.getActiveContext().setApplicableTo(UpgradeApplicableTo.Customer);
            executeVersionTriggers(0, plugin, previousSchema, nextSchema, GET_BEFORE_UPGRADE_OPERATION);
          }

          // Application Version Triggers
          VersionTriggerContext.getActiveContext().setApplicableTo(UpgradeApplicableTo.Application);
          // Before-upgrade triggers see the document before this step's automated schema and row
          // changes. After-upgrade triggers see it once those changes are done.
          executeBeforeUpgradeVersionTriggers(
              upgradeManager.getUpgradesForApplication(),
              upgradeManager.getBeforeUpgradeDatamodelChangesForApplicationThatMustAlwaysRun(),
              previousSchema,
              nextSchema);

          // Platform Version Triggers
          VersionTriggerContext.getActiveContext().setApplicableTo(UpgradeApplicableTo.Platform);
          executeBeforeUpgradeVersionTriggers(
              upgradeManager.getUpgradesForPlatform(),
              upgradeManager.getBeforeUpgradeDatamodelChangesForPlatformThatMustAlwaysRun(),
              previousSchema,
              nextSchema);

          // automated upgrades
          performAutomatedUpgrade(nextSchema);

          // Passing the step's schema also forces validation when either schema has cross-graph
          // links, even if no change marked the data dirty.
          maybeValidateData(nextSchema);

          // Application Version Triggers
          VersionTriggerContext.getActiveContext().setApplicableTo(UpgradeApplicableTo.Application);
          // After-upgrade triggers run application, then platform, then customer, which is the
          // reverse of the before-upgrade order.
          executeAfterUpgradeVersionTriggers(
              upgradeManager.getUpgradesForApplication(),
              upgradeManager.getAfterUpgradeDatamodelChangesForApplicationThatMustAlwaysRun(),
              previousSchema,
              nextSchema);

          // Platform Version Triggers
          VersionTriggerContext.getActiveContext().setApplicableTo(UpgradeApplicableTo.Platform);
          executeAfterUpgradeVersionTriggers(
              upgradeManager.getUpgradesForPlatform(),
              upgradeManager.getAfterUpgradeDatamodelChangesForPlatformThatMustAlwaysRun(),
              previousSchema,
              nextSchema);

          // Customer after-upgrade version triggers
          if (isCustomerPluginEnabled()) {
            IDatamodelUpgrade plugin = getCustomerPlugin();
            // Mark that Customer Version Triggers are being processed
            VersionTriggerContext.getActiveContext().setApplicableTo(UpgradeApplicableTo.Customer);
            executeVersionTriggers(0, plugin, previousSchema, nextSchema, GET_AFTER_UPGRADE_OPERATION);
          }
          // The target of this step becomes the source of the next step, both for the context and
          // for the applicability checks.
          previousSchema = nextSchema;
        }
      } else {
        logProgress("Archived document already at " +
            initialSourceSchemaVersion.getVersionString()
            + ": No upgrade is required.");
      }
      // The document data is returned as the Graph. When no upgrade was needed, it is the data as
      // parsed, together with whatever issues the context holds.
      return new Pair<Graph, List<Issue>>(
          upgradeContext.getDocumentData(),
          upgradeContext.getUpgradeIssues());
    } finally {
      Profiler.pop(frame);
      VersionTriggerContext.clearActiveContext();
      ArchivedDocumentUpgradeContext.clearActiveContext();
    }
  }

  /**
   * Compares the last and highest entry with the running datamodel's metadata properties. A chain
   * that stops short of the current version, or goes past it, raises UpgradeException. The list
   * must not be empty, since the last element is read directly.
   */
  void validateUpgradeVersion(List<UpgradeDatamodelInfo> upgrades) {
    MetadataProperties metaDataProperties = MetadataDependencies.getMetadataProperties();

    UpgradeDatamodelInfo lastUpgradeInfo = upgrades.get(upgrades.size()-1);
    if (!MetadataVersionProviderBase.areVersionsSame(metaDataProperties, InternalMethods.asUpgradeDatamodelInfoInternal(lastUpgradeInfo))) {
      throw new UpgradeException(
          "Target schema for upgrade " +
              InternalMethods.asUpgradeDatamodelInfoInternal(lastUpgradeInfo).getVersionString() +
              " does not match current datamodel info: " + metaDataProperties.getVersionString());
    }
  }

  /**
   * Looks up the schema for a version through the schema cache of the archive service that
   * PLDependencies returns.
   */
  private ArchivedDocumentSchema retrieveSchema(MetadataVersionProvider upgradeDatamodelInfo) {
    return PLDependencies.getArchiveOverlord().getSchemaCache().getOrRetrieveSchema(upgradeDatamodelInfo);
  }

  /**
   * Uses the version recorded in the document of the active context, so the context must already
   * exist when this is called.
   */
  private List<UpgradeDatamodelInfo> getUpgradeDatamodelInfosInOrder() {
    return getUpgradeDatamodelInfosInOrder(getInitialSourceSchemaVersion());
  }

  /**
   * Builds a query that compares the five version numbers as a tuple. A row matches if its
   * platform (major, minor) is strictly greater; or the platform numbers are equal and the
   * application (major, minor) is strictly greater; or both pairs are equal and the extensions
   * version is at least the source's. For a source of (9,0,7,0,3), the rows (9,0,7,0,3),
   * (9,0,7,0,4), (9,0,8,0,0) and (9,1,0,0,0) match, while (9,0,7,0,2) and (8,9,9,9,9) do not. The
   * source row itself matches, which upgrade relies on.
   */
  static List<UpgradeDatamodelInfo> getUpgradeDatamodelInfosInOrder(
      MetadataVersionProvider sourceVersion) {
    Query<UpgradeDatamodelInfo> upgradeDatamodelInfosQuery =
        Queries.createQuery(UpgradeDatamodelInfo.TYPE.get());

    final IColumnPropertyInfo PLATFORMMAJORVERS_PROP = UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get();
    final int platformMajorVersion =
        sourceVersion.getPlatformMajorVersion();
    final IColumnPropertyInfo PLATFORMMINORVERS_PROP = UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get();
    final int platformMinorVersion =
        sourceVersion.getPlatformMinorVersion();
    final IColumnPropertyInfo APPLICATIONMAJORVERS_PROP = UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get();
    final int applicationMajorVersion =
        sourceVersion.getApplicationMajorVersion();
    final IColumnPropertyInfo APPLICATIONMINORVERS_PROP = UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get();
    final int applicationMinorVersion =
        sourceVersion.getApplicationMinorVersion();
    final IColumnPropertyInfo EXTENSIONSVERS_PROP = UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get();
    final int extensionsVersion = sourceVersion.getExtensionsVersion();

    // Select every datamodel info at or after the source version
    upgradeDatamodelInfosQuery.or(restrictionDef -> {
      // Each term added inside this or block is an alternative: either the platform pair is
      // strictly greater, or the nested and below holds.
      addOrRestrictions(restrictionDef, PLATFORMMAJORVERS_PROP, platformMajorVersion, PLATFORMMINORVERS_PROP, platformMinorVersion);
      restrictionDef.and(platformRestriction -> platformRestriction
          .compare(PLATFORMMAJORVERS_PROP, Relop.Equals, platformMajorVersion)
          .compare(PLATFORMMINORVERS_PROP, Relop.Equals, platformMinorVersion)
          .or(applicationRestriction -> {
            // Within equal platform numbers, the application pair is strictly greater, or the
            // application numbers are equal and the extensions version is at least the source's.
            // The >= comparison is what keeps the source row itself in the result.
            addOrRestrictions(applicationRestriction, APPLICATIONMAJORVERS_PROP, applicationMajorVersion, APPLICATIONMINORVERS_PROP, applicationMinorVersion);
            applicationRestriction.and(extensionsRestriction -> extensionsRestriction
                .compare(APPLICATIONMAJORVERS_PROP, Relop.Equals, applicationMajorVersion)
                .compare(APPLICATIONMINORVERS_PROP, Relop.Equals, applicationMinorVersion)
                .compare(EXTENSIONSVERS_PROP, Relop.GreaterThanOrEquals, extensionsVersion));
          }));
    });

    // SQL is logged only while tests run.
    upgradeDatamodelInfosQuery.withLogSQL(InitTab.isRunningTests());

    IQueryBeanResult<UpgradeDatamodelInfo> result = upgradeDatamodelInfosQuery.select();
    // Sorts ascending on all five columns in order of significance, so the list follows upgrade
    // order. The rows are then copied into a plain list.
    result.orderBy(PLATFORMMAJORVERS_PROP).thenBy(PLATFORMMINORVERS_PROP)
        .thenBy(APPLICATIONMAJORVERS_PROP).thenBy(APPLICATIONMINORVERS_PROP)
        .thenBy(EXTENSIONSVERS_PROP);
    List<UpgradeDatamodelInfo> list = new ArrayList<UpgradeDatamodelInfo>();
    for (UpgradeDatamodelInfo upgradeDatamodelInfo : result) {
      list.add(upgradeDatamodelInfo);
    }
    return list;
  }

  /**
   * Adds two alternatives to an or restriction: the major version is greater than the given one,
   * or the major versions are equal and the minor version is greater. Together they form a strict
   * lexicographic greater-than on the pair. For example, against a source of (7,1), the pairs
   * (7,2) and (8,0) match but (7,1) does not.
   */
  private static void addOrRestrictions(Restriction<UpgradeDatamodelInfo> restrictionDef,
      final IColumnPropertyInfo majorVersionColumn, final int majorVersion, final IColumnPropertyInfo minorVersionColumn, final int minorVersion) {
    restrictionDef
        .compare(majorVersionColumn, Relop.GreaterThan, majorVersion);
    restrictionDef.and(andRestriction -> andRestriction
        .compare(majorVersionColumn, Relop.Equals, majorVersion)
        .compare(minorVersionColumn, Relop.GreaterThan, minorVersion));
  }

  private void executeBeforeUpgradeVersionTriggers(
      List<DatamodelUpgradeBase> allUpgrades,
      List<IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun>> changesThatMustAlwaysRun,
      ArchivedDocumentSchema previousSchema,
      ArchivedDocumentSchema nextSchema) {
    // Lists.transform gives a lazy view that maps each must-always-run change to its archived
    // document trigger. Null results are skipped later by executeVersionTriggers.
    List<ArchivedDocumentUpgradeVersionTrigger> versionTriggersThatMustAlwaysRun =
        Lists.transform(
            changesThatMustAlwaysRun, new Function<IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun>, ArchivedDocumentUpgradeVersionTrigger>() {
              public ArchivedDocumentUpgradeVersionTrigger apply(IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun> datamodelChange) {
                return datamodelChange.getArchivedDocumentUpgradeVersionTrigger();
              }
            });
    executeVersionTriggers(allUpgrades, versionTriggersThatMustAlwaysRun, previousSchema, nextSchema, GET_BEFORE_UPGRADE_OPERATION);
  }

  private void executeAfterUpgradeVersionTriggers(
      List<DatamodelUpgradeBase> allUpgrades,
      List<IDatamodelChange<? extends AfterUpgradeVersionTriggerThatMustAlwaysRun>> alwaysAfterUpgradeVersionTriggers,
      ArchivedDocumentSchema previousSchema,
      ArchivedDocumentSchema nextSchema) {
    // Uses the same mapping as executeBeforeUpgradeVersionTriggers, applied to the after-upgrade
    // changes that must always run.
    List<ArchivedDocumentUpgradeVersionTrigger> versionTriggersThatMustAlwaysRun =
        Lists.transform(alwaysAfterUpgradeVersionTriggers, new Function<IDatamodelChange<? extends AfterUpgradeVersionTriggerThatMustAlwaysRun>, ArchivedDocumentUpgradeVersionTrigger>() {
          public ArchivedDocumentUpgradeVersionTrigger apply(IDatamodelChange<? extends AfterUpgradeVersionTriggerThatMustAlwaysRun> datamodelChange) {
            return datamodelChange.getArchivedDocumentUpgradeVersionTrigger();
          }
        });
    executeVersionTriggers(allUpgrades, versionTriggersThatMustAlwaysRun, previousSchema, nextSchema, GET_AFTER_UPGRADE_OPERATION);
  }

  /**
   * Runs the triggers of the group's upgrades whose major version lies between the group's source
   * and target major versions, then runs the must-always-run triggers regardless of range. The
   * caller's list is sorted in place. The assertion expects the sorted major versions to rise
   * without gaps, and the loop stops at the first upgrade past the target.
   */
  private void executeVersionTriggers(List<DatamodelUpgradeBase> allUpgrades,
      List<ArchivedDocumentUpgradeVersionTrigger> changesThatMustAlwaysRun,
      ArchivedDocumentSchema previousSchema,
      ArchivedDocumentSchema nextSchema,
      GetVersionTriggersOperation getVersionTriggersOperation) {
    // execute the appropriate upgrade version triggers in order
    Collections.sort(allUpgrades);
    // The value -1 means no upgrade has been seen yet, so the first major version passes the
    // assertion unchecked. After that, each major version must equal the previous one or be one
    // higher. With assertions enabled, 7, 7, 8 passes but 7, 9 fails.
    int prevMajorVersion = -1;
    // this loop runs the version triggers of each upgrade whose major version is in range
    for (DatamodelUpgradeBase upgrade : allUpgrades) {
      int curMajorVersion = upgrade.getMajorVersion();
      assert prevMajorVersion == -1 || curMajorVersion == prevMajorVersion ||
          curMajorVersion == prevMajorVersion + 1 : "Major version " +
                                                                "upgrade skipped: " +
          (prevMajorVersion + 1);
      prevMajorVersion = curMajorVersion;
      // Only major versions are compared here; isApplicable checks each trigger's minor version
      // later. For a source application major of 7 and a target of 8, upgrades at majors 6, 7, 8
      // and 9 come out as too early, applicable, applicable and too late.
      Applicability applicability = isMajorVersionApplicable(
          VersionTriggerContext.getActiveContext().getApplicableTo(),
          curMajorVersion, previousSchema, nextSchema);
      if (applicability == Applicability.APPLICABLE) {
        executeVersionTriggers(curMajorVersion, upgrade, previousSchema, nextSchema, getVersionTriggersOperation);
      } else if (applicability == Applicability.TOO_LATE) {
        logProgress("Stopping at major version " + curMajorVersion +
            " because it is past the target schema.");
        break;
      } else if (applicability == Applicability.TOO_EARLY) {
        logProgress("Ignoring major version " + curMajorVersion +
            " because it is before the source schema.");
      }
    }

    // these changes are always executed no matter which version
    // triggers are within the source to target range - these run after the upgrade version triggers
    int index = 1;
    // The total counts null entries, while the index advances only for non-null ones. Each trigger
    // that runs is followed by a validation, which happens only if that trigger made the data
    // dirty.
    int total = changesThatMustAlwaysRun.size();
    for (ArchivedDocumentUpgradeVersionTrigger change : changesThatMustAlwaysRun) {
      if (change == null) {
        continue;
      }
      executeVersionTriggerWithInstrumentation(change, index++, total);
      maybeValidateData(null);
    }
  }

  /**
   * logProcessingProcess reads back the major version stored in the context. Customer triggers
   * pass 0, so the log line leaves out the major version.
   */
  private void executeVersionTriggers(int curMajorVersion, IDatamodelUpgrade upgrade,
      ArchivedDocumentSchema previousSchema,
      ArchivedDocumentSchema nextSchema,
      GetVersionTriggersOperation getVersionTriggersOperation) {
    VersionTriggerContext.getActiveContext().setMajorVersion(curMajorVersion);
    List<ArchivedDocumentUpgradeVersionTrigger> versionTriggers =
        getVersionTriggersOperation.getVersionTriggers(upgrade);
    logProcessingProcess(versionTriggers.size());
    executeVersionTriggers(versionTriggers, previousSchema, nextSchema);
  }

  /**
   * Produces a line such as "* Processing 3 version trigger(s) for Application at major version
   * 8", and drops the last part when the major version is 0.
   */
  private void logProcessingProcess(int versionTriggerCount) {
    logProgress("* Processing " + versionTriggerCount + " version trigger(s) for "
        + VersionTriggerContext.getActiveContext().getApplicableTo()
        + (VersionTriggerContext.getActiveContext().getMajorVersion() == 0 ? "" :
        (" at major version " + VersionTriggerContext.getActiveContext().getMajorVersion())));
  }

  /**
   * Filters each trigger by its own applicable major and minor versions against the step's
   * schemas, then runs only the applicable ones, in list order, validating after each. The index
   * counts only triggers that ran, while the total is the full list size. For example, five
   * triggers of which two apply are logged as "1 of 5" and "2 of 5".
   */
  private void executeVersionTriggers(
      List<ArchivedDocumentUpgradeVersionTrigger> versionTriggers,
      ArchivedDocumentSchema previousSchema,
      ArchivedDocumentSchema nextSchema) {
    int index = 1;
    for (ArchivedDocumentUpgradeVersionTrigger versionTrigger : versionTriggers) {
      if (versionTrigger == null) {
        continue;
      }
      Applicability applicability = isApplicable(versionTrigger,
          previousSchema, nextSchema);
      if (applicability == Applicability.APPLICABLE) {
        executeVersionTriggerWithInstrumentation(versionTrigger, index++, versionTriggers.size());
        maybeValidateData(null);
      }
    }
  }

  /**
   * Logs and profiles one trigger under its class name and description, then runs it.
   */
  private void executeVersionTriggerWithInstrumentation(ArchivedDocumentUpgradeVersionTrigger versionTrigger, int index, int total) {
    String versionTriggerName = getVersionTriggerName(versionTrigger);
    logProgress("** [" + index + " of " + total + "] (" + versionTriggerName + "): ");
    logProgress("**- " + versionTrigger.getDescription());

    ProfilerFrame frame = Profiler.push(EXECUTE_VERSION_TRIGGER);
    try {
      frame.setPropertyValue(VERSION_TRIGGER_NAME, versionTriggerName);
      frame.setPropertyValue(VERSION_TRIGGER_DESCRIPTION,
          versionTrigger.getDescription());
      // Clearing the dirty flag just before execute means the validation that follows depends only
      // on whether this trigger marked the data dirty.
      ArchivedDocumentUpgradeContext.getActiveContext().resetDirty();
      versionTrigger.execute();
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Validates the whole document of the active context if the data is marked dirty. It also
   * validates when a target schema is given and either that schema or the document's schema has
   * cross-graph links. A null target therefore allows only the dirty case. getGracefulFailure is
   * passed through to the validation.
   */
  private void maybeValidateData(ArchivedDocumentSchema targetSchema) {
    ProfilerFrame frame = Profiler.push(VALIDATE_DOCUMENT_DATA);
    try {
      ArchivedDocumentData documentData =
          ArchivedDocumentUpgradeContext.getActiveContext().getDocumentData();

      // Validate only if the data has changed, or if a target schema is given
      // and either schema has cross-graph links.
      if (ArchivedDocumentUpgradeContext.getActiveContext().isDirty() ||
          (targetSchema != null && (
              targetSchema.hasCrossGraphLinks() ||
                  documentData.getDocumentSchema().hasCrossGraphLinks()))) {
        ArchivedDocumentValidation.validate(
            documentData,
            targetSchema, getGracefulFailure());
      }
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Customer triggers run only when an IDatamodelUpgrade plugin is enabled. upgrade checks this
   * separately before each customer phase.
   */
  private static boolean isCustomerPluginEnabled() {
    return Plugins.isEnabled(IDatamodelUpgrade.class);
  }

  private static IDatamodelUpgrade getCustomerPlugin() {
    return Plugins.get(IDatamodelUpgrade.class);
  }

  /**
   * Result of comparing a version with a step's range: before it, past it, or inside it.
   */
  enum Applicability {
    TOO_EARLY,
    TOO_LATE,
    APPLICABLE
  };

  /**
   * Reads the group and the applicable major and minor versions from the trigger and delegates to
   * the overload that takes version numbers.
   */
  private static Applicability isApplicable(
      ArchivedDocumentUpgradeVersionTrigger versionTrigger,
      MetadataVersionProviderBase initialVersion,
      MetadataVersionProviderBase finalVersion) {

    UpgradeApplicableTo applicableTo = versionTrigger.getApplicableTo();
    int applicableMinorVersion = versionTrigger.getApplicableMinorVersion();
    int applicableMajorVersion = versionTrigger.getApplicableMajorVersion();

    return isApplicable(applicableTo, applicableMajorVersion, applicableMinorVersion, initialVersion, finalVersion);
  }

  /**
   * Picks the source and target (major, minor) pairs for the trigger's group, then tests that the
   * trigger's pair is strictly after the source and at or before the target. For an application
   * source of 7.0 and a target of 8.2, a trigger at 7.0 is too early, 7.3 and 8.2 are applicable,
   * and 8.3 is too late. The before-source test comes first, so a pair failing both tests reports
   * TOO_EARLY.
   */
  static Applicability isApplicable(
      UpgradeApplicableTo versionTriggerApplicableTo, int applicableMajorVersion,
      int applicableMinorVersion, MetadataVersionProviderBase initialVersion,
      MetadataVersionProviderBase finalVersion) {

    int sourceMajorVersion;
    int sourceMinorVersion;
    int targetMajorVersion;
    int targetMinorVersion;

    // Customer versions are a single number: the major version is fixed at
    // SOURCE_CUSTOMER_MOCK_MAJOR_VERSION (0) on both sides, and the extensions versions act as
    // minor versions. With extensions 3 to 5, a customer trigger at major 0 applies for minor 4 or
    // 5, and any trigger with a higher major is too late.
    if (versionTriggerApplicableTo == UpgradeApplicableTo.Customer) {
      sourceMajorVersion = ArchivedDocumentUpgrader.SOURCE_CUSTOMER_MOCK_MAJOR_VERSION;
      sourceMinorVersion =
          initialVersion.getExtensionsVersion();
      targetMajorVersion = ArchivedDocumentUpgrader.SOURCE_CUSTOMER_MOCK_MAJOR_VERSION;
      targetMinorVersion =
          finalVersion.getExtensionsVersion();
    } else if (versionTriggerApplicableTo == UpgradeApplicableTo.Application) {
      sourceMajorVersion =
          initialVersion.getApplicationMajorVersion();
      sourceMinorVersion = initialVersion.getApplicationMinorVersion();
      targetMajorVersion =
          finalVersion.getApplicationMajorVersion();
      targetMinorVersion = finalVersion.getApplicationMinorVersion();
    } else if (versionTriggerApplicableTo == UpgradeApplicableTo.Platform) {
      // A null platform major version is treated as 0 on both the source and the target side.
      Integer platformMajorVersion = initialVersion.getPlatformMajorVersion();
      sourceMajorVersion = platformMajorVersion == null ? 0 :
          platformMajorVersion;
      sourceMinorVersion = initialVersion.getPlatformMinorVersion();
      platformMajorVersion = finalVersion.getPlatformMajorVersion();
      targetMajorVersion = platformMajorVersion == null ? 0 :
          platformMajorVersion;
      targetMinorVersion = finalVersion.getPlatformMinorVersion();
    } else {
      // Any group other than the three handled above is rejected.
      throw new IllegalStateException("Unknown applicable to: " +
          versionTriggerApplicableTo);
    }

    boolean afterInitial =
        applicableMajorVersion > sourceMajorVersion
            || (applicableMajorVersion == sourceMajorVersion && applicableMinorVersion >
            sourceMinorVersion);
    boolean beforeOrTargetVersion =
        applicableMajorVersion < targetMajorVersion
            || (applicableMajorVersion == targetMajorVersion && applicableMinorVersion <=
            targetMinorVersion);
    if (!afterInitial) {
      return Applicability.TOO_EARLY;
    } else if (!beforeOrTargetVersion) {
      return Applicability.TOO_LATE;
    }
    return Applicability.APPLICABLE;
  }

  /**
   * Major-only counterpart of isApplicable, used to filter whole upgrades. Unlike isApplicable,
   * both ends are inclusive, so an upgrade at the source major still runs and its triggers are
   * then filtered by minor version. For a source major of 7 and a target of 8, majors 7 and 8
   * apply.
   */
  private static Applicability isMajorVersionApplicable(
      UpgradeApplicableTo versionTriggerApplicableTo, int applicableMajorVersion,
      MetadataVersionProviderBase initialVersion,
      MetadataVersionProviderBase finalVersion) {

    int sourceMajorVersion;
    int targetMajorVersion;

    // For the customer group both ends are 0, so only major 0 counts as applicable.
    if (versionTriggerApplicableTo == UpgradeApplicableTo.Customer) {
      sourceMajorVersion = ArchivedDocumentUpgrader.SOURCE_CUSTOMER_MOCK_MAJOR_VERSION;
      targetMajorVersion = ArchivedDocumentUpgrader.SOURCE_CUSTOMER_MOCK_MAJOR_VERSION;
    } else if (versionTriggerApplicableTo == UpgradeApplicableTo.Application) {
      sourceMajorVersion =
          initialVersion.getApplicationMajorVersion();
      targetMajorVersion =
          finalVersion.getApplicationMajorVersion();
    } else if (versionTriggerApplicableTo == UpgradeApplicableTo.Platform) {
      Integer platformMajorVersion = initialVersion.getPlatformMajorVersion();
      sourceMajorVersion = platformMajorVersion == null ? 0 :
          platformMajorVersion;
      platformMajorVersion = finalVersion.getPlatformMajorVersion();
      targetMajorVersion = platformMajorVersion == null ? 0 :
          platformMajorVersion;
    } else {
      throw new IllegalStateException("Unknown applicable to: " +
          versionTriggerApplicableTo);
    }

    boolean afterInitial = applicableMajorVersion >= sourceMajorVersion;
    boolean beforeOrTargetVersion = applicableMajorVersion <= targetMajorVersion;
    if (!afterInitial) {
      return Applicability.TOO_EARLY;
    } else if (!beforeOrTargetVersion) {
      return Applicability.TOO_LATE;
    }
    return Applicability.APPLICABLE;
  }

  /**
   * Gets the initial source schema version.  This provider may contain
   * values for any of the five schema version numbers.
   * 
   * @return the initial source schema version
   */
  private MetadataVersionProviderBase getInitialSourceSchemaVersion() {
    // The parsed document data also acts as the version provider, so this reads the version
    // recorded in the archived document. The active context must be set.
    return ArchivedDocumentUpgradeContext.getActiveContext()
        .getDocumentData();
  }

  /**
   * Gets the final target schema version.  This provider may contain
   * values for any of the five schema version numbers.
   * 
   * @return the final target schema version
   */
  private MetadataProperties getFinalTargetSchemaVersion() {
    // The running datamodel's metadata properties define the version that every upgrade must
    // reach.
    return MetadataDependencies.getMetadataProperties();
  }

  private String getFinalTargetVersionString() {
    // Formats the five target numbers in the order platform major, platform minor, application
    // major, application minor, extensions, for example (9,0,7,1,4).
    return "(" + getFinalTargetSchemaVersion().getPlatformMajorVersion() + "," +
        getFinalTargetSchemaVersion().getPlatformMinorVersion() + "," +
        getFinalTargetSchemaVersion().getApplicationMajorVersion() + "," +
        getFinalTargetSchemaVersion().getApplicationMinorVersion() + "," +
        getFinalTargetSchemaVersion().getExtensionsVersion() + ")";
  }

  private String getVersionTriggerName(ArchivedDocumentUpgradeVersionTrigger versionTrigger) {
    // The fully qualified class name identifies the trigger in log lines and in profiler frames.
    return versionTrigger.getClass().getName();
  }

  /**
   * Progress is logged at info level while tests run and at debug level otherwise.
   */
  private static void logProgress(final String message) {
    if (InitTab.isRunningTests()) {
      _logger.info(message);
    } else {
      _logger.debug(message);
    }
  }

  /**
   * Performs the automated upgrades derived from the differences between the document's schema and the next
   * schema.  The differences are turned into a list of operations, and all of the operations are then performed on
   * each entity of the document in a single pass.
   * 
   * @param nextSchema the next schema to use
   */
  void performAutomatedUpgrade(ArchivedDocumentSchema nextSchema) {
    // The super user lookup is always the first operation queued. Comparing the operation count
    // before and after the diff therefore tells whether the diff found anything to do.
    ProfilerFrame frame = Profiler.push(AUTOMATED_UPGRADE);
    try {
      ArchivedDocumentData documentData =
          ArchivedDocumentUpgradeContext.getActiveContext()
              .getDocumentData();

      List<UpgradeOperation> operations = new ArrayList<UpgradeOperation>();

      // Becomes true only after the single walk over the rows. The lazy super user id asserts on
      // this flag, so the id is not resolved while rows are still being visited.
      final MutableReference<Boolean> upgradePerformed = new MutableReference<Boolean>(Boolean.FALSE);
      CharSequence superUserId = addOperationToFindSuperUser(documentData, operations, upgradePerformed);

      int numOperationsBeforeDiff = operations.size();
      diffEntities(documentData, nextSchema, operations, superUserId);
      if (operations.size() == numOperationsBeforeDiff) {
        logProgress("* Automated upgrade skipped: either the domain entities are unchanged " +
            "or no automated actions are possible.");
      } else {
        logProgress("* Performing automated upgrade in " + operations.size()
            + " operation(s)");
        int i = 0;
        int size = operations.size();
        for (UpgradeOperation upgradeOperation : operations) {
          i++;
          logProgress("** [" + i + " of " + size + "]: "
              + upgradeOperation.getDescription());
        }

        // this is the upgrade, done in a single walk over the graph
        performUpgrade(documentData, operations);

        // Set before superUserId.toString() on the next line, whose getId asserts on this flag.
        // Resolving the id after the walk either takes the super user row found during the walk or
        // creates a referenced User entity, and in the second case the new entity is not walked
        // itself.
        upgradePerformed.set(Boolean.TRUE);
        // trigger the super user to be added to the graph if necessary
        superUserId.toString();

        // check for null values left on non-nullable properties
        for (UpgradeOperation operation : operations) {
          // Each null check ran after its fill operation for every row, so it saw the values after
          // defaults were applied. Each property that still had a null value on a matching domain
          // row adds one localized error naming the entities.
          if (operation instanceof DoesPropertyHaveNullValueUpgradeOperation) {
            DoesPropertyHaveNullValueUpgradeOperation nullCheckOperation = (DoesPropertyHaveNullValueUpgradeOperation) operation;
            if (nullCheckOperation._hasNullValue) {
              _errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.NullValuesOnNonNullableProperty",
                  nullCheckOperation._propertyName, getEntityNamesString(nullCheckOperation._entityNames)));
            }
          }
        }
        logProgress("* End of automated upgrade");
      }
      // Errors from diffEntities and from the null checks are joined with newlines into one
      // UpgradeException. This also happens when the diff added no operation but recorded errors.
      if (!_errors.isEmpty()) {
        throw new UpgradeException(StringUtil.join("\n", _errors.toArray(new String[_errors.size()])).toString());
      }
    } catch(RuntimeException e) {
      // report the failure before rethrowing it
      logProgress("* Performing automated upgrade to " + nextSchema + "failed: " + e.getMessage());
      // The catch only logs. The same exception propagates unchanged, and the finally block still
      // pops the profiler frame.
      throw e;
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Adds an operation that looks for the super user among the referenced entities of the graph.  The super user's
   * id is returned as a CharSequence that is resolved lazily once the upgrade has been performed; if the super user
   * was not found in the graph, a referenced entity for it is created at that point.
   * 
   * @param documentData the document's dataset that is to be upgraded
   * @param operations the list of operations to be performed
   * @param upgradePerformed the flag that indicates that performing the upgrade completed
   */
  private CharSequence addOperationToFindSuperUser(final ArchivedDocumentData documentData,
      List<UpgradeOperation> operations, final MutableReference<Boolean> upgradePerformed) {
    // Only referenced User rows are candidates. The match compares the row's public-id property
    // with the super user's public id.
    String userEntityName = User.TYPE.get().getRelativeName();
    final String suPublicID = getSuperUserPublicID();
    assert suPublicID != null;
    // Filled during the walk by the operation below. If several rows match, it holds the last one.
    final MutableReference<ArchivedEntityImpl> superUser = new MutableReference<ArchivedEntityImpl>();
    operations.add(new UpgradeOperation() {
      public void operate(ArchivedEntityImpl archivedEntity) {

        if (archivedEntity.isReferencedEntity() && userEntityName.equals(archivedEntity.getEntityName())) {
          if (suPublicID.equals(archivedEntity.getProperties().get("public-id"))) {
            // this is the super user
            superUser.set(archivedEntity);
          }
        }

      }

      public String getDescription() {
        return "find super user in the graph";
      }
    });

    // The returned CharSequence is handed to MakeEntityEditableUpgradeOperation before the super
    // user row is known. Every method goes through getId, which resolves the id on first use and
    // caches it.
    return new CharSequence() {

      private String _id;

      // Resolution happens once. The row found during the walk is used if there was one; otherwise
      // a referenced User entity with the super user's public id is created in the document. Its
      // id is then cached in _id.
      private String getId() {
        assert upgradePerformed.get() : "Super user reference can only be called after we have performed the upgrade";
        if (_id == null) {
          ArchivedEntityImpl superUserEntity = superUser.get();
          if (superUserEntity == null) {
            // we had to reference this but it was not otherwise referenced
            superUserEntity = new ArchivedEntitySetImpl(documentData, userEntityName)
                .createReferencedEntity(suPublicID, "Super User");
          }
          _id = superUserEntity.getId();
        }
        return _id;
      }

      @Override
      public int length() {
        return getId().length();
      }

      @Override
      public char charAt(int index) {
        return getId().charAt(index);
      }

      @Override
      public CharSequence subSequence(int start, int end) {
        return getId().subSequence(start, end);
      }

      public String toString() {
        return getId();
      }
    };
  }

  /**
   * Resolves the system services user through the user finder by its key and returns that user's
   * public id.
   */
  private static String getSuperUserPublicID() {
    Key superUserEntityId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    User superUser = PLDependencies.getUserFinder().findByUserID(superUserEntityId).getAtMostOneRow();
    return superUser.getPublicID();
  }

  /**
   * Brings the document schema in line with nextSchema in place and queues row operations for the
   * data. New entity types are copied whole, and new or changed properties are added or adjusted
   * with fill and null-check operations. The four editable properties are added together when
   * missing, domain flags are copied, and supertypes are relinked last. Problems go into _errors
   * instead of being thrown, so one step can report them all.
   */
  private void diffEntities(ArchivedDocumentData documentData,
      ArchivedDocumentSchema nextSchema,
      List<UpgradeOperation> operations,
      CharSequence superUserId) {
    ArchivedDocumentSchema documentSchema = documentData.getDocumentSchema();
    // One timestamp, in XSD storage form, is taken per step and used for every row made editable
    // in that step.
    String now = toStorage(JavaTypes.DATE(), PLDependencies.getSystemClock().getDateTime());
    for (final ArchivedDocumentEntityType nextEntityType : nextSchema.getAllEntityTypes()) {
      String entityName = nextEntityType.getEntityName();
      // Operations match on this set, so rows of subtypes are handled by the same operation as
      // rows of the type itself.
      Set<String> entityNames = nextEntityType.getSetOfSubtypeNamesIncludingSelf();

      // First, look for new entity types and add them
      ArchivedDocumentEntityType existingEntityType =
          documentSchema.getEntityType(entityName);

      // A type missing from the document is created with every property of the next type and gets
      // no row operation.
      if (existingEntityType == null) {
        existingEntityType =
            documentSchema.getOrCreateEntityType(entityName,
                nextEntityType.isInDomain());
        // add any properties that don't exist in the new entity type
        for (Map.Entry<String, ArchivedDocumentEntityType.PropertyInfo> nextProperty :
            nextEntityType.getProperties().entrySet()) {
          String nextPropertyName = nextProperty.getKey();
          if (!existingEntityType.hasProperty(nextPropertyName)) {
            ArchivedDocumentEntityType.PropertyInfo propertyInfo =
                nextProperty.getValue();
            existingEntityType.addPropertyInternal(nextPropertyName,
                propertyInfo.getPropertyType(), propertyInfo.isNullable(),
                propertyInfo.getDefaultValue(), propertyInfo.getReferenceType());
          }
        }
        continue;
      }

      /* the editable properties must either all exist or all be missing */
      Boolean editableExistsAll = null;
      // Then, look for new or changed properties
      for (Map.Entry<String, ArchivedDocumentEntityType.PropertyInfo> nextProperty :
          nextEntityType.getProperties().entrySet()) {
        String nextPropertyName = nextProperty.getKey();
        final ArchivedDocumentEntityType.PropertyInfo nextPropertyInfo = nextProperty.getValue();
        boolean newProperty = !existingEntityType.hasProperty(nextPropertyName);
        Object defaultValue = nextPropertyInfo.getDefaultValue();
        if (newProperty) {
          // The four editable properties are not added one by one. A missing one sets the flag to
          // true, and all four are added together after the loop. The flag stays null until an
          // editable property is seen and becomes false when one is already present; a missing one
          // seen after a present one is an error.
          if (EDITABLE_PROPERTIES.contains(nextPropertyName)) {
            if (Boolean.FALSE.equals(editableExistsAll)) {
              _errors.add("Entity " + entityName +
                  " has some editable fields defined, but not all. Expected to either have all editable fields or none.");
            } else {
              editableExistsAll = true;
            }
          } else {
            // A new property that may be null or has a default is added to the schema. The fill
            // operation writes the default into existing domain rows that have no value, and for a
            // non-nullable property the null check queued after it confirms that none remain.
            boolean nextPropertyInfoNullable = nextPropertyInfo.isNullable();
            if (nextPropertyInfoNullable || defaultValue != null) {
              existingEntityType.addPropertyInternal(nextPropertyName,
                  nextPropertyInfo.getPropertyType(), nextPropertyInfoNullable,
                  defaultValue);
              /* fill the new property with its default value where it is null */
              operations.add(
                  new UpdateNullPropertiesWithDefaultValueUpgradeOperation(entityNames, nextPropertyName, ArchivedDocumentEntityType.convertToIdIfTypekey(defaultValue))
              );
              if (!nextPropertyInfoNullable) {
                operations.add(
                    new DoesPropertyHaveNullValueUpgradeOperation(entityNames, nextPropertyName));
              }
            } else {
              // a new non-nullable property without a default value is an error only if there are rows
              // of this entity in the data set
              ArrayList<ArchivedEntityImpl> rowsWithPublicID =
                  documentData.findAllEntityRows(entityName);
              // Rows are looked up by entity name. A new required property without a default is a
              // problem only when rows already exist.
              if (!rowsWithPublicID.isEmpty()) {
                // in the context of the upgrade, is this a domain entity
                boolean inDomainEntity = false;
                // Domain membership comes from the schema when known; otherwise any row that is
                // not a referenced entity marks the type as a domain type. When all rows are
                // referenced entities, no error is recorded and the property is not added here.
                Boolean isInDomain = existingEntityType.isInDomain();
                if (isInDomain != null) {
                  inDomainEntity = isInDomain;
                } else {
                  // Fallback when isInDomain is unknown
                  for (ArchivedEntityImpl archivedEntity : rowsWithPublicID) {
                    if (!archivedEntity.isReferencedEntity()) {
                      inDomainEntity = true;
                    }
                  }
                }
                if (inDomainEntity) {
                  _errors.add(
                      DisplayKey.get("Java.Archive.Upgrade.Failure.NewNonNullablePropertyDoesNotHaveDefaultValue",
                          nextPropertyName, entityName));
                }
              } else {
                // no rows, nothing to prohibit the upgrade
                existingEntityType.addPropertyInternal(nextPropertyName,
                    nextPropertyInfo.getPropertyType(), nextPropertyInfoNullable,
                    defaultValue);
              }
            }
          }
        } else {
          // a property existing in both the old and new schemata
          // apply any nullability change to the existing data model
          final boolean nextNullability = nextPropertyInfo.isNullable();
          // A nullability change in either direction queues a fill with the next default for
          // matching domain rows that have no value. Only a change to non-nullable also queues the
          // null check.
          if (nextNullability != existingEntityType.isPropertyNullable(nextPropertyName)) {
            // this property must change its nullability
            existingEntityType.changePropertyNullability(nextPropertyName, nextNullability);
            operations.add(
                new UpdateNullPropertiesWithDefaultValueUpgradeOperation(entityNames, nextPropertyName, ArchivedDocumentEntityType.convertToIdIfTypekey(defaultValue))
            );
            final String propertyName = nextPropertyName;
            if (!nextNullability) {
              operations.add(
                  new DoesPropertyHaveNullValueUpgradeOperation(entityNames, propertyName));
            }

          }
          // update the default value in the schema; no upgrade operation is added for this
          existingEntityType.changePropertyDefaultValue(nextPropertyName, defaultValue);

          // An editable property that is already present sets the flag to false. If a missing one
          // was seen first, the flag is true and the mix is reported, so a mixture is caught in
          // either order. For example, create time missing and then update time present gives
          // true, then an error, then false.
          if (EDITABLE_PROPERTIES.contains(nextPropertyName)) {
            if (editableExistsAll == null) {
              editableExistsAll = false;
            } else if (Boolean.TRUE == editableExistsAll) {
              _errors.add("Entity " + entityName +
                  " has some editable fields defined, but not all. Expected to either have all editable fields or none.");
              editableExistsAll = false;
            }
          }
        }
      }

      // If the flag is still true, every editable property seen was missing. The four are then
      // added as non-nullable with no default, times as regular properties and users as
      // references, and one operation fills them on matching domain rows.
      if (Boolean.TRUE == editableExistsAll) {
        for (String editableProperty : TIME_PROPERTY_NAMES) {
          existingEntityType.addPropertyInternal(editableProperty, ArchivedPropertyType.REGULAR, false, null);
        }
        for (String editableProperty : USER_PROPERTY_NAMES) {
          existingEntityType.addPropertyInternal(editableProperty, ArchivedPropertyType.REFERENCE, false, null);
        }
        operations.add(new MakeEntityEditableUpgradeOperation(entityNames, now, superUserId));
      }

      // The domain flag follows the next schema. Later steps read it when deciding whether a
      // required property without a default blocks the upgrade.
      if (existingEntityType.isInDomain() != nextEntityType.isInDomain()) {
        existingEntityType.setInDomain(nextEntityType.isInDomain());
      }

    }

    // now go through and change the supertypes
    for (final ArchivedDocumentEntityType nextEntityType : nextSchema.getAllEntityTypes()) {
      // Supertypes are linked in a second pass, so every type of the next schema, including those
      // created in the first pass, already exists in the document schema when looked up.
      String entityName = nextEntityType.getEntityName();
      ArchivedDocumentEntityType existingEntityType =
          documentSchema.getEntityType(entityName);
      ArchivedDocumentEntityType nextSupertype =
          nextEntityType.getSupertype();
      // A type that has no supertype in the next schema keeps whatever supertype it has in the
      // document.
      if (nextSupertype != null) {
        String nextSupertypeName = nextSupertype.getEntityName();
        // the subtype must add a supertype if it doesn't have one
        ArchivedDocumentEntityType existingSupertype =
            existingEntityType.getSupertype();
        if (existingSupertype != null) {
          String existingSupertypeName = existingSupertype.getEntityName();
          // A different supertype is swapped by clearing the link and removing the type from the
          // old supertype's subtypes, then letting setSupertype link the new one.
          if (!nextSupertypeName.equals(existingSupertypeName)) {
            // change in the supertype
            existingEntityType._supertype = null;
            existingSupertype._subtypes.remove(existingEntityType);
            existingEntityType.setSupertype(documentSchema.getEntityType(nextSupertypeName));
          }
        } else {
          existingEntityType.setSupertype(documentSchema.getEntityType(nextSupertypeName));
        }
      }
    }
  }

  /**
   * Converts the given value into its XSD storage format.
   * 
   * @param featureType the feature type
   * @param featureValue the feature value
   * 
   * @return the storage format equivalent of the given value
   */
  private static String toStorage(IType featureType, Object featureValue) {
    // Finds the XSD built-in wrapper whose intrinsic type name equals the type's name and uses it
    // to turn the value into its string storage form. diffEntities uses this for the current date.
    XSDNodeTypeInfo xsdNodeTypeInfo =
        XSDBuiltInTypeFactory.getWrapperTypeByXSDIntrinsicTypeName(
            featureType.getName());
    XSDTypeWrapper typeWrapper =
        xsdNodeTypeInfo.getValueInfo().getTypeWrapper();
    return (String) typeWrapper.toStorage(featureValue);
  }

  /**
   * Performs the full upgrade on all of the entities in the document
   * dataset by iterating of the entities and performing all of the operations
   * in the second argument on each entity.
   * 
   * @param documentData the document dataset
   * @param operations the operations to perform
   */
  private void performUpgrade(ArchivedDocumentData documentData,
      List<UpgradeOperation> operations) {
    // Rows are walked once, in the map's iteration order. For each row every operation runs in
    // list order, so the super user finder runs first and each null check runs after the fill
    // queued before it.
    Collection<ArchivedEntityImpl> archivedEntities =
        documentData.getEntityRowsById().values();
    
    int entityIndex = 0;
    int entityCount = archivedEntities.size();
    
    logProgress("* Total entity count: " + entityCount);
    
    for (ArchivedEntityImpl archivedEntity : archivedEntities) {
      entityIndex++;
      String id = archivedEntity.getId();
      String entityName = archivedEntity.getEntityName();
      logProgress("** Entity [" + entityIndex + " of " + entityCount + "]: "
          + entityName + "-" + id);
      for (UpgradeOperation upgradeOperation : operations) {
        upgradeOperation.operate(archivedEntity);
      }
    }  
  }
  
  /**
   * A row operation applied to every entity row during the single walk. Each implementation checks
   * whether the row matches and may keep state across rows.
   */
  private static interface UpgradeOperation {
    void operate(ArchivedEntityImpl archivedEntity);
    String getDescription();
  }

  /**
   * Sets the given default value on every matching domain entity whose
   * value for the property is null.
   */
  private static class UpdateNullPropertiesWithDefaultValueUpgradeOperation
      implements UpgradeOperation {

    private final Set<String> _entityNames;
    private final String _propertyName;
    /**
     * The caller has already converted a typekey default to its id where applicable. The value may
     * be null.
     */
    private final String _defaultValue;

    public UpdateNullPropertiesWithDefaultValueUpgradeOperation(
        Set<String> entityNames, String propertyName, String defaultValue) {
      // The assertions require a non-empty set of names and a property name; the default value is
      // not checked.
      assert entityNames != null;
      assert !entityNames.isEmpty();
      assert propertyName != null;
      _entityNames = entityNames;
      _propertyName = propertyName;
      _defaultValue = defaultValue;
    }

    /**
     * Only domain rows of the listed types are touched, never referenced entities, and only where
     * the property has no value. Values already present are kept even if they differ from the
     * default.
     */
    public void operate(ArchivedEntityImpl archivedEntity) {
      // check to see if the entity is applicable for this upgrade
      if (!archivedEntity.isReferencedEntity() && _entityNames.contains(archivedEntity.getEntityName())) {
        CharSequence propertyValue =
            archivedEntity.getProperties().get(_propertyName);
        if (propertyValue == null) {
         archivedEntity.updatePropertyValueInternal(_propertyName, _defaultValue);
        }
      }
    }

    public String getDescription() {
      return "Update where property " + _propertyName + " on " +
          getEntityNamesString(_entityNames) + " is null, with default value - " + _defaultValue;
    }
  }

  private static class DoesPropertyHaveNullValueUpgradeOperation
      implements UpgradeOperation {
    private final Set<String> _entityNames;
    private final String _propertyName;
    /**
     * Set once any matching row has no value, and never reset, so later rows are skipped.
     * performAutomatedUpgrade reads it after the walk.
     */
    private boolean _hasNullValue;

    public DoesPropertyHaveNullValueUpgradeOperation(
        Set<String> entityNames, String propertyName) {
      assert entityNames != null;
      assert !entityNames.isEmpty();
      assert propertyName != null;
      _entityNames = entityNames;
      _propertyName = propertyName;
      _hasNullValue = false;
    }

    /**
     * Referenced rows are ignored here, as in the fill operation, so only domain rows can fail the
     * check.
     */
    public void operate(ArchivedEntityImpl archivedEntity) {
      // check to see if the entity is applicable for this upgrade
      if (!_hasNullValue && !archivedEntity.isReferencedEntity() && _entityNames.contains(archivedEntity.getEntityName())) {
        Object propertyValue =
            archivedEntity.getProperties().get(_propertyName);
        if (propertyValue == null) {
          _hasNullValue = true;
        }
      }
    }

    public String getDescription() {
      return "Check to see if property " + _propertyName + " on " +
          getEntityNamesString(_entityNames) + " has null value";
    }
  }

  /**
   * Makes the matching domain entities editable by setting their time
   * properties to the given time and their user properties to the given user.
   * The entity names may include subtypes so that several entities are
   * handled by a single operation.
   */
  private static class MakeEntityEditableUpgradeOperation
      implements UpgradeOperation {

    private final Set<String> _entityNames;
    private final String _time;
    /**
     * The lazy super user id. It is kept as a CharSequence so the id is resolved only when read.
     */
    private final CharSequence _user;

    public MakeEntityEditableUpgradeOperation(
        Set<String> entityNames, String time, CharSequence user) {
      assert entityNames != null;
      assert !entityNames.isEmpty();
      assert time != null;
      assert user != null;
      _entityNames = entityNames;
      _time = time;
      _user = user;
    }

    /**
     * Overwrites all four editable properties on each matching domain row, whatever values they
     * held before.
     */
    public void operate(ArchivedEntityImpl archivedEntity) {
      if (!archivedEntity.isReferencedEntity() && _entityNames.contains(archivedEntity.getEntityName())) {
        for (String editableTimeProperty : TIME_PROPERTY_NAMES) {
          archivedEntity.updatePropertyValueInternal(editableTimeProperty, _time);
        }

        for (String editableUserProperty : USER_PROPERTY_NAMES) {
          archivedEntity.updatePropertyValueInternal(editableUserProperty, _user);
        }
      }
    }

    public String getDescription() {
      return "Upgrade the " + getEntityNamesString(_entityNames)
          + " to be editable";
    }

  }
  /**
   * Chooses which change list of an upgrade to read, so one executeVersionTriggers path serves
   * both the before and after phases for the customer plugin and for the platform and application
   * upgrades.
   */
  private static interface GetVersionTriggersOperation {
    List<ArchivedDocumentUpgradeVersionTrigger> getVersionTriggers(IDatamodelUpgrade upgrade);
  }

  /**
   * Collects the archived document trigger of each before-upgrade change, in order. Nulls are kept
   * here and skipped when the triggers run.
   */
  private static final GetVersionTriggersOperation GET_BEFORE_UPGRADE_OPERATION = new GetVersionTriggersOperation() {
    public List<ArchivedDocumentUpgradeVersionTrigger> getVersionTriggers(IDatamodelUpgrade upgrade) {
      ArrayList<ArchivedDocumentUpgradeVersionTrigger> versionTriggers = new ArrayList<ArchivedDocumentUpgradeVersionTrigger>();
      for (IDatamodelChange<?> datamodelChange : upgrade.getBeforeUpgradeDatamodelChanges()) {
        versionTriggers.add(datamodelChange.getArchivedDocumentUpgradeVersionTrigger());
      }
      return versionTriggers;
    }
  };
  /**
   * Same as GET_BEFORE_UPGRADE_OPERATION, but for the after-upgrade changes.
   */
  private static final GetVersionTriggersOperation GET_AFTER_UPGRADE_OPERATION = new GetVersionTriggersOperation() {
    public List<ArchivedDocumentUpgradeVersionTrigger> getVersionTriggers(IDatamodelUpgrade upgrade) {
      ArrayList<ArchivedDocumentUpgradeVersionTrigger> versionTriggers = new ArrayList<ArchivedDocumentUpgradeVersionTrigger>();
      for (IDatamodelChange<?> datamodelChange : upgrade.getAfterUpgradeDatamodelChanges()) {
        versionTriggers.add(datamodelChange.getArchivedDocumentUpgradeVersionTrigger());
      }
      return versionTriggers;
    }
  };

  /**
   * Formats names for logs and error messages, such as "entity A" or "entities {A,B}", in the
   * set's iteration order.
   */
  private static String getEntityNamesString(Set<String> entityNames) {
    if (entityNames.size() == 1) {
      return "entity " + entityNames.iterator().next();
    } else {
      return "entities {" + StringUtil.join(",", entityNames).toString() + "}";
    }
  }
}
