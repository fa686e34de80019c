package com.elnovio.pl.system.database.upgrade;

/**
 * A term written as the target of a statement (e.g. the column an UPDATE sets), never with bind
 * variables.
 */
interface IQueryableTermLHS extends IQueryableTerm {

  public void appendSQLString(StringBuilder stringBuilder);
}
