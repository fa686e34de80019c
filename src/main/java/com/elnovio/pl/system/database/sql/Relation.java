package com.elnovio.pl.system.database.sql;

/**
 * Represents a database relation (e.g. a table or joined tables).  A relation can
 * be used in the  {@link FromClause} of a {@link SelectQuery}.
 */
public interface Relation extends SelectQueryItem
{
}
