package com.elnovio.pl.system.database.query;

import java.util.Collection;
import java.util.List;

/**
 * This class is used to perform IN queries. The parameter is either a Collection of the values to
 * use in the IN statement or a QueryBuilder for a subquery.
 *
 */
class QueryCompareIn implements QueryCompareExpression {
  /**
   * Maximum number of values in one IN list; longer collections are split into several lists
   * joined by OR.
   */
  static final int MAX_EXPRESSIONS_IN_IN_LIST = 255;

  private final QueryTableColumn _column;
  private final QueryBuilder _subQuery;
  private final Collection<?> _valueList;

  public QueryCompareIn(QueryTableColumn queryColumn, QueryBuilder subQuery) {
    _column = queryColumn;
    _subQuery = subQuery;
    _valueList = null;
  }

  public QueryCompareIn(QueryTableColumn column, Collection<?> list) {
    _column = column;
    _subQuery = null;
    _valueList = list;
  }

  @Override
  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    // Both forms share the "ref IN (" prefix and the closing parenthesis below.
    appendPrefix(buffer);
    if (_subQuery != null) {
      _subQuery.appendSqlTo(buffer, adtValuePairs);
    } else {
      createList(buffer, adtValuePairs);
    }
    buffer.append(")");
    return buffer;
  }

  private void appendPrefix(SqlStringBuilder buffer) {
    buffer.append(_column.getReferenceName()).append(" IN (");
  }

  /**
   * For example, 600 values give "c IN (255 values) OR c IN (255 values) OR c IN (90 values)". An
   * empty collection leaves the parentheses empty.
   */
  private void createList(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    boolean needJoin = false;
    int count = 0;
    for (Object value : _valueList) {
      count++;
      if (count > MAX_EXPRESSIONS_IN_IN_LIST) {
        // Too many values for one list: continue in a new "OR column IN (" list,
        // which starts with this value
        buffer.append(") OR ");
        appendPrefix(buffer);
        // Reset to 1 because the current value opens the new list; needJoin stays true, so the
        // next value gets a comma.
        count = 1;
      } else if (needJoin) {
        buffer.append(", ");
      } else {
        needJoin = true;
      }

      AbstractSqlBuilder.maybeUseBindVariable(buffer, adtValuePairs, _column, value);
    }
  }
}
