package gw.api.webservice.tableImport;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.ServerStateException;

/**
 * A Web service for staging table import operations available for specially equipped application servers only.
 * For guidelines on using these methods, see the product documentation.
 * Note: With each Bundle commit, Foreign keys are automatically enforced non-deferred at the database level, which
 * will fail the commit if the keys are invalid.
 */
public interface ITableImportAPI
{
  /**
   * Clears the error staging table.
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public void clearErrorTable() throws SOAPException, PermissionException ;
  
  
  /**
   * Clears the exclusion table.
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public void clearExclusionTable() throws SOAPException, PermissionException ;
  
  
  /**
   * Clears the staging tables.
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public void clearStagingTables() throws SOAPException, PermissionException ;


  /**
   * Deletes from the staging tables all rows with a status of "Exclude from Import".
   * 
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public void deleteExcludedRowsFromStagingTables() throws SOAPException, PermissionException ;
  
  
  /**
   * Asynchronously deletes from the staging tables all rows with a status of "Exclude from Import."
   * Returns the ID of the new batch process.
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess() throws SOAPException, PermissionException ;
  
  
  /**
   * Populates the exclusion table with the IDs of rows that have a status of "Exclude from Import."
   * Note: This table is encrypted, so external processes cannot populate it.
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public void populateExclusionTable() throws SOAPException, PermissionException ;


  /**
   * Asynchronously populates the exclusion table with the IDs of rows that have a status of "Exclude from Import."
   * Note: This table is encrypted, so external processes cannot populate it.
   * 
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public ProcessID populateExclusionTableAsBatchProcess() throws SOAPException, PermissionException ;


  /**
   * Updates statistics on the staging table to improve performance.
   * 
   * @throws SOAPException - Generic SOAP error
   */
  public void updateStatisticsOnStagingTables() throws SOAPException ;


  /**
   * Updates statistics on the staging table to improve performance.
   * 
   * @throws SOAPException - Generic SOAP error
   */
  public ProcessID updateStatisticsOnStagingTablesAsBatchProcess() throws SOAPException ;

  /**
   * Performs any server side required encryption on unencrypted staging tables.
   * May result in fields with plaintext data being NULLed.
   * 
   * @return The number of rows NULLed out by the method.
   * @throws SOAPException - Generic SOAP error
   */
  public int encryptDataOnStagingTables() throws SOAPException;

