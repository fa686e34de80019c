/*
 * Decides, at server startup or while building a report, whether the database and the local
 * configuration need no upgrade, a rolling upgrade or a full upgrade. checkConfiguration first
 * checks, on startup, that permanent and semi-permanent parameters did not change illegally
 * between the schema version stored in the database and the one derived from the metadata
 * checksum. It then branches on whether the rolling upgrade config table exists, on clustering,
 * and on how the local configuration verifies against the source and target configurations stored
 * in the database. The upgrades themselves are carried out through the callback. The
 * onServerStartup flag chooses between logging or throwing GWLifecycleException and appending to a
 * report read through getReport. Verification results and both schema versions are kept in fields,
 * so an instance holds the state of its last check.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderInstrumentation;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.Configuration;
import com.elnovio.pl.system.server.config.manager.ConfigurationBuilder;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.server.config.manager.verifier.GenericConfigVerifier;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.util.DateFormatUtil;

import entity.RollingUpgradeConfig;
import entity.UpgradeInstance;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.i18n.DateTimeFormat;
import gw.pl.exception.GWLifecycleException;
import gw.pl.util.GWRunnable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This verifies that the local configuration is equivalent or compatible with either the source or target configuration
 * stored in the database, and lets the caller know whether a rolling upgrade, a full upgrade or no upgrade is to be done.
 * When not called on server startup, the outcome is collected into a report instead of being logged or thrown.
 */
public class DatabaseDistributedConfigChecker {
  /**
   * System property name that, on startup, skips both parameter transition checks only when its
   * value is exactly "true"; "TRUE" or any other value leaves the checks on, because the test is
   * "true".equals.
   */
  public static final String DISABLE_PERMANENT_CONFIG_CHECKER_PARAM_NAME = "disable.permanent.config.checker";

  /**
   * The _REPORT_MSG constants go into the report when not on startup, and the _LOG_MSG constants
   * go to the SERVER_CLUSTER info log on startup; the two-argument logInfoOrAddToReport takes one
   * of each, and the plain constants serve both modes.
   */
  static final String NO_UPGRADE_SINGLE_MSG = "Local server configuration is equivalent to the current configuration: no upgrade is required.";

  static final String NO_UPGRADE_SOURCE_MSG = "Local server configuration is equivalent to the source configuration.";

  static final String ROLLING_UPGRADE_REPORT_MSG = "Local server configuration is compatible with the current configuration. Rolling upgrade is allowed.";

  static final String ROLLING_UPGRADE_LOG_MSG = "Local server configuration is compatible with the current configuration: attempting to perform a rolling upgrade.";

  static final String ROLLING_UPGRADE_ALLOWED_LOG_MSG = "Performing a rolling upgrade as requested";

  static final String ROLLING_UPGRADE_COMPLETED_LOG_MSG = "Rolling upgrade completed successfully: schema and configuration changes have been applied.";

  static final String COMPATIBLE_FULL_UPGRADE_LOG_MSG = "Local server configuration is compatible with the current configuration, but a full upgrade was requested. Therefore, performing a full upgrade.";

  static final String ROLLING_UPGRADE_NOT_STARTED = "Rolling upgrade cannot proceed because the process must be enabled first. Please review the documentation.";

  static final String NO_UPGRADE_TARGET_MSG = "Local server configuration is equivalent to the target configuration.";

  static final String BIG_BANG_REPORT_MSG = "Local server configuration is not compatible with the current configuration. Full upgrade is required.";

  static final String BIG_BANG_LOG_MSG = "Local server configuration is not compatible with the current configuration: attempting to perform a full upgrade.";

  static final String BIG_BANG_ALLOWED_LOG_MSG = "Performing a full upgrade as requested";

  static final String BIG_BANG_COMPLETED_LOG_MSG = "Full upgrade completed successfully: schema and configuration changes have been applied.";

  static final String BIG_BANG_UPGRADE_NOT_STARTED = "Full upgrade cannot proceed because the process must be enabled first. Please review the documentation.";

