package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.SelectColumn;
import com.elnovio.pl.system.database.impl.TypelistOrderbySelectColumn;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.entity.IEntityPropertyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implements data for a sql handler and creates the SQL for it.
 * Order of SQL statements:
 * <ul>
 * <li> SELECT
 * <li> FROM
 * <li> WHERE
 * <li> GROUPBY
 * <li> HAVING
 * <li> ORDERBY
 * </ul>
 */
public class GeneratedSQLDataImpl implements GeneratedSQLData {

  /**
   * Every field except _wrappedValues and _distinct is set only by generate. _orderByClause stays
   * null when there are no order-by columns.
   */
  private String _selectList;
  private SQLDataHolder _fromClause;
  private SQLDataHolder _havingClause;
  private SQLDataHolder _whereClause;
  private String _groupByClause;
  private String _orderByClause;
  private List<ADTValuePair> _wrappedValues;
  private boolean _distinct;
  /**
   * {@inheritDoc}
   */
  @Override
  public void generate(boolean distinct, List<QueryColumnBeanPath> columns,
                       Map<QueryColumnBeanPath, SelectColumn> allColumns, SQLDataHolder queryFromClause,
                       SQLDataHolder queryWhereClause, SQLDataHolder queryHavingClause, List<OrderByColumn> orderbyColumns,
                       Map<QueryColumnBeanPath, SelectColumn> orderbyColumnsMap, boolean aggregated,
                       List<DBColumnData> havingColumns) {
    this._distinct = distinct;
    _fromClause = queryFromClause;
    _whereClause = queryWhereClause;
    _havingClause = queryHavingClause;
    // Aliases are assigned first so that the select list written next can carry them. Aliases
    // already set make a second generate on the same columns fail.
    buildSelectColumnAliases(columns, allColumns);

    //Insert the select columns
    StringBuffer selectBuf = new StringBuffer(allColumns.size() * 10);
    // The select list keeps aggregates and aliases. The GROUP BY list below leaves both out,
    // because grouping on an aggregate or an alias is not valid SQL.
    colListToString(selectBuf, columns, allColumns, true, true);

    // A non-empty HAVING clause forces a GROUP BY even when the caller passed aggregated as false.
    aggregated |= _havingClause != null && _havingClause.getSqlText().length() > 0; //add group by if we have a having clause

    //Include the group by columns only if the function includes an aggregate.
    //We cannot simply look for the presence of group by columns, since the select sql might
    //return a scalar.
    StringBuffer gbBuf = aggregated ? new StringBuffer(allColumns.size() * 10) : new StringBuffer();
    if (aggregated) {
      colListToString(gbBuf, columns, allColumns, false, false);
    }

    //Order By SQL
    if (orderbyColumns.size() > 0) {
      StringBuffer obBuf = new StringBuffer();
      boolean addedOBColumn = false;
      for (OrderByColumn column : orderbyColumns) {
        QueryColumnBeanPath columnName = column.getSortColumn();
        SelectColumn selectColumn = allColumns.get(columnName);
        //Prefer the order by column if it refers to a different leaf property
        if ((selectColumn == null) || ((orderbyColumnsMap.get(columnName) != null)
                && (orderbyColumnsMap.get(columnName).getLeafProperty() != selectColumn.getLeafProperty()))) {
          // The order-by column is used when the sort path is not selected at all, or when it
          // resolves to a different leaf property object than the selected one.
          selectColumn = orderbyColumnsMap.get(columnName);
        }
        // A sort path found in neither map adds nothing to ORDER BY.
        if (selectColumn != null) {
          if (addedOBColumn) {
            obBuf.append(", ");
          }
          addedOBColumn = true;
          selectColumn.appendOrderBySQL(obBuf, column.getDirection());
          //Check if order by column is an aggregate
          if (aggregated && (!selectColumn.isAggregate())) {
            //Only Add to group by if the selectColumn was generated for the order by purpose only
            if ((selectColumn instanceof TypelistOrderbySelectColumn) || (allColumns.get(columnName) == null)) {
              if (gbBuf.length() > 0) {
                gbBuf.append(", ");
              }
              selectColumn.appendSQL(gbBuf, false);
            }
          }
        }
      }
      _orderByClause = obBuf.toString();
    }

    // add non-aggregate having columns, except constant functions, to the group by list
    if (havingColumns != null) {
      for (DBColumnData havingColumn : havingColumns) {
        if (aggregated && (!havingColumn.isAggregate())) {
          // Constant functions need no grouping, so they are skipped. Every other non-aggregate
          // HAVING column is grouped.
          if (((!(havingColumn instanceof SQLFunctionColumn))
                  || (!(((SQLFunctionColumn) havingColumn).getFunction()
                  instanceof ConstantFunction)))) {
            if (gbBuf.length() > 0) {
              gbBuf.append(", ");
            }
            havingColumn.appendColumnSQL(true, gbBuf);
          }
        }
      }
    }

    this._groupByClause = gbBuf.toString();
    this._selectList = selectBuf.toString();
  }

