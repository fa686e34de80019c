/*
 * Models a join of two relations, either of which may itself be a join.
 */
package com.elnovio.pl.system.database.sql;

public interface JoinedTable extends JoinTableReference
{
  public Relation getLeft();
  public Relation getRight();
}