  /**
   * {0} is filled with the raw intended-date Java parameter value when that value is non-empty.
   */
  static final String BIG_BANG_UPGRADE_NOT_SET_TO_TODAY_MSG =
      "Full upgrade cannot proceed because the upgrade start date is not set to today, but to {0}. " + "Please review the documentation.";

  static final String NOT_ALLOWED_TOO_MANY_CONFIGS_LOG_MSG =
      "Local server configuration is not compatible with either source or target configuration. Check if you are using the correct version of the " +
          "configuration. Server will not start with this version.";

  static final String NOT_ALLOWED_TOO_MANY_CONFIGS_REPORT_MSG = "A rolling upgrade is in progress. This configuration cannot be verified at this " +
      "time.";

  static final String CLUSTERING_IS_DISABLED_REPORT_MSG = "Clustering is disabled. A rolling upgrade is not possible.";

  static final String CLUSTERING_IS_DISABLED_LOG_MSG = "Clustering is disabled and the datamodel has changed; performing a full upgrade";

  static final String DATABASE_IS_NEW_REPORT_MSG = "Database is new. Full upgrade is required.";

  static final String DATABASE_IS_NEW_LOG_MSG = "Database is new: performing a full upgrade.";

  static final String MAJOR_UPGRADE_REPORT_MSG = "Major version upgrade. Full upgrade is required.";

  static final String MAJOR_UPGRADE_LOG_MSG = "Major version upgrade: performing a full upgrade.";

  /**
   * {0} is filled with the end time of the past upgrade whose target checksum equals the local
   * fingerprint, formatted as a medium date and time.
   */
  static final String DOWNGRADE_MESSAGE_TEMPLATE =
      "Local server configuration is from an older version (upgrade finished on {0}). The system cannot be downgraded.";

  static final String CONFIG_VERIFICATION_ENABLED_FALSE_AND_DIFFERENCES_LOG_MSG = "Local server configuration is different from the current " +
      "configuration. Since ConfigVerificationEnabled is false, we are performing a rolling upgrade.";

  /**
   * Set by checkConfiguration from verifying the local configuration against the stored source;
   * left unchanged when the check returns before verification, such as with clustering disabled or
   * no config table.
   */
  private ConfigVerificationResults _resultsAgainstSource;

  /**
   * A null value sends each verification case in checkConfiguration to its branch for a single
   * stored configuration, and a non-null value to its branch that also checks the target.
   */
  private ConfigVerificationResults _resultsAgainstTarget;

  /**
   * Written only when onServerStartup is false; replaced at the start of each checkConfiguration
   * call.
   */
  private StringBuilder report = new StringBuilder();

  /**
   * Fixed per instance; every reporting helper tests it to choose between logging or throwing on
   * one side and appending to the report on the other.
   */
  private final boolean onServerStartup;

  /**
   * Read lazily from the database once per instance by getSourceSchema and reused by the parameter
   * checks and isMajorUpgrade.
   */
  private SchemaVersion _sourceSchema;

  /**
   * Computed lazily from the metadata checksum once per instance by getTargetSchema.
   */
  private SchemaVersion _targetSchema;

  /**
   * @param onServerStartup true when called from "real" init(), false when called from report generation.
   */
  public DatabaseDistributedConfigChecker(boolean onServerStartup) {
    this.onServerStartup = onServerStartup;
  }

