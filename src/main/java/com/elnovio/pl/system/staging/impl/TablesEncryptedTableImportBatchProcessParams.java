/*
 * Selects the tables-encrypted load command type for a staging-table import batch process.
 */
package com.elnovio.pl.system.staging.impl;

import typekey.LoadCommandType;

public class TablesEncryptedTableImportBatchProcessParams implements TableImportBatchProcessParams {
  private static final long serialVersionUID = 42L;

  @Override
  public LoadCommandType getLoadCommandType() {
    return LoadCommandType.TC_TABLESENCRYPTED;
  }
}
