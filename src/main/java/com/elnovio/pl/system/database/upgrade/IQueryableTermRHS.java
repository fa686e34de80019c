package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.List;

/**
 * A term written as a value of a statement (a column, function or predicate); with bind
 * variables, its values are added to the list and written as "?".
 */
interface IQueryableTermRHS extends IQueryableTerm {

  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> list, boolean useBindVariables);
}
