package gw.api.webservice.tableImport;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.ServerStateException;

/**
 * The staging table import API provides integrations with SOAP-invokable unattended
 * (non-UI) methods that perform operations on the InsuranceSuite DB's staging tables.
 */
@SuppressWarnings("UnusedDeclaration")
public interface ITableImportAPI {
    /**
     * Removes all rows from the ImportError table.
     *
     * @deprecated Use clearErrorTableAsBatchProcess
     */
    @Deprecated
    public void clearErrorTable() throws SOAPException, PermissionException;

    /**
     * Starts a batch job to clear out all the rows in the ImportError table
     * in the instance's database.
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID clearErrorTableAsBatchProcess() throws SOAPException, PermissionException;

    /**
     * Removes all rows from the ImportExclusion table. Should be called to clear out
     * any existing exclusions that were automatically (or manually) entered
     * into this table prior to trying a new import.
     *
     * @deprecated Use clearExclusionTableAsBatchProcess
     */
    @Deprecated
    public void clearExclusionTable() throws SOAPException, PermissionException;

    /**
     * Starts a batch job that removes all rows from the ImportExclusion table. Should be called to clear out
     * any existing exclusions that were automatically (or manually) entered
     * into this table prior to trying a new import.
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID clearExclusionTableAsBatchProcess() throws SOAPException, PermissionException;

    /**
     * Removes all rows from all the IS DB staging tables in preparation of an import.
     *
     * @deprecated Use clearStagingTablesAsBatchProcess
     */
    @Deprecated
    public void clearStagingTables() throws SOAPException, PermissionException;

    /**
     * Starts a batch job that removes all rows from all the IS DB staging tables
     * in preparation of an import.
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID clearStagingTablesAsBatchProcess() throws SOAPException, PermissionException;

    /**
     * Deletes from all staging tables all the rows that are referenced by rows in the ImportExclusion table.
     *
     * @deprecated Use deleteExcludedRowsFromStagingTablesAsBatchProcess
     */
    @Deprecated
    public void deleteExcludedRowsFromStagingTables() throws SOAPException, PermissionException;

    /**
     * Starts a batch job that deletes from all staging tables all the rows that
     * are referenced by rows in the ImportExclusion table.
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess() throws SOAPException, PermissionException;

    /**
     * Populates the tables ImportErrorExcluded and ImportErrorEI from the contents of ImportErrorTable
     * and ImportExclusion
     *
     * @deprecated Use populateExclusionTableAsBatchProcess
     */
    @Deprecated
    public void populateExclusionTable() throws SOAPException, PermissionException;

    /**
     * Starts a batch job that populates the tables ImportErrorExcluded and ImportErrorEI from
     * the contents of ImportErrorTable and ImportExclusion
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID populateExclusionTableAsBatchProcess() throws SOAPException, PermissionException;

    /**
     * Updates DB statistics in all IS DB staging tables.
     * Good to invoke prior to integrity check operations.
     *
     * @deprecated Use updateStatisticsOnStagingTablesAsBatchProcess
     */
    @Deprecated
    public void updateStatisticsOnStagingTables() throws SOAPException;

    /**
     * Starts a batch job that updates DB statistics in all IS DB staging tables.
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID updateStatisticsOnStagingTablesAsBatchProcess() throws SOAPException;

    /**
     * Runs a quick integrity check on all rows in all staging tables, looking to see that each row is legal (i.e. matches with a row in ImportMetaTables).
     * Any results of the check will be added to the ImportErrorTable table, the ImportExclusion table will be populated and the staging table will be
     * compressed (i.e. left only with rows that referenced exclusions in the ImportErrorExcluded table).
     *
     * @deprecated Use integrityCheckStagingTableContentsAsBatchProcess
     */
    @Deprecated
    public TableImportResult integrityCheckStagingTableContents(Boolean clearErrorTable,
                                                                Boolean populateExclusionTable,
                                                                Boolean allowRefsToExistingNonAdminRows,
                                                                Integer numThreadsIntegrityChecking)
            throws SOAPException, PermissionException;

    /**
     * Starts a batch job that runs a quick integrity check on all rows in all staging tables, looking to see that each row is legal (i.e. matches with a row in ImportMetaTables).
     * Any results of the check will be added to the ImportErrorTable table, the ImportExclusion table will be populated and the staging table will be
     * compressed (i.e. left only with rows that referenced exclusions in the ImportErrorExcluded table).
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID integrityCheckStagingTableContentsAsBatchProcess(Boolean clearErrorTable,
                                                                      Boolean populateExclusionTable,
                                                                      Boolean allowRefsToExistingNonAdminRows,
                                                                      Integer numThreadsIntegrityChecking)
            throws SOAPException, PermissionException;

    /**
     * Runs a quick integrity check on all rows in all staging tables, looking to see that each row is legal (i.e. matches with a row in ImportMetaTables).
     * Any results of the check will be added to the ImportErrorTable table, the ImportExclusion table will be populated and the staging table will be
     * compressed (i.e. left only with rows that referenced exclusions in the ImportErrorExcluded table).
     * <p>
     * If no error rows are added to the ImportErrorTable and the ImportError table is empty, then the valid rows will be loaded from the source tables into their corresponding
     * insurance suite DB schema tables.
     *
     * @deprecated Use integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess
     */
    @Deprecated
    public TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(Boolean clearErrorTable,
                                                                                   Boolean populateExclusionTable,
                                                                                   Boolean updateDBStatisticsWithEstimates,
                                                                                   Boolean allowRefsToExistingNonAdminRows,
                                                                                   Integer numThreadsIntegrityChecking)
            throws SOAPException, PermissionException;

