package com.elnovio.pl.system.database.query.impl;

/**
 * Base class for hints that are applied to DML statements. 
 */
public abstract class DMLHintBase extends SQLHintBase
{
  /**
   * DML hints always go after the statement, not inside it.
   */
  public boolean shouldAppendAfterQuery()
  {
    return true;
  }
}
