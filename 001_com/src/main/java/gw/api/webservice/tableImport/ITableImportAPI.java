package gw.api.webservice.tableImport;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * A public API interface allowing webservices to call the table import routine without
 * having access to gw.pl.staging classes.
 */
public interface ITableImportAPI {
  /**
   * clear out any rows in the 'error' table.  The error table contains groups of table rows that are linked together
   * because there is a problem with the data .
   *
   * @throws SOAPException      - could not clear the error table
   * @throws PermissionException
   */
  public void clearErrorTable() throws SOAPException, PermissionException;

  /**
   * clear out the 'exclusion' table. This table contains a list of rows that are either in the error table and/or
   * the develoipment-type rows that should be excluded from the table import process.
   *
   * @throws SOAPException      - could not clear the exclusion table
   * @throws PermissionException
   */
  public void clearExclusionTable() throws SOAPException, PermissionException;

  /**
   * clear out all staging tables.  Staging tables are 4 relatively-independent (Elnovio-defined) tables,
   * pc, bc, cc, and ab.
   *
   * @throws SOAPException      - could not clear the staging tables
   * @throws PermissionException
   */
  public void clearStagingTables() throws SOAPException, PermissionException;

  /**
   * 'delete' rows from the 4 staging tables which are identified as having 'Excluded' = 1 in the staging table.
   * Note that the rows are not actually deleted, they are just made invisible to the web service API and UI so that they do
   * not get  loaded into the Elnovio core tables, and are not compared during the staging table integrity check.
   *
   * @throws SOAPException      - could not delete the excluded rows
   * @throws PermissionException
   */
  public void deleteExcludedRowsFromStagingTables() throws SOAPException, PermissionException;

  /**
   * Batch-process form of deleteExcludedRowsFromStagingTables. It returns a ProcessID for the
   * batch process that does the work, rather than the result of the work itself. Unlike the direct
   * form, TableImportImpl creates no load command in this call. Any exception raised while getting
   * the process reaches the caller as a SOAPServerException that keeps only the original message,
   * so the cause and its stack trace are not passed on.
   */
  public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess() throws SOAPException, PermissionException;

  /**
   * Calculate which rows should be excluded from table importing or staging table integrity checking,
   * and then add them to the 'Exclusion' table.  The set of rows that are excluded includes
   * rows that are in the error table, and rows that don't exist in any of the 4 authoritative tables,
   * because e.g. they are off-site-customer-specific rows, historical rows.
   *
   * @throws SOAPException      - could not populate the exclusion table
   * @throws PermissionException
   */
  public void populateExclusionTable() throws SOAPException, PermissionException;

  /**
   * Batch-process form of populateExclusionTable, with the same contract as the other
   * AsBatchProcess methods: the caller gets a ProcessID instead of a finished table. Failures are
   * rethrown as SOAPServerException with the message text only. The direct form records an
   * EXCLUSIONPOP load command before it runs, but this form creates none in the implementing call.
   */
  public ProcessID populateExclusionTableAsBatchProcess() throws SOAPException, PermissionException;

  /**
   * update oracle statistics on the 4 staging tables.  This can help performance, somewhat...
   *
   * @throws SOAPException - something went wrong
   */
  public void updateStatisticsOnStagingTables() throws SOAPException;

  /**
   * Batch-process form of updateStatisticsOnStagingTables. Like that method, it declares no
   * PermissionException, while most other operations here do. TableImportImpl wraps any exception
   * from obtaining the process in a SOAPServerException that carries only the message. Callers
   * that need the statistics updated before a later step must follow the returned ProcessID and
   * not assume the work is complete.
   */
  public ProcessID updateStatisticsOnStagingTablesAsBatchProcess() throws SOAPException;

