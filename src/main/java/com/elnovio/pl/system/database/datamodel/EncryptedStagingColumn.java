package com.elnovio.pl.system.database.datamodel;

/**
 * Staging column for an encrypted source column. The staging table holds the column with the
 * source's encrypted data type and the value is copied as it is; the loader's encryption steps
 * take care of the loaded rows.
 */
class EncryptedStagingColumn extends GenericStagingColumn {

  EncryptedStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn) {
    super(stagingTable, sourceColumn);
  }
}
