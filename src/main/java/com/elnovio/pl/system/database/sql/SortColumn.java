/*
 * Marker for column references used as ORDER BY sort keys.
 */
package com.elnovio.pl.system.database.sql;

public interface SortColumn extends ColumnReference
{
}
