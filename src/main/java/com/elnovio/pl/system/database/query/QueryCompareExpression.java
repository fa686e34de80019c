package com.elnovio.pl.system.database.query;

import java.util.List;

/**
 * This interface is used to tag all query compare expressions.
 *
 */
interface QueryCompareExpression {
  /**
   * Appends this expression's SQL to buffer and returns that same buffer; adtValuePairs is passed
   * on to any bind-variable handling.
   */
  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs);
}
