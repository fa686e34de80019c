package com.elnovio.pl.system.database.sql;

/**
 * A specialized {@link Relation} that is a reference to a {@link BaseTable},
 * which may be part of a join.
 */
public interface TableReference extends Relation
{
  /** Optionally provide a database-specific table hint (e.g. ORACLE full table scan hint). */
  public String getTableHint();
}