  /**
   * Performs integrity checks on the contents of the staging tables as part of the import
   * process. When complete, a Bundle commit triggers foreign key checking by the
   * database.
   * 
   * @param clearErrorTable -
   *        Boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to integrityCheckStagingTableContents(),
   *        set to false to ensure that the error table is not deleted in subsequent calls. 
   * @param populateExclusionTable -
   *        Boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to
   *        integrityCheckStagingTableContents(), set to false to ensure that the exclusion table is
   *        not deleted in subsequent calls.
   * @param allowRefsToExistingNonAdminRows -
   *        Boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables). 
   * 
   * @return The number of errors found and the public ID of the load command.
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public TableImportResult integrityCheckStagingTableContents(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean allowRefsToExistingNonAdminRows) throws SOAPException, PermissionException;

  /**
   * Asynchronously performs integrity checks on the contents of the staging tables 
   * as part of the import process. Problem records are marked
   * "excluded from import," as well as saved to the error staging table
   * if desired with the associated error messages and violation codes (1-3). 
   * For example, to get errors for a specific staging table row, submit the following query:
   * select * from <tablename> where s_importsequencenumber = <value in question>.
   * 
   * When complete, a Bundle commit triggers foreign key checking by the database. 
   * 
   * <p>
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @param clearErrorTable -
   *        Boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to integrityCheckStagingTableContents(),
   *        set to false to ensure that the error table is not deleted in subsequent calls. 
   * @param populateExclusionTable -
   *        Boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to
   *        integrityCheckStagingTableContents(), set to false to ensure that the exclusion table is
   *        not deleted in subsequent calls.
   * @param allowRefsToExistingNonAdminRows -
   *        Boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables). 
   * 
   * @return the ID of the new batch process   
   * 
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public ProcessID integrityCheckStagingTableContentsAsBatchProcess(Boolean clearErrorTable,
      Boolean populateExclusionTable,
      Boolean allowRefsToExistingNonAdminRows) throws SOAPException, PermissionException;

  /**
   * Performs integrity checks on the contents of the staging tables as part of the import
   * process. If all data errors are resolved, the contents of the staging table are
   * copied into the corresponding actual/production data tables.
   * 
   * @param clearErrorTable -
   *        Boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to integrityCheckStagingTableContents(),
   *        set to false to ensure that the error table is not deleted in subsequent calls. 
   * @param populateExclusionTable -
   *        Boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to
   *        integrityCheckStagingTableContents(), set to false to ensure that the exclusion table is
   *        not deleted in subsequent calls.
   * @param updateDBStatisticsWithEstimates -
   *        Boolean. If true, the source tables are analyzed before staging table contents are
   *        loaded. This results  in incomplete statistics, but can result in faster loading.
   * @param allowRefsToExistingNonAdminRows -
   *        Boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables). 
   * 
   * @return the number of errors found and the public ID of the load command.
   *         
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(
      Boolean clearErrorTable, Boolean populateExclusionTable,
      Boolean updateDBStatisticsWithEstimates,
      Boolean allowRefsToExistingNonAdminRows) throws SOAPException, PermissionException;
  
  /**
   * Performs integrity checks on the contents of the staging tables as part of the import
   * process. This method supports the zones feature. If all data errors are resolved, the contents of the staging table are
   * copied into the corresponding actual/production data tables.
   * 
   * @param clearErrorTable -
   *        Boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to integrityCheckStagingTableContents(),
   *        set to false to ensure that the error table is not deleted in subsequent calls. 
   * @param populateExclusionTable -
   *        Boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to
   *        integrityCheckStagingTableContents(), set to false to ensure that the exclusion table is
   *        not deleted in subsequent calls.
   * @param updateDBStatisticsWithEstimates -
   *        Boolean. If true, the source tables are analyzed before staging table contents are
   *        loaded. This results  in incomplete statistics, but can result in faster loading.
   * 
   * @return the number of errors found and the public ID of the load command.
   *         
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public TableImportResult integrityCheckZoneStagingTableContentsAndLoadZoneSourceTables(
      Boolean clearErrorTable, Boolean populateExclusionTable,
      Boolean updateDBStatisticsWithEstimates) throws SOAPException, PermissionException;

  /**
   * Asynchronously performs integrity checks on the contents of the staging table 
   * as part of the import process. Problem records are marked
   * "excluded from import," as well as saved to the error staging table
   * if desired with the associated error messages and violation codes (1-3).
   * For example, to get errors for a specific staging table row, submit the following query:
   * select * from <tablename> where s_importsequencenumber = <value in question>. 
   *  
   * If all data errors are resolved, the contents of the staging table are
   * copied into the corresponding actual/production data tables.
   * 
   * <p>
   * Note: This table is encrypted, so external processes cannot clear it.
   * 
   * @param clearErrorTable -
   *        Boolean. If true, the method calls
   *        clearErrorTable(). If invoking multiple calls to integrityCheckStagingTableContents(),
   *        set to false to ensure that the error table is not deleted in subsequent calls. 
   * @param populateExclusionTable -
   *        Boolean. If true, the method calls
   *        populateExclusionTable(). If invoking multiple calls to
   *        integrityCheckStagingTableContents(), set to false to ensure that the exclusion table is
   *        not deleted in subsequent calls.
   * @param updateDBStatisticsWithEstimates -
   *        Boolean. If true, the source tables are analyzed before staging table contents are
   *        loaded. This results  in incomplete statistics, but can result in faster loading.
   * @param allowRefsToExistingNonAdminRows -
   *        Boolean. If true, the method permits staging table rows to reference existing rows
   *        in the non-staging "source" tables (that is, non-admin-data tables). 
   * 
   * @return the ID of the new batch process   
   *         
   * @throws SOAPException - Generic SOAP error
   * @throws PermissionException - If caller does not have this permission.
   */
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(
      Boolean clearErrorTable, Boolean populateExclusionTable,
      Boolean updateDBStatisticsWithEstimates,
      Boolean allowRefsToExistingNonAdminRows) throws SOAPException, PermissionException;
  
  /**
   * In TableImportImpl, a negative count gives an empty array, 0 gives every load command, and any
   * other count gives at most that many. Entries are ordered by load command ID, highest first.
   * Each entry is one line of text with public ID, operation type, error count, start and end. The
   * end is shown as "NULL" while it is unset.
   */
  public String[] getLoadHistoryDownloadsInfo(int numDownloads) throws ServerStateException;

}
