/*
 * Holds the list of relations, such as tables, joins or inline views, in a FROM clause.
 */
package com.elnovio.pl.system.database.sql;

import java.util.List;

public interface FromClause extends SelectQueryItem
{
  public List<Relation> getRelations();
}
