package com.elnovio.pl.system.database.query.impl;

/**
 * Base class for SQL Server update query hints.
 */
abstract class SQLServerUpdateHintBase extends SQLServerQueryHintBase
{
  /**
   * Only delegates, so applicability follows the parent's rule exactly.
   */
  @Override
  public boolean isApplicable()
  {
    return super.isApplicable();
  }
}
