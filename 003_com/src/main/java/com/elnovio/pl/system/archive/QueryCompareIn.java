package com.elnovio.pl.system.archive;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.Collection;
import java.util.List;

/** Represents an IN comparison expression.
  *
  */
@Deprecated
class QueryCompareIn
  implements QueryCompareExpression
{
  // maximum number of values per IN list; longer lists are split into OR'ed IN lists
  static final int MAX_EXPRESSIONS_IN_IN_LIST = 255;

  /**
   * Exactly one of _subQuery and _valueList is set, depending on which constructor was used.
   */
  private final QueryTableColumn _column;
  private final QueryBuilder _subQuery;
  private final Collection<?> _valueList;

  @Deprecated
  public QueryCompareIn( QueryTableColumn queryColumn, QueryBuilder subQuery )
  {
    _column = queryColumn;
    _subQuery = subQuery;
    _valueList = null;
  }

  /** Constructs the subclause object.
    * @param column The first argument to IN.
    * @param list The second argument to IN.
    */
  @Deprecated
  public QueryCompareIn( QueryTableColumn column, Collection<?> list )
  {
    _column = column;
    _subQuery = null;
    _valueList = list;
  }

  /** {@inheritDoc} */
  @Override
  @Deprecated
  public SqlStringBuilder appendSqlTo( SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs)
  {
    appendPrefix(buffer);
    if (_subQuery != null )
    {
      // The subquery writes its bind values into the same list, so they stay in placeholder order.
      _subQuery.appendSqlTo(buffer, adtValuePairs);
    }
    else
    {
      createList(buffer, adtValuePairs);
    }
    // Closes the last opened IN list or the subquery.
    buffer.append(")");
    return buffer;
  }

  private void appendPrefix(SqlStringBuilder buffer)
  {
    buffer.append( _column.getReferenceName() ).append( " IN (" );
  }

  private void createList(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs)
  {
    boolean needJoin = false;
    int count = 0;
    for(Object value : _valueList)
    {
      count++;
      // Long lists are split. For example, 600 values give "c IN (255 values) OR c IN (255) OR c
      // IN (90)". The 256th value starts a new list with no leading comma.
      if( count > MAX_EXPRESSIONS_IN_IN_LIST )
      {
        buffer.append(") OR ");
        appendPrefix(buffer);
        // the current value is the first one of the new list
        count = 1;
      }
      else
      {
        if( needJoin )
        {
          buffer.append( ", " );
        }
        else
        {
          needJoin = true;
        }
      }
      AbstractSqlBuilder.maybeUseBindVariable( buffer, adtValuePairs, _column, value );
    }
  }
}
