/*
 * A serializable table import parameter object that always reports the excluded-deleted load
 * command type, with no process description.
 */
package com.elnovio.pl.system.staging.impl;

import typekey.LoadCommandType;

public class ExcludedDeletedTableImportBatchProcessParams implements TableImportBatchProcessParams
{
  private static final long serialVersionUID = 42L;
  @Override
  public LoadCommandType getLoadCommandType()
  {
    return LoadCommandType.TC_EXCLUDEDDELETED;
  }
}
