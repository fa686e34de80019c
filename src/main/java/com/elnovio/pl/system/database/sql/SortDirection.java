/*
 * Sort order for an ORDER BY expression, either ascending or descending.
 */
package com.elnovio.pl.system.database.sql;

public enum SortDirection
{
  ASC,
  DESC
}
