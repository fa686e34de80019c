/*
 * Declares the operations of a staging-table load, covering the staging, exclusion and error
 * tables and the load command. Each synchronous step takes a LoadCommand. Most steps also have an
 * AsBatchProcess variant that returns a ProcessID and declares AlreadyRunningException.
 * createAndCommitLoadCommand builds a LoadCommand from a LoadCommandType and name/value
 * parameters, and the two loader-record methods take no arguments.
 */
package com.elnovio.pl.system.staging;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.exception.AlreadyRunningException;

import gw.api.tools.ProcessID;
import entity.LoadCommand;
import typekey.LoadCommandType;

public interface TableImportManager
{
  void clearErrorTable(LoadCommand SourceTablesLoadCommand);

  void clearExclusionTable(LoadCommand SourceTablesLoadCommand);

  void clearStagingTables(LoadCommand SourceTablesLoadCommand);

  void deleteExcludedRowsFromStagingTables(LoadCommand SourceTablesLoadCommand);

  ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess()
      throws AlreadyRunningException;

  void populateExclusionTable(LoadCommand SourceTablesLoadCommand);

  ProcessID populateExclusionTableAsBatchProcess()
      throws AlreadyRunningException;

  int updateStatisticsOnStagingTables(LoadCommand SourceTablesLoadCommand);

  ProcessID updateStatisticsOnStagingTablesAsBatchProcess()
      throws AlreadyRunningException;

  int encryptDataOnStagingTables(LoadCommand SourceTablesLoadCommand);

  ProcessID encryptDataOnStagingTablesAsBatchProcess()
      throws AlreadyRunningException;

  int integrityCheckStagingTableContents(Boolean firstFlag, Boolean secondFlag, Boolean thirdFlag, LoadCommand SourceTablesLoadCommand);

  ProcessID integrityCheckStagingTableContentsAsBatchProcess(Boolean firstFlag, Boolean secondFlag, Boolean thirdFlag)
      throws AlreadyRunningException;

  /**
   * Takes the same three flags as integrityCheckStagingTableContents plus a fourth one.
   */
  int integrityCheckStagingTableContentsAndLoadSourceTables(Boolean firstFlag, Boolean secondFlag, Boolean thirdFlag,
      Boolean fourthFlag, LoadCommand SourceTablesLoadCommand);

  /**
   * The only batch variant that takes an argument naming the command, and it takes a
   * LoadCommandType rather than a LoadCommand.
   */
  ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(Boolean firstFlag, Boolean secondFlag,
      Boolean thirdFlag, Boolean fourthFlag, LoadCommandType SourceTablesLoadCommandType)
      throws AlreadyRunningException;

  LoadCommand createAndCommitLoadCommand(LoadCommandType commandType, NameValuePair[] parameters);

  /**
   * RuntimeException is unchecked, so this throws clause does not force callers to catch anything.
   */
  void recordLoaderRunning()
  throws RuntimeException;

  void deleteLoaderInProgressRecord()
  throws RuntimeException;
}