  /**
   * check the integrity of the import data in the staging tables.
   * <p/>
   * Compares the data in the 4 staging tables pc, ab, bc, and cc with the data in the production
   * application's tables (admin, pc, ab, bc, and cc).  The set of excluded rows (Excluded==1 in the staging tables,
   * + rows in the error table) are used instead in the comparison.
   * <p/>
   * If there are differences, the rows will be added to an 'error' table.  The rows in the error table are linked together
   * in groups based on references.  In addition, all references must resolve to rows that exist in a
   * staging table or in the corresponding production table for the row.  The "admin" database tables are
   * assumed to be relatively constant, so they are not compared.
   * <p/>
   * This process assumes that all no-longer-in-use rows have been flagged with Excluded=1 in the staging tables.  If this
   * row isn't correctly set, de-coupled deletes of rows may not work.
   *
   * @return the number of rows in the error table, or if there was some error, the grouping field is null and the text of the
   *         error message is in 'notes' column.
   * @throws SOAPException      - if there was a problem with the integrity checker.
   * @throws PermissionException
   */
  public TableImportResult integrityCheckStagingTableContents(Boolean clearErrorTable, Boolean populateExclusionTable, Boolean allowRefsToExistingNonAdminRows) throws SOAPException, PermissionException;

  /**
   *
   * @param clearErrorTable
   * @param populateExclusionTable
   * @param allowRefsToExistingNonAdminRows
   * @return
   * @throws SOAPException
   * @throws PermissionException
   * @see TableImportResult for return semantics information
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ProcessID integrityCheckStagingTableContentsAsBatchProcess(Boolean clearErrorTable, Boolean populateExclusionTable, Boolean allowRefsToExistingNonAdminRows) throws SOAPException, PermissionException;

  /**
   * The main integrity checker method.  This method does the same thing as integrityCheckStagingTableContents,
   * and then, if there are no errors, copies the 'clean' rows from the production database (using the exclusion table)
   * to the staging tables, and MERGEs data from the staging tables into the production database.
   *
   * @param updateDBStatisticsWithEstimates - if true, update Oracle database statistics on the staging tables if the data
   *                                        doesn't appear to be current.  If we will be updating the statistics on the staging tables later in the
   *                                        process, you can set this to 'false' to reduce processing time.  Default is true.
   * @param allowRefsToExistingNonAdminRows - see documentation for integrityCheckStagingTableContents.
   * @param clearErrorTable                 - see documentation for integrityCheckStagingTableContents.
   * @param populateExclusionTable          - see documentation for integrityCheckStagingTableContents.
   * @return the number of rows in the error table, or if there was some error, the grouping field is null and the text of the
   *         error message is in 'notes' column.
   * @throws SOAPException      - if there was a problem with the integrity checker.
   * @throws PermissionException
   */
  public TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(Boolean clearErrorTable, Boolean populateExclusionTable, Boolean updateDBStatisticsWithEstimates, Boolean allowRefsToExistingNonAdminRows)
      throws SOAPException, PermissionException;

  /**
   * The main Zone integrity checker method.  This method does the same thing as integrityCheckStagingTableContents,
   * and then, if there are no errors, copies the 'clean' rows from the production database (using the exclusion table)
   * to the staging tables, and MERGEs data from the staging tables into the production database.
   *
   * @param updateDBStatisticsWithEstimates - if true, update Oracle database statistics on the staging tables if the data
   *                                        doesn't appear to be current.  If we will be updating the statistics on the staging tables later in the
   *                                        process, you can set this to 'false' to reduce processing time.  Default is true.
   * @param clearErrorTable                 - see documentation for integrityCheckStagingTableContents.
   * @param populateExclusionTable          - see documentation for integrityCheckStagingTableContents.
   * @return the number of rows in the error table, or if there was some error, the grouping field is null and the text of the
   *         error message is in 'notes' column.
   * @throws SOAPException      - if there was a problem with the integrity checker.
   * @throws PermissionException
   */
  public TableImportResult integrityCheckZoneStagingTableContentsAndLoadZoneSourceTables(Boolean clearErrorTable, Boolean populateExclusionTable, Boolean updateDBStatisticsWithEstimates)
      throws SOAPException, PermissionException;

  /**
   *
   * @param clearErrorTable
   * @param populateExclusionTable
   * @param updateDBStatisticsWithEstimates
   * @param allowRefsToExistingNonAdminRows
   * @return
   * @throws SOAPException
   * @throws PermissionException
   * @see TableImportResult for return semantics information
   */
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(Boolean clearErrorTable, Boolean populateExclusionTable, Boolean updateDBStatisticsWithEstimates, Boolean allowRefsToExistingNonAdminRows)
      throws SOAPException, PermissionException;


  /**
   * Encrypt sensitive data on the staging tables.
   * 
   * @return number of rows that were encrypted.
   * @throws SOAPException
   */
  public int encryptDataOnStagingTables() throws SOAPException;
  
}
