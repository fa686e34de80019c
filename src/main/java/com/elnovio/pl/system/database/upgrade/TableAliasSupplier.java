/*
 * Lets SQL builders write a table alias, alone or before a column name.
 */
package com.elnovio.pl.system.database.upgrade;

interface TableAliasSupplier
{
  void appendTableAlias(StringBuilder stringBuilder);
  void appendTableAliasAndColumn(StringBuilder stringBuilder, String columnName);
}
