package com.elnovio.pl.system.database.parameters;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.DatabaseStorageHelper;

import java.io.File;

/**
 * Defines a DatabaseParametersSupport that does nothing. Used when this feature isn't supported by a particular
 * database. 
 */
public class NoDatabaseParametersSupport implements DatabaseParametersSupport {

  /**
   * Returns false - this implementation just does nothing.
   */
  public boolean supportsDatabaseParameters(){
    // Every capability check returns false, so callers that consult these flags first should never
    // reach the getters below.
    return false;
  }

  /**
   * Returns false - this implementation just does nothing.
   */
  public boolean supportsDatabaseStorageInfo(){
    return false;
  }
  
  /**
   * Returns false - this implementation just does nothing. 
   */
  public boolean supportsSpecifyingTablesAndModeForIndexPhysicalStats() {
    return false;
  }
  
  /**
   * Returns false - this implementation just does nothing.
   */
  public boolean supportsEstimatingCompressionSettings() {
    return false;
  }
  
  /**
   * Returns false - this implementation just does nothing.
   */
  public boolean supportsSpecifyingCompressionSamplingPercentage() {
    return false;
  }
  

  /**
   * Returns only "NONE" - this implementation supports no compression.
   */
  public String [] getAvailableCompressionLevels(DatabaseStorageHelper databaseStorageHelper) {
    // One entry rather than an empty array, so the list of compression levels is never empty even
    // when estimation is unsupported.
    return new String[]{"NONE"};
  }
  
  /**
   * Returns null - this implementation just does nothing.
   */
  public DatabaseParameterSet getDatabaseConnectionAttributes(){
    // The single-set getters here return null, so callers must check for null before using the
    // result.
    return null;
  }

  /**
   * Returns empty array - this implementation just does nothing.
   */
  public DatabaseParameterSet[] getDatabaseParameterSets() {
    // The array getters return an empty array rather than null, so callers can loop over the
    // result without a null check.
    return new DatabaseParameterSet[0];
  }
  
  /**
   * Returns empty array - this implementation just does nothing.
   */
  public DatabaseParameterSet[] getDatabaseStorageSets(DatabaseStorageHelper databaseStorageHelper) {
    return new DatabaseParameterSet[0];
  }
  
  /**
   * Returns empty array - this implementation just does nothing.
   */
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper) {
    return new DatabaseParameterSet[0];
  }
  
  /**
   * Returns null - this implementation just does nothing.
   */
  public DatabaseParameterSet getDatabaseConfigUpgradeSettings() {
    return null;
  }

  /**
   * Returns null - this implementation just does nothing.
   */  
  public DatabaseParameterSet[] getTransformedSetArrayToRender(DatabaseParameterSet paramSet) {
    // Null means no transformation, as the interface contract defines, so the passed set is
    // rendered as it is.
    return null;
  }
  
  /**
   * Returns null - this implementation just does nothing.
   */
  public File downloadDatabaseParametersInfo() {
    // No temporary file is ever created, so there is nothing for the matching delete method to
    // remove.
    return null;
  }
  
  /**
   * Returns null - this implementation just does nothing.
   */
  public File downloadDatabaseStorageInfo(DatabaseStorageHelper databaseStorageHelper) {
    return null;
  }

  /**
   * Does nothing. 
   */
  public void deleteDatabaseParametersInfo() {
  }

  /**
   * Does nothing. 
   */
  public void deleteDatabaseStorageInfo() {
  }
  
  /**
   * Returns null - this implementation just does nothing.
   */
  public String getReportTitlePrefix(){
    return null;
  }

  /**
   * Returns null - this implementation just does nothing.
   */
  public DatabaseParameterSet getVersionInfoSet() {
    return null;
  }

  /**
   * Returns null - this implementation just does nothing.
   */
  public DatabaseParameterSet getPartitionInfoSet(String tableName) {
    return null;
  }

}
