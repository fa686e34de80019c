package gw.api.webservice.tableImport;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.staging.TableImportManager;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.api.database.IQueryBeanResult;
import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.api.webservice.exception.ServerStateException;
import gw.i18n.DateTimeFormat;
import org.apache.commons.collections.IteratorUtils;
import entity.LoadCommand;
import typekey.LoadCommandType;

import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.util.Date;

/**
 * Web Service for table import operations for specially equipped application servers only.
 * Note: With each Bundle commit, Foreign keys are automatically enforced non-deferred at the database level, which
 * will fail the commit if the keys are invalid.
 */
public class TableImportImpl implements ITableImportAPI {

  /**
   * Clears the error staging table.
   * Note: This table is encrypted, so external processes cannot clear it.
   */
  public void clearErrorTable()
  {
    // The load command is created first because the manager call takes it as an argument. The same
    // pattern, with a different LoadCommandType per operation, is used by every synchronous method
    // here.
    TableImportManager tim = PLDependencies.getTableImportManager();
    LoadCommand lh = tim.createAndCommitLoadCommand(LoadCommandType.TC_ERRORCLEARED.get());
    tim.clearErrorTable(lh);
  }

  /**
   * Clears the exclusion table.
   * Note: This table is encrypted, so external processes cannot clear it.
   */
  public void clearExclusionTable() {
    TableImportManager tim = PLDependencies.getTableImportManager();
    LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONCLEARED.get());
    tim.clearExclusionTable(loadCommand);
  }

  /**
   * Clears the staging tables.
   * Note: This table is encrypted, so external processes cannot clear it.
   */
  public void clearStagingTables() {
    TableImportManager tim = PLDependencies.getTableImportManager();
    LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_STAGINGCLEARED.get());
    tim.clearStagingTables(loadCommand);
  }

  /**
   * Deletes from the staging tables all rows with a status of "Exclude from Import"
   */
  public void deleteExcludedRowsFromStagingTables() {
    TableImportManager tim = PLDependencies.getTableImportManager();
    LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_EXCLUDEDDELETED.get());
    tim.deleteExcludedRowsFromStagingTables(loadCommand);
  }
  
  /**
   * Asynchronously deletes from the staging tables all rows with a status of "Exclude from Import"
   * Returns the ID of the new batch process.
   * Note: This table is encrypted, so external processes cannot clear it.
   */
  public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess() throws SOAPServerException, PermissionException {
      // Any exception from the manager becomes a SOAPServerException that carries only its
      // message. The original type and stack trace do not reach the caller.
      try {
          return PLDependencies.getTableImportManager().deleteExcludedRowsFromStagingTablesAsBatchProcess();
      } catch (Exception e) {
          throw new SOAPServerException(e.getMessage());
      }
  }
  
  /**
   * Populates the exclusion table with the IDs of rows that have a status of "Exclude from Import".
   * Note: This table is encrypted, so external processes cannot populate it.
   */
  public void populateExclusionTable() {
    TableImportManager tim = PLDependencies.getTableImportManager();
    LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONPOP.get());
    tim.populateExclusionTable(loadCommand);
  }

  /**
   * Asynchronously populates the exclusion table with the IDs of rows that have a status of "Exclude from Import".
   * Note: This table is encrypted, so external processes cannot populate it.
   */
  public ProcessID populateExclusionTableAsBatchProcess() throws SOAPServerException, PermissionException {
      try {
          return PLDependencies.getTableImportManager().populateExclusionTableAsBatchProcess();
      } catch (Exception e) {
          throw new SOAPServerException(e.getMessage());
      }
  }
      
  /**
   * Updates statistics on the staging table to improve performance.
   */
  public void updateStatisticsOnStagingTables() {
    TableImportManager tim = PLDependencies.getTableImportManager();
    LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_DBSTATSUPDATED.get());
    tim.updateStatisticsOnStagingTables(loadCommand);
  }

  /**
   * Updates statistics on the staging table to improve performance.
   */
  public ProcessID updateStatisticsOnStagingTablesAsBatchProcess() throws SOAPServerException {
    try {
      return PLDependencies.getTableImportManager().updateStatisticsOnStagingTablesAsBatchProcess();
    } catch (Exception e) {
      throw new SOAPServerException(e.getMessage());
    }
  }

  /**
   * Performs any server side required encryption on unencrypted staging tables.
   * May result in fields with plaintext data being NULLed.
   * @return The number of rows NULLed out by the method.
   */
  public int encryptDataOnStagingTables() throws SOAPException {
    // Unlike the batch-process variant, exceptions are not wrapped here, so they reach the caller
    // unchanged.
    TableImportManager tim = PLDependencies.getTableImportManager();
    LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_TABLESENCRYPTED.get());
    return tim.encryptDataOnStagingTables(loadCommand);
  }

  /**
   * Performs any server side required encryption on unencrypted staging tables.
   * May result in fields with plaintext data being NULLed.
   */
  public ProcessID encryptDataOnStagingTablesAsBatchProcess() throws SOAPException {
    // This method is not declared in ITableImportAPI, so only callers holding a TableImportImpl
    // reach it.
    try {
      return PLDependencies.getTableImportManager().encryptDataOnStagingTablesAsBatchProcess();
    } catch (Exception e) {
      throw new SOAPServerException(e.getMessage());
    }
  }

  /**
   * Performs integrity checks on the contents of the staging table(s) as part of the import
   * process. When complete, a Bundle commit triggers foreign key checking by the
   * database.
   * 
   * @param clearErrorTable -
   *        boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to this method,
   *        set to false to ensure that the error table is not deleted during
   *        subsequent calls. 
   * @param populateExclusionTable -
   *        boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to this
   *        method set to false to ensure that the exclusion table is
   *        not deleted during subsequent calls.
   * @param allowRefsToExistingNonAdminRows -
   *        boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables).
   * 
   * @return An object that contains the number of errors found and the public id of the load command. 
   */
  public TableImportResult integrityCheckStagingTableContents(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean allowRefsToExistingNonAdminRows)  {
    // The array has one slot for each of the three flags plus one for the loader setting, four in
    // all. The slots are recorded on the load command as its call parameters.
    TableImportManager tim = PLDependencies.getTableImportManager();

    // Record the call parameters on the load command
    NameValuePair[] nvps = new NameValuePair[4];
    // A null flag is recorded as a null value, not as "false". The null flag itself is passed on
    // unchanged to the manager.
    nvps[0] = new NameValuePair<String,String>("clearErrorTable", clearErrorTable != null ? clearErrorTable.toString() : null); 
    nvps[1] = new NameValuePair<String,String>("populateExclusionTable", populateExclusionTable != null ? populateExclusionTable.toString() : null); 
    nvps[2] = new NameValuePair<String,String>("allowRefsToExistingNonAdminRows", allowRefsToExistingNonAdminRows != null ? allowRefsToExistingNonAdminRows.toString() : null);

    // UTF-8 is a standard charset every JVM must support, so the catch below is not expected to
    // run. If it did, slot 3 would hold null instead of a pair.
    try {
      // Records the loader XML node as a UTF-8 string under "parallelism", or a null value when no
      // loader node is configured.
      nvps[3] = new NameValuePair<String,String>("parallelism", 
          DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode() != null ?
          DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode().asString("UTF-8") : null);
    } catch (UnsupportedEncodingException uee) {
      // This shouldn't happen!
      nvps[3] = null;
    }
    // The parameters are recorded before the check runs, so the load command shows how the check
    // was called.
    LoadCommand loadCommand = tim.createAndCommitLoadCommand(LoadCommandType.TC_INTEGRITYCHECKED.get(), nvps);
    
    int numErrors = tim.integrityCheckStagingTableContents(clearErrorTable, populateExclusionTable, allowRefsToExistingNonAdminRows, loadCommand);

    // The error count is paired with the load command's public ID so a caller can find the
    // matching load history entry.
    return new TableImportResult(numErrors, loadCommand.getPublicID());
  } 

  /**
   * Asynchronously performs integrity checks on the contents of the staging table(s) 
   * as part of the import process. When complete, a Bundle commit triggers foreign key checking by the
   * database. 
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @param clearErrorTable -
   *        boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to this method,
   *        set to false to ensure that the error table is not deleted during
   *        subsequent calls. 
   * @param populateExclusionTable -
   *        boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to this
   *        method set to false to ensure that the exclusion table is
   *        not deleted during subsequent calls.
   * @param allowRefsToExistingNonAdminRows -
   *        boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables).
   * 
   * @return the ID of the new batch process   
   */
  public ProcessID integrityCheckStagingTableContentsAsBatchProcess(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean allowRefsToExistingNonAdminRows) throws SOAPServerException {
    try {
        return PLDependencies.getTableImportManager().integrityCheckStagingTableContentsAsBatchProcess(
                  clearErrorTable, populateExclusionTable,
                  allowRefsToExistingNonAdminRows);
    } catch (Exception e) {
        throw new SOAPServerException(e.getMessage());
    }
  }
  
  /**
   * Performs integrity checks on the contents of the staging table(s) as part of the import
   * process. If all data errors are resolved, the contents of the staging table are
   * copied into the corresponding actual/production data tables. 
   * 
   * @param clearErrorTable -
   *        boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to this method,
   *        set to false to ensure that the error table is not deleted during
   *        subsequent calls. 
   * @param populateExclusionTable -
   *        boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to this
   *        method set to false to ensure that the exclusion table is
   *        not deleted during subsequent calls.
   * @param updateDBStatisticsWithEstimates -
   *        boolean. If true, the source tables are analyzed before staging table contents are
   *        loaded. This results  in incomplete statistics, but can result in faster loading.
   * @param allowRefsToExistingNonAdminRows -
   *        boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables).
   * 
   * @return How many errors (if any) were encountered while importing 
   */
  public TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean updateDBStatisticsWithEstimates,
      Boolean allowRefsToExistingNonAdminRows) throws SOAPException, PermissionException {
      
    // Delegates to the overload with TC_SOURCELOADED as the load type.
    return integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates,
        allowRefsToExistingNonAdminRows, LoadCommandType.TC_SOURCELOADED.get());
  }

  /**
   * Performs integrity checks on the contents of the staging table(s) as part of the import
   * process. If all data errors are resolved, the contents of the staging table are
   * copied into the corresponding actual/production data tables. This method supports
   * the zones feature.
   * 
   * @param clearErrorTable -
   *        boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to this method,
   *        set to false to ensure that the error table is not deleted during
   *        subsequent calls. 
   * @param populateExclusionTable -
   *        boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to this
   *        method set to false to ensure that the exclusion table is
   *        not deleted during subsequent calls.
   * @param updateDBStatisticsWithEstimates -
   *        boolean. If true, the source tables are analyzed before staging table contents are
   *        loaded. This results  in incomplete statistics, but can result in faster loading.
   * 
   * @return How many errors (if any) were encountered while importing 
   */
  public TableImportResult integrityCheckZoneStagingTableContentsAndLoadZoneSourceTables(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean updateDBStatisticsWithEstimates) throws SOAPException, PermissionException {
      
    // The zone variant always passes false for allowRefsToExistingNonAdminRows and uses
    // TC_ZONESOURCELOADED. Callers of this method cannot allow references to existing non-admin
    // rows.
    return integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates,
        false, LoadCommandType.TC_ZONESOURCELOADED.get());
  }
  
  /**
   * Asynchronously performs integrity checks on the contents of the staging table(s) 
   * as part of the import process. If all data errors are resolved, the contents of the staging table are
   * copied into the corresponding actual/production data tables. 
   * 
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @param clearErrorTable -
   *        boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to this method,
   *        set to false to ensure that the error table is not deleted during
   *        subsequent calls. 
   * @param populateExclusionTable -
   *        boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to this
   *        method set to false to ensure that the exclusion table is
   *        not deleted during subsequent calls.
   * @param updateDBStatisticsWithEstimates -
   *        boolean. If true, the source tables are analyzed before staging table contents are
   *        loaded. This results  in incomplete statistics, but can result in faster loading.
   * @param allowRefsToExistingNonAdminRows -
   *        boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables).
   * 
   * @return the ID of the new batch process   
   */
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean updateDBStatisticsWithEstimates,
      Boolean allowRefsToExistingNonAdminRows) throws SOAPException, PermissionException {
      
    // Delegates to the overload with TC_SOURCELOADED as the load type.
    return integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates,
        allowRefsToExistingNonAdminRows, LoadCommandType.TC_SOURCELOADED.get());
  }
  
  /**
   * Asynchronously performs integrity checks on the contents of the staging table(s) 
   * as part of the import process. If all data errors are resolved, the contents of the staging table are
   * copied into the corresponding actual/production data tables. 
   * 
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @param clearErrorTable -
   *        boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to this method,
   *        set to false to ensure that the error table is not deleted during
   *        subsequent calls. 
   * @param populateExclusionTable -
   *        boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to this
   *        method set to false to ensure that the exclusion table is
   *        not deleted during subsequent calls.
   * @param updateDBStatisticsWithEstimates -
   *        boolean. If true, the source tables are analyzed before staging table contents are
   *        loaded. This results  in incomplete statistics, but can result in faster loading.
   * @param allowRefsToExistingNonAdminRows -
   *        boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables).
   * @param type - The LoadCommandType that defines the type of load for which statistics should be run
   * 
   * @return the ID of the new batch process   
   */
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean updateDBStatisticsWithEstimates,
      Boolean allowRefsToExistingNonAdminRows,
      LoadCommandType type) throws SOAPServerException, PermissionException {
      
    try {
        return PLDependencies.getTableImportManager().integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(
                  clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates,
                  allowRefsToExistingNonAdminRows, type);
    } catch (Exception e) {
        throw new SOAPServerException(e.getMessage());
    }
  }
  
  /**
   * Performs integrity checks on the contents of the staging table(s) as part of the import
   * process. If all data errors are resolved, the contents of the staging table are
   * copied into the corresponding actual/production data tables. 
   * 
   * @param clearErrorTable -
   *        boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to this method,
   *        set to false to ensure that the error table is not deleted during
   *        subsequent calls. 
   * @param populateExclusionTable -
   *        boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to this
   *        method set to false to ensure that the exclusion table is
   *        not deleted during subsequent calls.
   * @param updateDBStatisticsWithEstimates -
   *        boolean. If true, the source tables are analyzed before staging table contents are
   *        loaded. This results  in incomplete statistics, but can result in faster loading.
   * @param allowRefsToExistingNonAdminRows -
   *        boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables).
   * @param type - The LoadCommandType that defines the type of load for which statistics should be run
   * 
   * @return How many errors (if any) were encountered while importing 
   */
  public TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean updateDBStatisticsWithEstimates,
      Boolean allowRefsToExistingNonAdminRows,
      LoadCommandType type) throws SOAPServerException {
    // Same parameter recording as integrityCheckStagingTableContents, with an extra slot for
    // updateDBStatisticsWithEstimates, five slots in all.
    TableImportManager tim = PLDependencies.getTableImportManager();

    // Record the call parameters on the load command
    NameValuePair[] nvps = new NameValuePair[5];
    nvps[0] = new NameValuePair<String,String>("clearErrorTable", clearErrorTable != null ? clearErrorTable.toString() : null); 
    nvps[1] = new NameValuePair<String,String>("populateExclusionTable", populateExclusionTable != null ? populateExclusionTable.toString() : null); 
    nvps[2] = new NameValuePair<String,String>("updateDBStatisticsWithEstimates", updateDBStatisticsWithEstimates != null ? updateDBStatisticsWithEstimates.toString() : null);
    nvps[3] = new NameValuePair<String,String>("allowRefsToExistingNonAdminRows", allowRefsToExistingNonAdminRows != null ? allowRefsToExistingNonAdminRows.toString() : null); 

    // UTF-8 support is required of every JVM, so this catch is not expected to run. If it did,
    // slot 4 would be null.
    try {
      nvps[4] = new NameValuePair<String,String>("parallelism", 
          DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode() != null ?
          DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode().asString("UTF-8") : null);
    } catch (UnsupportedEncodingException uee) {
      // This shouldn't happen!
      nvps[4] = null;
    }
    LoadCommand loadCommand = tim.createAndCommitLoadCommand(type, nvps);
    // The bundle is committed before the load starts, so the load command and its parameters are
    // saved even if the load then throws.
    loadCommand.getBundle().commit();
    // Every failure path below throws, so the value returned always comes from the manager.
    int numErrors = 0;
    try {
      numErrors = tim.integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable, 
                                                                            updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, loadCommand);
    }
    catch (Exception e){
      // The stack trace is printed to standard error here because the SOAP exception passes on
      // only the message.
      e.printStackTrace();
      throw new SOAPServerException(e.getMessage());
    }
    return new TableImportResult(numErrors,loadCommand.getPublicID());
  }
  
  /**
   * Get a String array consisting of the specified number of past "load history" download records, newest first.
   * Data is from the load history application table.
   * 
   * @param numDownloads -
   *        int. The number of past downloads to be retrieved; 0 retrieves all of them.
   *        
   * returns a String array. Each element of the array contains the load history download data in String format. Format is {0} Public ID {1} Load Operation type {2}
   * Error count for load {3} Start date and time for load {4} End date and time for load
   * 
   */
  public String[] getLoadHistoryDownloadsInfo(int numDownloads) throws ServerStateException {
      // A negative count gives an empty array, not an error.
      if (numDownloads < 0) {
        return new String[0];
      }
      // Every load command row is read into memory. The count limit is applied only after the full
      // array is built.
      Query query = new QueryImpl(
          LoadCommand.TYPE.get());
      IQueryBeanResult processor = query.getProcessor();
      // Highest ID first, which gives the order of the returned entries.
      processor.orderByDescending(LoadCommand.ID_PROP.get());
      LoadCommand[] loadCommands =
            (LoadCommand[]) IteratorUtils.toArray(processor.iterator(), LoadCommand.class);
      // 0 means all rows. For example, with 7 rows, 0 gives 7, 3 gives 3 and 10 gives 7.
      numDownloads = numDownloads == 0 ? loadCommands.length : Math.min(loadCommands.length, numDownloads);
      String[] downloadInfo = new String[numDownloads];
      // Start and end use the short date and short time styles.
      Format dateFormat = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT);
      for (int cnt = 0; cnt < numDownloads; cnt++) {
          LoadCommand loadCommand = loadCommands[cnt];
          // The end time is unset for a load that has not finished and is then shown as "NULL".
          Date endTime = loadCommand.getEndTime();
          // Builds a line such as "Public ID: <id>, Load operation type: <name>, Error count: 2,
          // Start: <date>, End: NULL".
          downloadInfo[cnt] = "Public ID: " + loadCommand.getPublicID() + ", Load operation type: " + loadCommand.getCommandType().getDisplayName() +
            ", Error count: " + loadCommand.getErrorCount().toString() + ", Start: " +
            dateFormat.format(loadCommand.getStartTime()) + ", End: " +
            (endTime == null ? "NULL" : dateFormat.format(endTime));
      }
      return downloadInfo;
  }
}
