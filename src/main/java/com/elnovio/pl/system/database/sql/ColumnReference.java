/*
 * Marker for field expressions that refer to a column; it adds no methods.
 */
package com.elnovio.pl.system.database.sql;

public interface ColumnReference extends FieldExpression
{
}
