package gw.api.webservice.tableImport;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.SOAPException;

/**
 * This class performs the encryption of the payment rows only, by delegating to {@link TableImportImpl}.
 *
 * <p>Encrypts and re-encrypts the payment preimport staging table rows.
 */
public class StagingTableEncryptionImpl {
  /**
   * @deprecated Use {@link #encryptDataOnStagingTablesAsBatchProcess()}. See {@link ITableImportAPI#encryptDataOnStagingTables()}.
   */
  @Deprecated
  public int encryptDataOnStagingTables() throws SOAPException {
    // Each call builds a new TableImportImpl, which has no instance fields, so calls share
    // nothing.
    return new TableImportImpl().encryptDataOnStagingTables();
  }

  /**
   * See {@link ITableImportAPI#encryptDataOnStagingTablesAsBatchProcess()}.
   */
  public ProcessID encryptDataOnStagingTablesAsBatchProcess() throws SOAPException {
    // Returns as soon as the process starts; it does not wait for completion.
    return new TableImportImpl().encryptDataOnStagingTablesAsBatchProcess();
  }
}
