package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.impl.TableAliasProvider;

import gw.entity.IEntityPropertyInfo;

import java.io.Serializable;

/**
 * Composite of a TableObject and a column name.  Facilitates for orthogonal
 * analysis of tables and identifiers though this class should hardly be used if that
 * is being implemented.
 */

public interface TableObjectColumn extends Serializable {

  /**
   * For debugging and unit testing only.
   */
  public String getPropertyName();

  /**
   * Append the SQL required to access this column, with alias prefix if
   * specified.
   *
   * @param withAlias true to prepend with table or path alias name
   */
  public void appendColumnSQL(boolean withAlias, StringBuffer sb);

  /**
   * Returns the TableAliasProvider used to get the alias that would be passed as the
   * prefix to {@link TableObjectColumn#appendColumnSQL}.
   */
  public TableAliasProvider getTableSuffix();

  /**
   * Returns the EntityPropertyInfo of the column. Can be null.
   */
  public IEntityPropertyInfo getProperty();
}
