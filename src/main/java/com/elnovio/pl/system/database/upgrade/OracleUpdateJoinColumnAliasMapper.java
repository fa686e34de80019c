package com.elnovio.pl.system.database.upgrade;

/**
 * Maps column references for Oracle-specific UPDATE SQL generation.
 */
interface OracleUpdateJoinColumnAliasMapper {
  
  /**
   * Returns the SQL text for the given column reference.
   */
  public abstract String mapColumnRef(IBeforeUpgradeColumnRefInternal columnRef);
  
}
