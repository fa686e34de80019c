package com.elnovio.pl.system.database.sql;

/**
 * A specialized {@link Relation} consisting of a join of two relations.
 */
public interface JoinTableReference extends TableReference
{
  /** @return Type of join (inner, left, right, full). */
  public JoinType getJoinType();

  /** Optionally provide a database-specific table join hint (e.g. ORACLE join hint). */
  public String getJoinHint();

  /**
   * The ON part of the join; like WHERE and HAVING, it holds a list of boolean expressions.
   */
  public JoinCondition getJoinCondition();
}
