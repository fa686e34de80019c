/*
 * WHERE condition, stored as grouped boolean expressions joined by logical operators.
 */
package com.elnovio.pl.system.database.sql;

public interface WhereClause extends GroupedBooleanExpressions
{
}
