/*
 * Service contract for staging-table import work driven by a LoadCommand. It covers clearing the
 * error, exclusion and staging tables, filling the exclusion table and deleting excluded rows,
 * updating statistics, encrypting data and integrity checks. Six of these operations also have an
 * AsBatchProcess form that returns a ProcessID and may throw AlreadyRunningException; the three
 * clear methods have no such form.
 */
package com.elnovio.pl.system.staging;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.typelist.tl.LoadCommandType;

import gw.api.tools.ProcessID;

public interface TableImportManager {
  public void clearErrorTable (LoadCommand command);
  public void clearExclusionTable(LoadCommand command);
  public void clearStagingTables(LoadCommand command);
  public void deleteExcludedRowsFromStagingTables(LoadCommand command);
  public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess() throws com.elnovio.pl.system.exception.AlreadyRunningException;
  public void populateExclusionTable(LoadCommand command);
  public ProcessID populateExclusionTableAsBatchProcess() throws com.elnovio.pl.system.exception.AlreadyRunningException;
  /**
   * The direct statistics, encryption and integrity-check forms return an int, while the clear,
   * populate and delete forms return nothing.
   */
  public int updateStatisticsOnStagingTables(LoadCommand command);
  public ProcessID updateStatisticsOnStagingTablesAsBatchProcess() throws com.elnovio.pl.system.exception.AlreadyRunningException;
  public int encryptDataOnStagingTables(LoadCommand command);
  public ProcessID encryptDataOnStagingTablesAsBatchProcess() throws com.elnovio.pl.system.exception.AlreadyRunningException;
  /**
   * The three flags are Boolean wrappers rather than primitives, so callers can pass null as well
   * as true or false.
   */
  public int integrityCheckStagingTableContents(java.lang.Boolean outputOnlyErrorRows, java.lang.Boolean abortLoadOnError, java.lang.Boolean logSQLStatements, LoadCommand command);
  /**
   * Batch forms take no LoadCommand; this one keeps the three flags of the direct form.
   */
  public ProcessID integrityCheckStagingTableContentsAsBatchProcess(java.lang.Boolean outputOnlyErrorRows, java.lang.Boolean abortLoadOnError, java.lang.Boolean logSQLStatements) throws com.elnovio.pl.system.exception.AlreadyRunningException;
  public int integrityCheckStagingTableContentsAndLoadSourceTables(java.lang.Boolean outputOnlyErrorRows, java.lang.Boolean abortLoadOnError, java.lang.Boolean logSQLStatements, java.lang.Boolean validateSourceTables, LoadCommand command);
  /**
   * This is the only batch form that takes a command argument: it receives a LoadCommandType
   * rather than a LoadCommand, together with all four flags.
   */
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(java.lang.Boolean outputOnlyErrorRows, java.lang.Boolean abortLoadOnError, java.lang.Boolean logSQLStatements, java.lang.Boolean validateSourceTables, LoadCommandType type) throws com.elnovio.pl.system.exception.AlreadyRunningException;
  /**
   * Returns a LoadCommand of the given type built from the name-value parameters, and is named as
   * committing it before it returns.
   */
  public LoadCommand createAndCommitLoadCommand(LoadCommandType type, NameValuePair[] parameters);
}