  /**
   * Verifies the local configuration against the source and target configurations stored in the database and, depending
   * on the result, performs a rolling upgrade, a full upgrade or no upgrade through the callback. If the local
   * configuration matches neither, an exception is thrown on server startup, otherwise the problem is added to the report.
   * The verification result against the source configuration is recorded through the callback.
   *
   * @param localConfiguration local configuration
   * @param callback           callback methods for performing upgrade and setting verification results
   * @throws GWLifecycleException if the upgrade is not allowed on server startup
   */
  public void checkConfiguration(Configuration localConfiguration, DatabaseDistributedConfigCheckerCallback callback) throws GWLifecycleException {
    // A fresh builder means a reused instance reports only this call's outcome.
    report = new StringBuilder();

    // Runs before any upgrade decision; each check throws UpgradeException on an illegal change,
    // and the permanent check runs first, so when both would fail only its message is seen.
    if (onServerStartup && !"true".equals(System.getProperty(DISABLE_PERMANENT_CONFIG_CHECKER_PARAM_NAME))) {
      verifyPermanentConfigParameters(getSourceSchema(), getTargetSchema());
      verifySemiPermanentConfigParameters(getSourceSchema(), getTargetSchema());
    }

    // Without the rolling upgrade config table there is no stored configuration to compare
    // against, so the else branch goes straight to a full upgrade.
    if (doesRollingUpgradeConfigTableExist()) {
      // With clustering off, configurations are never compared and every path here ends in an
      // unforced full upgrade or an exception.
      if (isClusteringDisabled()) {
        // In report mode the message is recorded and the callback is invoked without asking the
        // upgrade state machine for permission.
        if (!onServerStartup) {
          report.append(CLUSTERING_IS_DISABLED_REPORT_MSG).append('\n');
          doBigBangUpgrade(callback, false);
        } else {
          // The state machine is asked only when the schema is out of date; when
          // requiresDatamodelUpgrade is false, including when its schema check failed, the full
          // upgrade call proceeds without that gate.
          if (requiresDatamodelUpgrade()) {
            PLLoggerCategory.SERVER_CLUSTER.info(CLUSTERING_IS_DISABLED_LOG_MSG);

            if (!UpgradeStateMachine.canProceedWithFullUpgrade()) {
              // On startup this helper always throws GWLifecycleException, so no upgrade call
              // follows.
              bigBangNotAllowedBecauseProcessNotStarted();
              return;
            }
          }

          doBigBangUpgrade(callback, false);
        }
        return;
      }

      //if rolling upgrade config exists, get source configuration which should exist and compare it against our configuration
      Configuration remoteConfiguration = RollingUpgradeConfigSerializer.readConfigFromDB(true);
      String sourceConfigurationFingerprint = remoteConfiguration.getFingerprint().toHexString();
      _resultsAgainstSource = verify(localConfiguration, true, remoteConfiguration);
      callback.setVerificationResultAgainstSource(_resultsAgainstSource.getVerificationResult(), sourceConfigurationFingerprint);

      // The target is read and verified separately; its null or non-null result picks the inner
      // branch in each case below.
      _resultsAgainstTarget = verify(localConfiguration, false);

      // Outcomes: EQUIVALENT to source means no upgrade. COMPATIBLE with no target means rolling
      // upgrade, or forced full upgrade if the full upgrade process has started on startup.
      // NON_COMPATIBLE with no target means forced full upgrade, or rolling upgrade when
      // verification is disabled on startup. When a target exists, only equivalence with it avoids
      // tooManyConfigsNotAllowed.
      switch (_resultsAgainstSource.getVerificationResult()) {
        case EQUIVALENT: {
          if (_resultsAgainstTarget == null) {
            logInfoOrAddToReport(NO_UPGRADE_SINGLE_MSG);
          } else {
            assert _resultsAgainstTarget.getVerificationResult() != ConfigVerificationResults.VerificationResult.EQUIVALENT :
                "Cannot match both source and target";
            logInfoOrAddToReport(NO_UPGRADE_SOURCE_MSG);
          }
          break;
        }

        case COMPATIBLE: {
          if (_resultsAgainstTarget == null) {
            // A local configuration that a finished past upgrade already targeted is rejected
            // before any upgrade: it throws on startup or is appended to the report otherwise.
            if (isDowngrade(localConfiguration)) {
              downgradeNotAllowed(localConfiguration);
            } else {
              // In report mode this is always false, so the report always describes the rolling
              // path here; on startup a started full upgrade process overrides the compatible
              // result.
              if (onServerStartup && UpgradeStateMachine.isFullUpgradeProcessStarted()) {
                logInfoOrAddToReport(COMPATIBLE_FULL_UPGRADE_LOG_MSG, ROLLING_UPGRADE_REPORT_MSG);
                // force is true because the configuration is compatible and a full upgrade would
                // not otherwise be chosen.
                doBigBangUpgrade(callback, true);
                if (onServerStartup) {
                  logInfoOrAddToReport(BIG_BANG_COMPLETED_LOG_MSG, null);
                }
              } else // not onServerStartup OR full upgrade was NOT started
              {
                logInfoOrAddToReport(ROLLING_UPGRADE_LOG_MSG, ROLLING_UPGRADE_REPORT_MSG);
                doRollingUpgradeIfAllowed(callback);
              }
            }
          } else {
            // The local configuration already matches the target of the upgrade in progress, so
            // nothing is done.
            if (_resultsAgainstTarget.getVerificationResult() == ConfigVerificationResults.VerificationResult.EQUIVALENT) {
              logInfoOrAddToReport(NO_UPGRADE_TARGET_MSG);
            } else {
              // Matching the source but not the target while both exist throws on startup after
              // logging mismatches against both.
              tooManyConfigsNotAllowed();
            }
          }
          break;
        }
        case NON_COMPATIBLE: {
          if (_resultsAgainstTarget == null) {
            if (isDowngrade(localConfiguration)) {
              downgradeNotAllowed(localConfiguration);
            } else {
              // With verification disabled on startup, differences are only logged and a rolling
              // upgrade is attempted instead of a full one.
              if (onServerStartup && (PLConfigParameters.ConfigVerificationEnabled.getValue() == Boolean.FALSE)) {
                logInfoOrAddToReport(CONFIG_VERIFICATION_ENABLED_FALSE_AND_DIFFERENCES_LOG_MSG, null);
                if (getResultsAgainstSource() != null) {
                  logConfigVerificationErrors(getResultsAgainstSource(), true);
                }
                doRollingUpgradeIfAllowed(callback);
                // Replaces the NON_COMPATIBLE result recorded before the switch with COMPATIBLE
                // for the same source fingerprint, after the rolling upgrade returned.
                callback.setVerificationResultAgainstSource(ConfigVerificationResults.VerificationResult.COMPATIBLE,
                    sourceConfigurationFingerprint);
              } else {
                logInfoOrAddToReport(BIG_BANG_LOG_MSG, BIG_BANG_REPORT_MSG);

                if (getResultsAgainstSource() != null) {
                  logConfigVerificationErrors(getResultsAgainstSource(), true);
                }

                // The state machine gate is skipped in report mode and when the Upgrader is only
                // doing version checks; otherwise a full upgrade it does not allow throws through
                // bigBangNotAllowedBecauseProcessNotStarted.
                if (onServerStartup && !Upgrader.isVersionChecksOnly() && !UpgradeStateMachine.canProceedWithFullUpgrade()) {
                  bigBangNotAllowedBecauseProcessNotStarted();
                } else {
                  if (onServerStartup) {
                    logInfoOrAddToReport(BIG_BANG_ALLOWED_LOG_MSG, null);
                  }
                  doBigBangUpgrade(callback, true);
                  if (onServerStartup) {
                    logInfoOrAddToReport(BIG_BANG_COMPLETED_LOG_MSG, null);
                  }
                }
              }
            }
          } else {
            if (_resultsAgainstTarget.getVerificationResult() == ConfigVerificationResults.VerificationResult.EQUIVALENT) {
              // Being equivalent to the target while non-compatible with the source is only
              // expected when configuration verification is disabled.
              assert PLConfigParameters.ConfigVerificationEnabled.getValue() == Boolean.FALSE;
              logInfoOrAddToReport(NO_UPGRADE_TARGET_MSG);
            } else {
              tooManyConfigsNotAllowed();
            }
          }
          break;
        }
        default: {
          // Reached only by an enum value that has no branch here.
          throw new IllegalStateException("Unknown result type: " + _resultsAgainstSource.getVerificationResult());
        }
      }

    } else {
      // A source schema that has a version with a different major version means a major upgrade;
      // otherwise the database is treated as new, and both take an unforced full upgrade.
      if (isMajorUpgrade()) {
        logInfoOrAddToReport(MAJOR_UPGRADE_LOG_MSG, MAJOR_UPGRADE_REPORT_MSG);
      } else {
        //Initial DB Upgrade
        logInfoOrAddToReport(DATABASE_IS_NEW_LOG_MSG, DATABASE_IS_NEW_REPORT_MSG);
      }
      doBigBangUpgrade(callback, false);
      if (onServerStartup) {
        logInfoOrAddToReport(BIG_BANG_COMPLETED_LOG_MSG, null);
      }
    }
  }

