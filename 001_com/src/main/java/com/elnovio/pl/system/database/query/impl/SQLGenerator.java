/*
 * Collects select and order-by column paths onto a TableObjectImpl, noting whether any of them
 * uses an aggregate SQL function. generateSQL then builds the SQL data from that table object and
 * passes it, with the stored lists, to a new GeneratedSQLDataImpl. The add methods register paths
 * on the table object, which the builder reads, so they run before generateSQL. _selectColumns
 * stays null until addSelectColumns is called.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.TableObjectImpl;

import java.util.ArrayList;
import java.util.List;

public class SQLGenerator
{
  TableObjectImpl _tableObject;
  /**
   * Once set, this flag stays true; an aggregate in either the select list or the order-by list
   * sets it.
   */
  private boolean _isAggregateSearch = false;
  private List<QueryColumnBeanPath> _selectColumns;
  private List<OrderByColumn> _orderByColumns = new ArrayList<OrderByColumn>();
  private boolean _distinct;

  public SQLGenerator( TableObject tableObject, boolean distinct )
  {
    _tableObject = (TableObjectImpl)tableObject;
    _distinct = distinct;
  }

  public void addSelectColumns( List<QueryColumnBeanPath> selectColumns )
  {
    // Keeps the caller's list itself. Paths that includeInSelectStatement excludes still affect
    // the aggregate flag and are still passed to generate.
    _selectColumns = selectColumns;
    for( QueryColumnBeanPath beanPathMetadata : selectColumns)
    {
      if( beanPathMetadata.getSqlFunction() != null
          && beanPathMetadata.getSqlFunction().isAggregate() )
      {
        _isAggregateSearch = true;
      }
      if( beanPathMetadata.includeInSelectStatement() )
      {
        _tableObject.addSelectPath( beanPathMetadata );
      }
    }
  }

  public void addOrderByColumns( List<OrderByColumn> columns )
  {
    // Replaces the default empty list, so generateSQL passes an empty list rather than null when
    // no order-by columns were added.
    _orderByColumns = columns;
    for( OrderByColumn obColumn : columns )
    {
      QueryColumnBeanPath beanPathMetadata = obColumn.getSortColumn();
      if( beanPathMetadata.getSqlFunction() != null
          && beanPathMetadata.getSqlFunction().isAggregate() )
      {
        _isAggregateSearch = true;
      }
      if( beanPathMetadata.includeInSelectStatement() )
      {
        _tableObject.addOrderByPath( beanPathMetadata );
      }
    }
  }


  public GeneratedSQLData generateSQL( DBQuerySupport dbSupport )
  {
    SQLData data = TableObjectSQLBuilder.generateSQLDataForBaseTable( dbSupport, _tableObject );
    GeneratedSQLData genData = new GeneratedSQLDataImpl();
    // Stays null when there is no having restriction; otherwise it collects the columns that
    // restriction references.
    List<DBColumnData> havingColumns = null;
    if (_tableObject.getHavingRestriction() != null) {
      havingColumns = new ArrayList<DBColumnData>();
      _tableObject.getHavingRestriction().addReferencedColumns(havingColumns);
    }
    genData.generate( _distinct, _selectColumns, data.getSelectList(), data.getFromClause(),
      data.getWhereClause(), data.getHavingClause(), _orderByColumns, data.getOrderByList(),
      _isAggregateSearch, havingColumns );
    return genData;
  }

}
