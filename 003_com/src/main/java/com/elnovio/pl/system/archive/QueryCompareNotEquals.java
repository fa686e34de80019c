package com.elnovio.pl.system.archive;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.pl.util.ArgCheck;

import java.util.List;

/**
 * Represents an (<> v1 v2) expression in a SQL WHERE clause.
 *
 */
@Deprecated
class QueryCompareNotEquals
  implements QueryCompareExpression
{
  private final QueryTableColumn _column;
  private final Object _constant;

  /** Constructor.
    * @param column The first arg to <>.
    * @param constant The RHS.
    */
  @Deprecated
  public QueryCompareNotEquals( QueryTableColumn column, Object constant )
  {
    // The column is required because its reference name is written out. The constant is not
    // checked and may be null.
    ArgCheck.nonNull( column, "column" );
    _column = column;
    _constant = constant;
  }

  /** {@inheritDoc} */
  @Override
  @Deprecated
  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs)
  {
    // Under SQL comparison rules, rows whose column is NULL never satisfy <>.
    buffer.append( _column.getReferenceName() ).append(" <> ");
    AbstractSqlBuilder.maybeUseBindVariable( buffer, adtValuePairs, _column, _constant );
    return buffer;
  }

}