  /**
   * On startup, mismatch details against source then target are logged before throwing; in report
   * mode only a short message is appended.
   */
  private void tooManyConfigsNotAllowed() throws GWLifecycleException {
    if (!onServerStartup) {
      report.append(NOT_ALLOWED_TOO_MANY_CONFIGS_REPORT_MSG);
    } else {
      logConfigVerificationErrors(getResultsAgainstSource(), true);
      logConfigVerificationErrors(getResultsAgainstTarget(), false);

      throw new GWLifecycleException(NOT_ALLOWED_TOO_MANY_CONFIGS_LOG_MSG);
    }
  }

  /**
   * The end date in the message comes from the finished past upgrade whose target checksum equals
   * the local fingerprint, found by getPastUpgradeMatchingChecksum.
   */
  private void downgradeNotAllowed(Configuration localConfiguration) throws GWLifecycleException {
    UpgradeInstance upgradeInstance = getPastUpgradeMatchingChecksum(localConfiguration.getFingerprint().toHexString());
    String date = DateFormatUtil.getOutputDateFormat(DateTimeFormat.MEDIUM, DateTimeFormat.MEDIUM)
        .format(upgradeInstance.getEndTime());

    String message = MessageFormat.format(DOWNGRADE_MESSAGE_TEMPLATE, date);

    if (!onServerStartup) {
      report.append(message);
    } else {
      throw new GWLifecycleException(message);
    }
  }

