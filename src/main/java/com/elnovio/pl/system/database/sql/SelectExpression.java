/*
 * Marker for field expressions that may appear in a SELECT list.
 */
package com.elnovio.pl.system.database.sql;

public interface SelectExpression extends FieldExpression
{
}
