package com.elnovio.pl.system.database.schema;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

/**
 * Holds the configuration settings used by the upgrader, together with
 * the version trigger configurations keyed by name (case-insensitive).
 */
public class UpgraderConfiguration {

  /**
   * Passed through as given and may be null, as in the default configuration.
   */
  private String _createIndexInParallel;
  private int _versionTriggerDBMSDumpThreshold;
  private int _phaseDBMSDumpThreshold;
  private int _defaultDegreeOfParallelismForInsertSelects;
  private int _encryptionCommitSize;
  private boolean _allowUnloggedOperations;
  private boolean _oracleMarkColumnsUnused;
  private boolean _sqlserverCreateIndexSortInTempDB;

  /**
   * Keys are matched without regard to case, so two trigger names that differ only in case share
   * one entry.
   */
  private Map<String, VersionTriggerConfiguration> _vtConfigurationsByName =
          new CaseInsensitiveHashMap<String,
                  VersionTriggerConfiguration>();

  /**
   * Construct a new upgrader configuration.
   *
   * @param upgradeVTThreshold            The version trigger DBMS dump threshold.
   * @param upgradePhaseThreshold         The upgrade phase DBMS dump threshold.
   * @param defaultDegreeOfParallelism    The default degree of parallelism for insert
   *                                      select statements.
   * @param encryptionCommitSize          The encryption commit size.
   * @param allowUnloggedOperations       Whether unlogged operations are allowed.
   * @param createIndexInParallel         Create parallel flag to append to a create index statement.
   * @param oracleMarkColumnUnused        mark columns unused for oracle dialect
   * @param sqlserverCreateIndexSortInTempDB if true, create index sort_in_tempdb option will
   *                                      be turned on for sqlserver dialect
   */
  public UpgraderConfiguration(int upgradeVTThreshold, int upgradePhaseThreshold,
                               int defaultDegreeOfParallelism,
                               int encryptionCommitSize,
                               boolean allowUnloggedOperations, String createIndexInParallel,
                               boolean oracleMarkColumnUnused, boolean sqlserverCreateIndexSortInTempDB) {
    _versionTriggerDBMSDumpThreshold = upgradeVTThreshold;
    _phaseDBMSDumpThreshold = upgradePhaseThreshold;
    _defaultDegreeOfParallelismForInsertSelects = defaultDegreeOfParallelism;
    _encryptionCommitSize = encryptionCommitSize;
    _allowUnloggedOperations = allowUnloggedOperations;
    _createIndexInParallel = createIndexInParallel;
    _oracleMarkColumnsUnused = oracleMarkColumnUnused;
    _sqlserverCreateIndexSortInTempDB = sqlserverCreateIndexSortInTempDB;
  }

  public static UpgraderConfiguration getDefaultConfiguration(int defaultEncryptionCommitSize) {
    // All values except the encryption commit size are fixed here. Both dump thresholds are 600
    // and insert-select parallelism is 2. Unlogged operations are allowed, there is no
    // create-index parallel setting (null), Oracle columns are marked unused, and SQL Server
    // sort-in-tempdb is off.
    return new UpgraderConfiguration(600, 600, 2, defaultEncryptionCommitSize, true, null, true, false);
  }

  public int getVersionTriggerDBMSDumpThreshold() {
    return _versionTriggerDBMSDumpThreshold;
  }

  public void setVersionTriggerDBMSDumpThreshold(int val) {
    _versionTriggerDBMSDumpThreshold = val;
  }

  public int getUpgradePhaseDBMSDumpThreshold() {
    return _phaseDBMSDumpThreshold;
  }

  public void setPhaseDBMSDumpThreshold(int val) {
    _phaseDBMSDumpThreshold = val;
  }

  public String getCreateIndexInParallel() {
    return _createIndexInParallel;
  }

  public void setCreateIndexInParallel(String val) {
    _createIndexInParallel = val;
  }

  public int getDefaultDegreeOfParallelismForInsertSelects() {
    return _defaultDegreeOfParallelismForInsertSelects;
  }

  /**
   * Called to get the default degree of parallelism for the table.
   * @param versionTriggerName version trigger requesting for the default degree of parallelism
   * @param tableName the table for which degree of parallelism is requested
   * @return the default degree of parallelism; the arguments are currently not used.
   */
  public int getDefaultDegreeOfParallelismForInsertSelects(String versionTriggerName, String tableName) {
    // Neither argument is read, so every trigger and table gets the same value as the no-argument
    // getter.
    return _defaultDegreeOfParallelismForInsertSelects;
  }

  public void setDefaultDegreeOfParallelismForInsertSelects(int val) {
    _defaultDegreeOfParallelismForInsertSelects = val;
  }

  public int getEncryptionCommitSize() {
    return _encryptionCommitSize;
  }

  public void setEncryptionCommitSize(int val) {
    _encryptionCommitSize = val;
  }

  public boolean isAllowUnloggedOperations() {
    return _allowUnloggedOperations;
  }

  public void setAllowUnloggedOperations(boolean val) {
    _allowUnloggedOperations = val;
  }

  public boolean isOracleMarkColumnsUnused () {
    return _oracleMarkColumnsUnused;
  }

  public void setOracleMarkColumnsUnused(boolean oracleMarkColumnsUnused) {
    _oracleMarkColumnsUnused = oracleMarkColumnsUnused;
  }

    public boolean isSqlServerCreateIndexSortInTempDB() {
        return _sqlserverCreateIndexSortInTempDB;
    }

    public void setSqlServerCreateIndexSortInTempDB(boolean sqlserverCreateIndexSortInTempDB) {
        _sqlserverCreateIndexSortInTempDB = sqlserverCreateIndexSortInTempDB;
    }
  public Collection<VersionTriggerConfiguration> getVersionTriggerConfigurations() {
    return _vtConfigurationsByName.values();
  }

  public VersionTriggerConfiguration getVersionTriggerConfiguration(String name) {
    // The name is matched case-insensitively, the same way entries are stored.
    return _vtConfigurationsByName.get(name);
  }

  public void addVersionTriggerConfiguration(VersionTriggerConfiguration vtConfiguration) {
    // Keyed by getName(), so a later configuration whose name differs only in case replaces the
    // earlier one.
    _vtConfigurationsByName.put(vtConfiguration.getName(), vtConfiguration);
  }
}