  /**
   * On startup an empty or unset intended-date parameter gives the generic message, and a
   * non-empty value is put into the message saying the start date is not today; both throw.
   */
  private void bigBangNotAllowedBecauseProcessNotStarted() throws GWLifecycleException {
    if (!onServerStartup) {
      report.append(BIG_BANG_UPGRADE_NOT_STARTED);
    } else {
      String upgradeDateValue = UpgradeStateMachine.getUpgradeIntendedDateJavaParamValue();
      if (Strings.isNullOrEmpty(upgradeDateValue)) {
        throw new GWLifecycleException(BIG_BANG_UPGRADE_NOT_STARTED);
      } else {
        throw new GWLifecycleException(MessageFormat.format(BIG_BANG_UPGRADE_NOT_SET_TO_TODAY_MSG, upgradeDateValue));
      }
    }
  }

  /**
   * force is passed to the callback unchanged; afterwards the source result is recorded as
   * EQUIVALENT with a null fingerprint, whatever the callback did.
   */
  private void doBigBangUpgrade(DatabaseDistributedConfigCheckerCallback callback, boolean force) throws GWLifecycleException {
    callback.doBigBangUpgrade(force);
    //no matter we did an upgrade or not, we have converged to the equivalent configuration again
    callback.setVerificationResultAgainstSource(ConfigVerificationResults.VerificationResult.EQUIVALENT, null);
  }

  /**
   * On startup the state machine must allow a rolling upgrade or GWLifecycleException is thrown
   * before the callback; the callback receives the source verification results, which carry the
   * differences to apply.
   */
  private void doRollingUpgradeIfAllowed(DatabaseDistributedConfigCheckerCallback callback) throws GWLifecycleException {
    if (onServerStartup) {
      if (!UpgradeStateMachine.canProceedWithRollingUpgrade()) {
        throw new GWLifecycleException(ROLLING_UPGRADE_NOT_STARTED);
      }
    }

    if (onServerStartup) {
      logInfoOrAddToReport(ROLLING_UPGRADE_ALLOWED_LOG_MSG, null);
    }

    callback.doRollingUpgrade(_resultsAgainstSource);

    if (onServerStartup) {
      logInfoOrAddToReport(ROLLING_UPGRADE_COMPLETED_LOG_MSG, null);
    }
  }

