package com.elnovio.pl.system.database.parameters;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.DatabaseStorageHelper;

import java.io.File;

/**
 * Defines database configuration parameters support for a given database vendor. Database vendors like 
 * Oracle, SQLServer, etc. would have their own implementation of this interface. Depending on the 
 * database vendor support, a particular implementation would choose which parameters it would support, and 
 * how to render them.
 */
public interface DatabaseParametersSupport {
  /**
   * Returns true if this DatabaseParametersSupport implementation
   * provides a way to retrieve database parameters.
   */
  public boolean supportsDatabaseParameters();

  /**
   * Returns true if this DatabaseParametersSupport implementation
   * provides a way to retrieve database storage info.
   */
  public boolean supportsDatabaseStorageInfo();
  
  
  /**
   * Returns true if this DatabaseParametersSupport implementation
   * allows for the INDEX_STATS_TABLES_TO_ANALYZE and INDEX_STATS_ANALYSIS_MODE 
   * database config parameters that limits which tables and what type of analysis the
   * Index Physical Stats reports runs on.
   */
  public boolean supportsSpecifyingTablesAndModeForIndexPhysicalStats();
  
  /**
   * Returns true if this DatabaseParametersSupport implementation
   * supports estimating compression settings and options (like COMPRESSION_LEVEL) for Index
   * Physical Stats reporting.
   */
  public boolean supportsEstimatingCompressionSettings();
  
  /**
   * Returns an array of Strings that signify the Compression Levels available for this database.
   */
  public String[] getAvailableCompressionLevels(DatabaseStorageHelper databaseStorageHelper);
  
  /**
   * Returns true if this DatabaseParametersSupport implementation allows for specifying the 
   * COMPRESSION_SAMPLING_PERCENTAGE database attribute for setting the percentage of the data 
   * to sample for use in the emulated compression estimation runs - if compression estimation
   * is enabled.
   */
  public boolean supportsSpecifyingCompressionSamplingPercentage();
  
  /**
   * Returns an array of DatabaseParameterSets for this database.
   */
  public DatabaseParameterSet[] getDatabaseParameterSets();
  
  /**
   * Transform the passed in DatabaseParameterSet into an array of sets if needed, so that it could be
   * formatted and rendered correctly. If no transformation is needed or if unsupported, just return null.
   */
  public DatabaseParameterSet[] getTransformedSetArrayToRender(DatabaseParameterSet paramSet);
  
  /**
   * Returns an array of DatabaseParameterSets describing the database storage.
   */
  public DatabaseParameterSet[] getDatabaseStorageSets(DatabaseStorageHelper databaseStorageHelper);
  
  /**
   * Returns an array of DatabaseParameterSets describing the database storage
   * that are specific to this DB Vendor and Schema's upgrade process. 
   */
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper);
  
  /**
   * Returns the Database Connection related properties being used by the
   * DatabaseParametersSupport being called.
   */
  public DatabaseParameterSet getDatabaseConnectionAttributes();
  
  /**
   * Returns some database config related properties needed for
   * DB Schema Upgrade to proceed correctly.
   */
  public DatabaseParameterSet getDatabaseConfigUpgradeSettings();

  /**
   * Returns the database version information.
   */
  public DatabaseParameterSet getVersionInfoSet();
  
  /**
   * Get detail info for table partitions
   */
  public DatabaseParameterSet getPartitionInfoSet(String tableName);
  /**
   * Downloads an xml file containing all the database parameters information. This file would be 
   * saved as a new temporary file. The caller must delete this file when finished with it.
   */
  public File downloadDatabaseParametersInfo();

  /**
   * Downloads an xml file containing all the database storage information. This file would be 
   * saved as a new temporary file. The caller must delete this file when finished with it.
   */
  public File downloadDatabaseStorageInfo(DatabaseStorageHelper databaseStorageHelper);
  
  /**
   * Deletes the transient XML file obtained and referred to in a prior call to downloadDatabaseParametersInfo.
   * This transient file's File object is returned by downloadDatabaseParametersInfo.
   */
  public void deleteDatabaseParametersInfo();

  /**
   * Deletes the transient XML file obtained and referred to in a prior call to downloadDatabaseStorageInfo.
   * This transient file's File object is returned by downloadDatabaseStorageInfo.
   */
  public void deleteDatabaseStorageInfo();
  
  /**
   * Returns the report title prefix. 
   */
  public String getReportTitlePrefix();
}
