/*
 * Where-clause node for updates that keeps its table, so IN conditions on DynPropertyInfo columns
 * and nested OR groups resolve against the same table as their parent.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.commons.metadata.types.DynPropertyInfo;

public class UpdateWhere extends BaseSubExpression {

  private QueryTable _table;
  
  public UpdateWhere(QueryTable table) {
    // With no logic given, conditions at this level are joined with AND.
    this(table, QueryLogic.AND);
  }

  public UpdateWhere(QueryTable table, QueryLogic logic) {
    super(table, logic);
    _table = table;
  }
  
  public QueryCompareIn addIn(DynPropertyInfo column, QueryBuilder subQuery) {
    return addIn(_table.fetchColumn(column), subQuery);
  }
 
  public QueryBuilder addIn(DynPropertyInfo column) {
    QueryBuilder subQuery = new QueryBuilder();
    // The new, empty subquery is attached as an IN target before it is returned, for the caller to
    // fill.
    addIn(column, subQuery);
    return subQuery;
  }

  public UpdateWhere addOr() {
    // Adds a child node whose own conditions are joined with OR and returns it, so the caller adds
    // conditions to the returned node rather than to this one.
    return addSubExpression(createSubExpression(QueryLogic.OR));
  }

  private UpdateWhere createSubExpression(QueryLogic logic) {
    return new UpdateWhere(_table, logic);
  }

}