  /**
   * Writes verifier-level mismatch messages first, then file mismatches sorted by file name in the
   * returned list; source only selects the word in the heading line. In rolling upgrade demo mode
   * each file line also names its verifier type.
   */
  private void logConfigVerificationErrors(ConfigVerificationResults results, boolean source) {

    logInfoOrAddToReport("Config Verification results are listed below for informational purposes");
    logInfoOrAddToReport("Local server configuration is not compatible with " + (source ? "source" : "target") + " configuration");

    for (ConfigVerificationResults.VerifierConfigMismatchInfo mismatchInfo : results.getVerifierConfigMismatchInfos()) {
      logInfoOrAddToReport(mismatchInfo.getMessage());
    }

    List<ConfigVerificationResults.FileMismatchInfo> inconsistentFiles = results.getFileMismatchInfos();
    Collections.sort(inconsistentFiles, (o1, o2) -> o1.getFileName().compareTo(o2.getFileName()));
    for (ConfigVerificationResults.FileMismatchInfo info : inconsistentFiles) {
      if (ConfigurationBuilder.isRollingUpgradeDemo()) {
        logInfoOrAddToReport(MessageFormat.format("{0}: Configuration mismatch for file {1}: {2}", info
            .getVerifierTypeName(), info.getFileName(), info.getMessage()));
      } else {
        logInfoOrAddToReport(MessageFormat.format("Configuration mismatch for file {0}: {1}", info.getFileName(),
            info.getMessage()));
      }
    }
    logInfoOrAddToReport("End list of Config Verification results");
  }

  private void logInfoOrAddToReport(String commonString) {
    logInfoOrAddToReport(commonString, commonString);
  }

  /**
   * In report mode reportString must be non-null; callers pass null only for messages used on
   * startup paths.
   */
  private void logInfoOrAddToReport(String logString, String reportString) {
    if (!onServerStartup) {
      assert reportString != null : "No report string is defined. It probably means that this code should be unreachable when generating the report";
      report.append(reportString).append('\n');
    } else {
      PLLoggerCategory.SERVER_CLUSTER.info(logString);
    }
  }

  /**
   * Finds the upgrade that was not backed out and not a reverse migration and whose target
   * checksum equals the given checksum, expecting at most one such row.
   */
  private UpgradeInstance getPastUpgradeMatchingChecksum(String localConfigurationChecksum) {
    Query<UpgradeInstance> query = Queries.<UpgradeInstance>createQuery(UpgradeInstance.TYPE.get()).withLogSQL(InitTab.isRunningTests());
    query.compare(UpgradeInstance.BACKEDOUT_PROP.get(), Relop.NotEquals, Boolean.TRUE);
    query.compare(UpgradeInstance.REVERSEMIGRATION_PROP.get(), Relop.NotEquals, Boolean.TRUE);
    query.compare(UpgradeInstance.TARGETCHECKSUM_PROP.get(), Relop.Equals, localConfigurationChecksum);
    UpgradeInstance upgradeInstance = query.select().getAtMostOneRow();
    assert upgradeInstance != null;
    return upgradeInstance;
  }

  /**
   * Holds text only from report-mode checks; in startup mode it stays empty after each
   * checkConfiguration call.
   */
  public String getReport() {
    return report.toString();
  }

  private boolean isClusteringDisabled() {
    return !PLConfigParameters.ClusteringEnabled.getValue();
  }

  /**
   * The catalog lookup runs through execute, so a bootstrap transaction is opened when no session
   * exists; the MutableReference carries the lambda's result out.
   */
  private boolean doesRollingUpgradeConfigTableExist() {
    final MutableReference<Boolean> tableExists = new MutableReference<>(null);
    execute(() -> tableExists.set(DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(TableMetadata.getTableName(RollingUpgradeConfig.TYPE.get()))));
    return tableExists.get();
  }

  public ConfigVerificationResults getResultsAgainstSource() {
    return _resultsAgainstSource;
  }

  public ConfigVerificationResults getResultsAgainstTarget() {
    return _resultsAgainstTarget;
  }