  public List<ADTValuePair> getWrappedValues() {
    return _wrappedValues;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setWrappedValues(List<ADTValuePair> wrappedValues) {
    this._wrappedValues = wrappedValues;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSelectList() {
    return _selectList;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SQLDataHolder getFromClause() {
    return _fromClause;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SQLDataHolder getHavingClause() {
    return _havingClause;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SQLDataHolder getWhereClause() {
    return _whereClause;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getGroupByClause() {
    return _groupByClause;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getOrderByClause() {
    return _orderByClause;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SQLDataHolder getSQL(boolean addOrderBy) {
    // Bind values are appended in text order: FROM, WHERE, HAVING, then wrapped values. That order
    // must keep matching the placeholders.
    SQLDataHolder info = new SQLDataHolder();
    //SELECT & FROM
    info.getSqlText().append("SELECT ");
    if (_distinct) {
      info.getSqlText().append("DISTINCT ");
    }
    info.getSqlText().append(getSelectList());
    info.getSqlText().append(" FROM ").append(getFromClause().getSqlText().toString());
    info.getValues().addAll(getFromClause().getValues());
    //WHERE
    StringBuffer sqlText = getWhereClause().getSqlText();
    if (!StringUtils.isBlank(sqlText.toString())) {
      info.getSqlText().append(" WHERE ").append(sqlText);
    }
    // WHERE values are added even when the WHERE text is blank.
    info.getValues().addAll(getWhereClause().getValues());
    //GROUP BY
    String gb = getGroupByClause();
    if ((gb != null) && (gb.length() > 0)) {
      info.getSqlText().append(" GROUP BY ").append(gb);
    }
    //HAVING
    SQLDataHolder having = getHavingClause();
    if (!having.isEmpty()) {
      info.getSqlText().append(" HAVING ").append(having.getSqlText());
      info.getValues().addAll(having.getValues());
    }
    //ORDER BY
    String ob = getOrderByClause();
    // With addOrderBy false, the ORDER BY text is left out of the SQL, but it is still stored on
    // the holder below.
    if (addOrderBy && (ob != null) && (ob.length() > 0)) {
      info.getSqlText().append(" ORDER BY ").append(ob);
    }
    //WRAP
    if (_wrappedValues != null) {
      // Wrapped values come last, after every clause's values, so they bind to the placeholders
      // that follow the whole statement.
      info.getValues().addAll(_wrappedValues);
    }

    info.setOrderByClause(ob);
    return info;
  }

  /**
   * Fills in any aliases we need for the columns so we can map this to entities during execution.
   * There are two cases:
   * <ol>
   * <li> An entity - this was one of the fields/properties of the entity we were selecting from
   * <li> Everything else - this was for a scalar, or a field added for ordering
   * </ol>
   */
  private void buildSelectColumnAliases(List<QueryColumnBeanPath> path, Map<QueryColumnBeanPath, SelectColumn> selectList) {
    int colnumber = 0;
    // The removals work on a copy, so the caller's map is left intact. Whatever is left in the
    // copy afterwards is the set of columns not named in the path list.
    Map<QueryColumnBeanPath, SelectColumn> map = new HashMap<>(selectList);
    for (QueryColumnBeanPath pathMetadata : path) {
      // Only the first occurrence of a path removes it. A repeat finds the same column through
      // selectList, gets no new alias, but still uses up a number.
      SelectColumn column = map.remove(pathMetadata);
      if (column == null) {
        column = selectList.get(pathMetadata);
        assert (column != null) : "Column " + pathMetadata.getFullPath() + " not found in select list " + map;
      } else {
        if (pathMetadata.getQueryableProperty() instanceof IEntityPropertyInfo) {
          assert (column.getAlias() == null) : "Alias already set for column";
          column.setAlias("col" + colnumber);
        } else {
          // no alias for non-entity properties
          continue;
        }
      }
      colnumber++;
    }
    // do the remaining, just getting them aliases
    for (Map.Entry<QueryColumnBeanPath, SelectColumn> entry : map.entrySet()) {
      SelectColumn column = entry.getValue();
      if (column.getAlias() != null) {
        throw new IllegalStateException("Alias already set for column");
      }
      column.setAlias("col" + colnumber);
      colnumber++;
    }
  }

  /**
   * Generates SQL text for the list of columns
   * @param buf input buffer
   * @param path column paths
   * @param qSelectList classes needed
   * @param includeAggregates include aggregate columns into list
   * @param includeAlias if an alias needs to be included for the List
   */
  private void colListToString(StringBuffer buf, List<QueryColumnBeanPath> path,
                               Map<QueryColumnBeanPath, SelectColumn> qSelectList, boolean includeAggregates, boolean includeAlias) {
    //Insert the select columns
    Map<QueryColumnBeanPath, SelectColumn> map = new HashMap<>(qSelectList);
    // This remembers columns already written, so that a repeated path can reuse its column.
    Map<QueryColumnBeanPath, SelectColumn> removedColumns = new HashMap<>();
    for (QueryColumnBeanPath pathMetadata : path) {
      // Paths not in the SELECT statement stay in the map, so their columns may still be written
      // among the extras below.
      if (pathMetadata.includeInSelectStatement()) {
        SelectColumn column = map.remove(pathMetadata);
        if (column instanceof TypelistOrderbySelectColumn) {
          // Typelist sort columns are put back into the map so that they are also written as extra
          // order-by columns.
          map.put(pathMetadata, column);
        }
        boolean isDuplicate = false;
        if (column == null) {
          column = removedColumns.get(pathMetadata);
          isDuplicate = true;
        }
        assert (column != null) : "Could not find field data for " + pathMetadata.getFullPath();
        removedColumns.put(pathMetadata, column);
        if (column.includeInSelect()  && (includeAggregates || !column.isAggregate())) {
          if (buf.length() > 0) {
            buf.append(", ");
          }
          // A repeated path is written without an alias, so two select items never share one.
          column.appendSQL(buf, includeAlias && !isDuplicate);
        }
      }
    }
    // Add extra columns, if any
    for (SelectColumn column : map.values()) {
      if (column.includeInSelect()  && (includeAggregates || !column.isAggregate())) {
        if (buf.length() > 0) {
          buf.append(", ");
        }
        column.appendSQLForExtraOrderByColumnInSelectList(buf, includeAlias);
      }
    }
  }
}
