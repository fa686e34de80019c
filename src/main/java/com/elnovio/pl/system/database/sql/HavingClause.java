/*
 * HAVING condition, stored as grouped boolean expressions joined by logical operators.
 */
package com.elnovio.pl.system.database.sql;

public interface HavingClause extends GroupedBooleanExpressions
{

}