  /**
   * source true reads the stored source configuration and false reads the target before verifying
   * against it.
   */
  private ConfigVerificationResults verify(Configuration ourConfiguration, boolean source) {
    final Configuration remoteConfiguration = RollingUpgradeConfigSerializer.readConfigFromDB(source);  // now, get either source or target configuration
    return verify(ourConfiguration, source, remoteConfiguration);
  }

  private ConfigVerificationResults verify(Configuration ourConfiguration, boolean source, Configuration remoteConfiguration) {
    // A new verifier with a freshly built verifier list is made for each verification.
    GenericConfigVerifier genericConfigVerifier = new GenericConfigVerifier(ourConfiguration, VerifierListProvider.newBuilder().create());
    return genericConfigVerifier.verify(source, remoteConfiguration);  //perform verification
  }

  /**
   * True only when the database holds a version and the platform or application major version
   * differs; for example source platform 10 and application 10 against target platform 10 and
   * application 11 gives true. Platform majors are compared with Objects.equals, application
   * majors with equals on the source value.
   */
  private boolean isMajorUpgrade() {
    SchemaVersion currentVersion = getSourceSchema();
    SchemaVersion targetVersion = getTargetSchema();
    return currentVersion.hasVersion() &&
        !(Objects.equals(currentVersion.getPlatformMajorVersion(), targetVersion.getPlatformMajorVersion()) &&
            currentVersion.getApplicationMajorVersion().equals(targetVersion.getApplicationMajorVersion()));
  }

  /**
   * True when the Upgrader reports the schema as not current.
   */
  boolean requiresDatamodelUpgrade() {
    try {
      return !new Upgrader(false).isSchemaCurrent(false);
    }
    catch (UpgradeException e) {
      // A failed schema check is treated as not requiring a datamodel upgrade.
      return false;
    }
  }

  /**
   * Read through execute so a bootstrap transaction is opened when no session exists; the value is
   * cached after the first read.
   */
  SchemaVersion getSourceSchema() {
    if (_sourceSchema == null) {
      final Database db = DatabaseDependencies.getDatabase();
      MutableReference<SchemaVersion> version = new MutableReference<>();
      execute(() -> version.set(SchemaVersion.readFromDatabase(db)));
      _sourceSchema = version.get();
    }
    return _sourceSchema;
  }

  /**
   * Derived from the metadata checksum calculator without a database read, and cached after the
   * first call.
   */
  SchemaVersion getTargetSchema() {
    if (_targetSchema == null) {
      _targetSchema = SchemaVersion.readFromMetadataChecksum(PLDependencies.getMetadataChecksumCalculator());
    }
    return _targetSchema;
  }

