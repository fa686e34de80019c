/*
 * Defines the contract each DBMS-specific reporter fulfils: capability flags that decide which
 * report sections apply, builders that return DatabaseParameterSet arrays for parameters, storage
 * and upgrade, file download and delete operations, and single-set lookups keyed by a parameters
 * string. The PostgreSQL implementation answers true to supportsDatabaseParameters and
 * supportsDatabaseStorageInfo and offers only the "NONE" compression level.
 */
package com.elnovio.pl.system.database.parameters;

import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.DatabaseStorageHelper;

import java.io.File;

public interface DatabaseParametersSupport {
  /**
   * Capability flags; callers check them before asking for the matching sets or reports.
   */
  boolean supportsDatabaseParameters();
  boolean supportsDatabaseStorageInfo();
  boolean supportsSpecifyingTablesAndModeForIndexPhysicalStats();
  boolean supportsEstimatingCompressionSettings();
  boolean supportsSeparateCompressionReport();

  /**
   * Retrieve the set of compression levels {@code Enum}s which are supported by the current DBMS and Edition
   *
   * @return a {@code String} array containing the names of compression levels which are supported, for instance
   *    {@code {"BLOCK_REDUNDANCY", "PAGE", "ROW", "ROW_HEADER_ONLY"}}
   */
  String[] getAvailableCompressionLevels(DatabaseStorageHelper unused);
  /**
   * Parameter report as an array of sets, one per report section.
   */
  DatabaseParameterSet[] getDatabaseParameterSets();
  DatabaseParameterSet[] getTransformedSetArrayToRender(DatabaseParameterSet set);
  DatabaseParameterSet[] getDatabaseStorageSets(DatabaseStorageHelper databaseStorageHelper);
  /**
   * Same shape as getDatabaseStorageSets; the name marks it as the variant that refreshes a cache.
   */
  DatabaseParameterSet[] getDatabaseStorageSetsRefreshCache(DatabaseStorageHelper databaseStorageHelper);
  /**
   * Storage sets for upgrade use; the PostgreSQL implementation accepts a null helper here.
   */
  DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper);
  File downloadDatabaseParametersInfo();
  /**
   * Overload taking a parameters string, in the same way as the per-set lookups below.
   */
  File downloadDatabaseParametersInfo(String parameters);
  File downloadDatabaseStorageInfo(DatabaseStorageHelper databaseStorageHelper);
  void deleteDatabaseParametersInfo();
  void deleteDatabaseStorageInfo();
  String getReportTitlePrefix();
  DatabaseParameterSet getDatabaseConnectionAttributes();
  DatabaseParameterSet getDatabaseConfigUpgradeSettings();
  DatabaseParameterSet getVersionInfoSet();
  DatabaseParameterSet getPartitionedIndexInfoSet(String parameters);
  DatabaseParameterSet getPartitionedTableInfoSet(String parameters);
  DatabaseParameterSet getParallelIndexInfoSet(String parameters);
  DatabaseParameterSet getParallelTableInfoSet(String parameters);
  void initDirectory(String parameters);
  void renderPage(String parameters);
  /**
   * Context through which implementations run their dictionary queries.
   */
  InstrumentationContextBase getContext();
  DatabaseParameterSet getLOBDetailsSet(String parameters);
}
