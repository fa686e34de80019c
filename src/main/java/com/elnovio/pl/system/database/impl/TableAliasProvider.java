/*
 * Supplies a table alias and the aliases of DB columns registered with it.
 */
package com.elnovio.pl.system.database.impl;

public interface TableAliasProvider {
  String getAlias();

  void addDBColumn(DBColumnData column);

  String getAliasForColumn(DBColumnData column);
}