  /**
   * Runs the action in the open session, or otherwise in a bootstrap transaction; unchecked
   * exceptions are rethrown unchanged and checked ones are wrapped in RuntimeException.
   */
  private static void execute(GWRunnable runnable) {
    try {
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        runnable.run();
      } else {
        // No session is open yet, so run inside a bootstrap transaction.
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(runnable));
      }
    } catch (Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * A negative schema version comparison means not a downgrade and a positive one means a
   * downgrade; only when they are equal is the upgrade history queried.
   */
  private static boolean isDowngrade(Configuration configuration) {
    int comp = UpgraderInstrumentation.compareUpgradeSchemaVersion();
    if (comp < 0) {
      return false;
    }
    if (comp > 0) {
      return true;
    }

    //versions are equivalent, check DB for exact checksum
    Query<UpgradeInstance> query = Queries.<UpgradeInstance>createQuery(UpgradeInstance.TYPE.get()).withLogSQL(InitTab.isRunningTests());
    query.compare(UpgradeInstance.FAILED_PROP.get(), Relop.NotEquals, Boolean.TRUE);
    query.compare(UpgradeInstance.BACKEDOUT_PROP.get(), Relop.NotEquals, Boolean.TRUE);
    query.compare(UpgradeInstance.TARGETCHECKSUM_PROP.get(), Relop.Equals, configuration.getFingerprint().toHexString());
    // Only finished upgrades count, since the end time must be set; failed and backed-out upgrades
    // are excluded above.
    query.compare(UpgradeInstance.ENDTIME_PROP.get(), Relop.NotEquals, null);

    //a finished past upgrade already targeted this configuration, so using it now would be a downgrade
    return !query.select().isEmpty();
  }

  /**
   * Re-verifies only when the stored source fingerprint differs from the one the local provider
   * already recorded, then records the new result with the new fingerprint; it neither writes the
   * report nor triggers an upgrade.
   */
  public void reVerifyLocalConfigurationAgainstSource() {
    Configuration sourceConfiguration = RollingUpgradeConfigSerializer.readConfigFromDB(true);  // now, get source configuration from DB
    String sourceConfigurationFingerprint = sourceConfiguration.getFingerprint().toHexString();
    if (!sourceConfigurationFingerprint.equals(LocalConfigurationProvider.getLocalConfigurationProvider().getSourceConfigurationFingerprint())) {
      ConfigVerificationResults results = verify(LocalConfigurationProvider.getLocalConfigurationProvider().get(), true, sourceConfiguration);

      LocalConfigurationProvider.getLocalConfigurationProvider().setVerificationAgainstSource(results.getVerificationResult(), sourceConfigurationFingerprint);
    }
  }

  /**
   * Only parameters present in both maps with differing values are checked, each by its own
   * parameter's transition check; parameters new in the target or dropped from it are not checked.
   * All rejected changes are gathered and thrown as one UpgradeException with one line each, so
   * for example an old value "a" rejected for new value "b" yields one line naming both.
   */
  @VisibleForTesting
  static void verifySemiPermanentConfigParameters(SchemaVersion current, SchemaVersion target) {
    SystemConfiguration systemConfiguration = ServerDependencies.getSystemConfiguration();

    Map<String, String> currentConfigParameters = current.getSemiPermanentConfigParameters();
    Map<String, String> targetConfigParameters = target.getSemiPermanentConfigParameters();

    ArrayList<String> illegalTransitions = new ArrayList<>();
    for(Map.Entry<String, String> entry : currentConfigParameters.entrySet()) {
      String configParamName = entry.getKey();
      String oldValue = entry.getValue();
      String newValue = targetConfigParameters.get(configParamName);

      if (targetConfigParameters.containsKey(configParamName) && !Objects.equals(oldValue, newValue)) {
        ParameterKey parameter = systemConfiguration.getParameterByName(configParamName);
        RestrictConfigParamValueTransitionCheck transitionCheck = parameter.getSemiPermanentTransitionCheck();
        if (!transitionCheck.verifyTransition(oldValue, newValue)) {
          illegalTransitions.add("Invalid configuration detected : config parameter '" + configParamName + "' was previously set to '" + oldValue + "'. Cannot change it to new value of '" +  newValue + "'.");
        }
      }
    }

    if (!illegalTransitions.isEmpty()) {
      throw new UpgradeException(Joiner.on("\n").join(illegalTransitions));
    }
  }

  /**
   * Any differing value for a key present in both maps fails; entries are listed as "name
   * (oldValue)" joined by commas, so parameter X changing from "true" to "false" yields "The
   * following config parameters have changed: X (true). Once set, these parameters are not allowed
   * to change."
   */
  @VisibleForTesting
  static void verifyPermanentConfigParameters(SchemaVersion current, SchemaVersion target) {
    Map<String, String> currentConfigParameters = current.getPermanentConfigParameters();
    Map<String, String> targetConfigParameters = target.getPermanentConfigParameters();
    ArrayList<String> differentParameters = new ArrayList<>();
    for(Map.Entry<String, String> entry : currentConfigParameters.entrySet()) {
      String oldValue = entry.getValue();
      String newValue = targetConfigParameters.get(entry.getKey());
      if (targetConfigParameters.containsKey(entry.getKey()) && !Objects.equals(oldValue, newValue)) {
        // Transition not allowed. Permanent parameter cannot change once it's set.
        // A parameter that is missing from the target is allowed.
        differentParameters.add(entry.getKey() + " (" + oldValue + ")");
      }
    }
    if (!differentParameters.isEmpty()) {
      throw new UpgradeException("The following config parameters have changed: "
          + Joiner.on(", ").join(differentParameters)
          + ". Once set, these parameters are not allowed to change.");
    }
  }
}
