/*
 * Builds the condition list of a query on top of BaseSubExpression, combining entries with AND by
 * default. The join overloads turn links, properties or metadata into QueryTableColumns through
 * the shared namespace and add a QueryJoin. addOr nests a child that combines its own entries with
 * OR.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.LinkColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;

public class QueryWhere extends BaseSubExpression {

  public QueryWhere(QueryTableNameSpace tableNameSpace) {
    this(tableNameSpace, QueryLogic.AND);
  }

  public QueryWhere(QueryTableNameSpace tableNameSpace, QueryLogic logic) {
    super(tableNameSpace, logic);
  }


  public QueryJoin addJoin(LinkColumnMetadata link) {
    return addJoin(_tableNameSpace.fetchColumn(link));
  }

  public QueryJoin addJoin(ILinkPropertyInfo link) {
    return addJoin(TableMetadata.getColumnMetadata(link).asLink());
  }

  public QueryJoin addJoin(QueryTableColumn foreignColumn) {
    // The primary side is the ID property of the entity the link points to, fetched through the
    // same namespace, so the join renders as "ID reference = link reference".
    IEntityPropertyInfo primaryColumn = foreignColumn.getMetadata().asLink().getForeignEntity().getIDProperty(); // typically the ID column
    QueryTableColumn primaryQueryColumn = _tableNameSpace.fetchColumn(primaryColumn);
    return addJoin(primaryQueryColumn, foreignColumn);
  }

  /**
   * Unlike the other overloads, this one returns nothing, so the created join is not handed back.
   */
  public void addJoin(DBColumnMetadata column1, QueryTableColumn column2) {
    addJoin(_tableNameSpace.fetchColumn(column1), column2);
  }

  public QueryJoin addJoin(IEntityPropertyInfo column1, QueryTableColumn column2) {
    QueryTableColumn queryColumn1 = _tableNameSpace.fetchColumn(column1);
    return addJoin(queryColumn1, column2);
  }

  public QueryJoin addJoin(IEntityPropertyInfo column1, IEntityPropertyInfo column2) {
    QueryTableColumn queryColumn1 = _tableNameSpace.fetchColumn(column1);
    QueryTableColumn queryColumn2 = _tableNameSpace.fetchColumn(column2);
    return addJoin(queryColumn1, queryColumn2);
  }

  private QueryJoin addJoin(QueryTableColumn queryColumn1, QueryTableColumn column2) {
    // Every public join overload ends here, where the QueryJoin is built and added.
    return addExpression(new QueryJoin(queryColumn1, column2));
  }

  public QueryJoin addJoin(DBColumnMetadata column1, IColumnPropertyInfo column2) {
    return addJoin(_tableNameSpace.fetchColumn(column1), _tableNameSpace.fetchColumn(column2));
  }

  public QueryWhere addOr() {
    // The nested where shares this namespace, so columns fetched inside it resolve to the same
    // tables.
    return addSubExpression(new QueryWhere(_tableNameSpace, QueryLogic.OR));
  }
}