    /**
     * Runs a quick integrity check on all rows in all <b>Zone</b> staging tables, looking to see that each row is legal (i.e. matches with a row in ImportMetaTables).
     * Any results of the check will be added to the ImportErrorTable table, the ImportExclusion table will be populated and the staging table will be
     * compressed (i.e. left only with rows that referenced exclusions in the ImportErrorExcluded table).
     * <p>
     * If no error rows are added to the ImportErrorTable and the ImportError table is empty, then the valid rows will be loaded from the source tables into their corresponding
     * insurance suite DB schema <b>Zone</b> tables.
     *
     * @deprecated Use integrityCheckZoneStagingTableContentsAndLoadZoneSourceTablesAsBatchProcess
     */
    @Deprecated
    public TableImportResult integrityCheckZoneStagingTableContentsAndLoadZoneSourceTables(Boolean clearErrorTable,
                                                                                           Boolean populateExclusionTable,
                                                                                           Boolean updateDBStatisticsWithEstimates,
                                                                                           Integer numThreadsIntegrityChecking)
            throws SOAPException, PermissionException;

    /**
     * Runs as batchprocess
     * Runs a quick integrity check on all rows in all staging tables, looking to see that each row is legal (i.e. matches with a row in ImportMetaTables).
     * Any results of the check will be added to the ImportErrorTable table, the ImportExclusion table will be populated and the staging table will be
     * compressed (i.e. left only with rows that referenced exclusions in the ImportErrorExcluded table).
     * <p>
     * If no error rows are added to the ImportErrorTable and the ImportError table is empty, then the valid rows will be loaded from the source tables into their corresponding
     * insurance suite DB schema tables.
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(Boolean clearErrorTable,
                                                                                         Boolean populateExclusionTable,
                                                                                         Boolean updateDBStatisticsWithEstimates,
                                                                                         Boolean allowRefsToExistingNonAdminRows,
                                                                                         Integer numThreadsIntegrityChecking)
            throws SOAPException, PermissionException;

    /**
     * Runs as batchprocess
     * Runs a quick integrity check on all rows in all <b>Zone</b> staging tables, looking to see that each row is legal (i.e. matches with a row in ImportMetaTables).
     * Any results of the check will be added to the ImportErrorTable table, the ImportExclusion table will be populated and the staging table will be
     * compressed (i.e. left only with rows that referenced exclusions in the ImportErrorExcluded table).
     * <p>
     * If no error rows are added to the ImportErrorTable and the ImportError table is empty, then the valid rows will be loaded from the source tables into their corresponding
     * insurance suite DB schema <b>Zone</b> tables.
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID integrityCheckZoneStagingTableContentsAndLoadZoneSourceTablesAsBatchProcess(Boolean clearErrorTable,
                                                                                                 Boolean populateExclusionTable,
                                                                                                 Boolean updateDBStatisticsWithEstimates,
                                                                                                 Integer numThreadsIntegrityChecking)
            throws SOAPException, PermissionException;

    /**
     * Encrypts any payment preimport rows in the staging table.
     * <p>Re-encrypts any previously encrypted rows.
     *
     * @return the number of encrypted rows
     */
    public int encryptDataOnStagingTables() throws SOAPException;

    /**
     * Starts a batch job that encrypts any payment preimport rows in the staging table.
     * <p>Re-encrypts any previously encrypted rows.
     * <p>
     * Use getBatchProcessInfo to find out when this worker has completed.
     */
    public ProcessID encryptDataOnStagingTablesAsBatchProcess() throws SOAPException;

    /**
     * Returns descriptions of the available load history downloads, most recent first.
     *
     * @param numDownloads The number of last <b>n</b> downloads for which descriptions should be returned. 0 means all.
     * @return String array each of which has a description of the download. The strings themselves
     *         also contain the public ID needed to download the report.
     */
    public String[] getLoadHistoryDownloadsInfo(final int numDownloads) throws ServerStateException;

    /**
     * Returns the report file for a particular Load History download.
     *
     * @param reportPublicId The public ID of the download as returned from <code>getLoadHistoryDownloadsInfo</code>.
     * @return report file contents as a byte array.
     */
    public byte[] getLoadHistoryReport(final String reportPublicId) throws ServerStateException;

}
