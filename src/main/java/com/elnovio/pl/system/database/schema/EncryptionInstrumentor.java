package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.datamodel.DBColumn;

import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.List;

/**
 * Receives details about the actual encryption/decryption steps so that those actions can be monitored
 * and the status persisted.
 */
public interface EncryptionInstrumentor {
  /**
   * Starts tracking of a new encrypt step
   * @param tableName name of the table
   * @param columnsToEncrypt list of DBColumns
   */
  Key beginEncryptStep(String tableName, List<? extends DBColumn> columnsToEncrypt, List<? extends DBColumn> columnsToDecrypt, String selectSql, String updateSql, int updtChunkSize);

  /**
   * end tracking the steps
   */
  void endEncryptStep(Key encryptStepKey, int numRowsModified);

  /**
   * Records a chunk of processed rows.
   */
  void persistEncryptChunk(Key encryptStepKey, int chunkSize, Date chunkStartTime);
}
