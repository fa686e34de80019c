/*
 * Builds the where part of an update query against one table, joining its conditions with AND
 * unless another logic is given, and lets callers nest OR groups or add IN conditions that take a
 * sub-query.
 */
package com.elnovio.pl.system.archive;

import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

/**
 * Represents the where clause for an update query.
 */
public class UpdateWhere extends BaseSubExpression
{
  private QueryTable _table;

  public UpdateWhere( QueryTable table ) {
    this( table, QueryLogic.AND );
  }

  public UpdateWhere( QueryTable table, QueryLogic logic ) {
    super( table, logic );
    _table = table;
  }

  @Deprecated
  public QueryCompareIn addIn( DynamicEntityPropertyInfoReference<?> column, QueryBuilder subQuery ) {

    // The property reference is resolved to a column of the table this clause was built with.
    return addIn( _table.fetchColumn( column ), subQuery );
  }

  @Deprecated
  public QueryBuilder addIn( DynamicEntityPropertyInfoReference<?> column ) {
    QueryBuilder subQuery = new QueryBuilder();
    addIn( column, subQuery );
    return subQuery;
  }

  public UpdateWhere addOr() {
    return addSubExpression( createSubExpression( QueryLogic.OR ) );
  }

  private UpdateWhere createSubExpression( QueryLogic logic ) {
    return new UpdateWhere( _table, logic );
  }

}
