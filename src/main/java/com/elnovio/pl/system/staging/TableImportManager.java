package com.elnovio.pl.system.staging;

import com.elnovio.pl.system.database.datamodel.LoaderContext;
import com.elnovio.pl.system.exception.AlreadyRunningException;

import gw.api.tools.ProcessID;

import typekey.LoadCommandType;

/**
 * Entry points for the staging-table import steps. Each ProcessID-returning method starts its work
 * as a separate subprocess and returns that subprocess's id. Each declares
 * AlreadyRunningException, so a caller must handle a start being refused. The other methods manage
 * loader-state records in the database and the deferrable indexes. The integrity-check options are
 * boxed Booleans, so the types allow null as well as true or false.
 */
public interface TableImportManager
{
  /**
   * Both strings are compile-time constants, so the compiler copies their values into every class
   * that reads them. After changing either value, recompile every user. Otherwise old and new code
   * will look for different strings, and a marker written by one side will go unnoticed by the
   * other.
   */
  public static final String LOADER_IN_PROGRESS = "LoaderInProgress";
  public static final String LOADER_DROPPED_DEFERRABLE_INDEXES = "LoaderDroppedDeferrableIndexes";

  /**
   * Run a batch process to clear the error table
   *
   * @return the process id of the new subprocess
   */
  public ProcessID clearErrorTable() throws AlreadyRunningException;

  /**
   * Run a batch process to clear the exclusion table
   *
   * @return the process id of the new subprocess
   */
  public ProcessID clearExclusionTable() throws AlreadyRunningException;

  /**
   * Run a batch process to clear the staging tables
   *
   * @return the process id of the new subprocess
   */
  public ProcessID clearStagingTables() throws AlreadyRunningException;

  /**
   * Run a batch process to delete excluded rows from the staging tables
   *
   * @return the process id of the new subprocess
   */
  public ProcessID deleteExcludedRowsFromStagingTables() throws AlreadyRunningException;

  /**
   * Run a batch process to populate the exclusion table
   *
   * @return the process id of the new subprocess
   */
  public ProcessID populateExclusionTableAsBatchProcess() throws AlreadyRunningException;

  /**
   * Run a callable to update the database statistics for the all staging tables.
   * This is a potentially long running operation.
   *
   * @return the process id of the new subprocess
   */
  public ProcessID updateStatisticsOnStagingTables() throws AlreadyRunningException;

  /**
   * Run a callable to encrypt any data in the staging tables before it is
   * loaded into the source tables.
   *
   * @return the process id of the new subprocess
   */
  public ProcessID encryptDataOnStagingTables() throws AlreadyRunningException;

  /**
   * Run a callable to check the integrity of the staging tables
   * @param clearErrorTable true if error table should be cleared, or false to append errors to existing entries
   * @param populateExclusionTable true if rows belonging to excluded ANs and Levels should be added to the EX_ tables
   * @param allowRefsToExistingNonAdminRows true if it is acceptable to have references to existing non-admin rows
   * @return the process id of the new subprocess
   */
  public ProcessID integrityCheckStagingTableContents(Boolean clearErrorTable,
                                                      Boolean populateExclusionTable,
                                                      Boolean allowRefsToExistingNonAdminRows) throws AlreadyRunningException;

  /**
   * Run a callable to check the integrity of the staging tables and load the data into the real tables.
   * @param clearErrorTable true if error table should be cleared, or false to append errors to existing entries
   * @param populateExclusionTable true if rows belonging to excluded ANs and Levels should be added to the EX_ tables
   * @param updateDBStats true if database statistics should be updated after the loading is complete
   * @param allowRefsToExistingNonAdminRows optional true if it is acceptable to have references to existing non-admin rows
   * @return the process id of the new subprocess
   */
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTables(Boolean clearErrorTable,
                                                                         Boolean populateExclusionTable,
                                                                         Boolean updateDBStats,
                                                                         Boolean allowRefsToExistingNonAdminRows,
                                                                         LoadCommandType loadCommandType) throws AlreadyRunningException;
    
  /**
   * Records a transient object in the database which indicates the loader is running.
   */
  public void recordLoaderRunning();

  /**
   * Records a transient object in the database which indicates the loader has dropped deferrable indexes. 
   */
  public void recordLoaderDroppedDeferrableIndexes();

  /**
   * Deletes transient object in the database which indicates the loader is running.
   */
  void deleteLoaderInProgressRecord();

  /**
   * Check to see if an old run of the loader failed and failed.
   */
  void checkLoaderDidNotRunAndFail();
  
  /*
   * Drop deferrable indexes at start of loader. Will be recreated when integrity check completes.
   */
  public int dropDeferrableIndexes() throws Exception;
  
  /*
   * Recreate non-deferrable performance-only indexes while integrity check is running.
   */
  public void recreatePerfOnlyIndexes(LoaderContext loaderContext);
  
  
}
