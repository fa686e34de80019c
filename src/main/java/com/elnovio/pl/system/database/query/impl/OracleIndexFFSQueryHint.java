package com.elnovio.pl.system.database.query.impl;

import gw.api.database.Table;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Query hint for Oracle that appends the INDEX_FFS hint with the index corresponding to the specified
 * properties and the primary table object of the specified table, or if no table is specified, the table corresponding
 * to the specified properties.
 */
public class OracleIndexFFSQueryHint extends OracleIndexQueryHint
{
  /**
   * Constructor for the IndexQueryHint
   * @param table the table this query hint applies to.
   * @param properties one or more Properties whose oracle database index (or indexes) the query hint appends.
   * This parameter may not be null. If the index is a multiple-column index or multiple indexes are needed to access all of the columns
   * pass them to the constructor in the same order they appear in the index.
   */
  public <T extends Bean> OracleIndexFFSQueryHint(Table<T> table, IEntityPropertyInfo... properties)
  {
    // The table is bound here, so later setQuery calls do not rebind it.
    super(table, properties);
  }

  /**
   * Constructor for the IndexQueryHint
   * @param properties one or more Properties whose oracle database index (or indexes) the query hint appends.
   * This parameter may not be null. If the index is a multiple-column index or multiple indexes are needed to access all of the columns
   * pass them to the constructor in the same order they appear in the index.
   */
  public OracleIndexFFSQueryHint(IEntityPropertyInfo... properties)
  {
    super(properties);
  }

  /**
   * Uses the base comment text but names this class, so the marker and the warning show which hint
   * found no index.
   */
  public void appendComment( Appendable sqlBuilder )
  {
    appendComment(sqlBuilder, "OracleIndexFFSQueryHint");
  }

  /**
   * Same index lookup as the base hint, written as INDEX_FFS(alias (columns)) instead of INDEX.
   */
  public void appendHintAfterSelect( Appendable sqlBuilder )
  {
    appendHintAfterSelect(sqlBuilder, "INDEX_FFS");
  }
}
