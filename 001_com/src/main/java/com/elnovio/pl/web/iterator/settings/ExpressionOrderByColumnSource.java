/*
 * Turns a list of sort expressions into database order-by columns for an iterator's query. Each
 * expression is resolved against a root entity type. That type comes from the query result's own
 * type when the result is a bean result, and otherwise from the lazily loaded iterator entry type.
 */
package com.elnovio.pl.web.iterator.settings;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.types.WidgetSortDirection;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.util.ArrayList;
import java.util.List;

public class ExpressionOrderByColumnSource implements OrderByColumnSource {

  public ExpressionOrderByColumnSource(LazyType iteratorEntryType, List<? extends BaseMethodCall> expressions) {
    _expressions = expressions;
    _iteratorEntryType = iteratorEntryType;
  }

  @SuppressWarnings({"unchecked"})
  public OrderByColumn[] getOrderByColumns(WidgetSortDirection sortDirection, IQueryResult result) {
    // The initial capacity allows two columns per expression, and the list grows if an entity
    // contributes more.
    List<OrderByColumn> columns = new ArrayList<OrderByColumn>(_expressions.size() *2);
    for (BaseMethodCall expression : _expressions) {
      addOrderByColumns(expression, columns, result);
    }
    // Columns are flipped only after all of them are built, so a descending request reverses every
    // column that was added.
    if(sortDirection == WidgetSortDirection.DESCENDING) {
      for (OrderByColumn orderByColumn : columns) {
        orderByColumn.flipDirection();
      }
    }
    return columns.toArray(new OrderByColumn[columns.size()]);
  }

  @SuppressWarnings({"unchecked"})
  private void addOrderByColumns(BaseMethodCall expression, List<OrderByColumn> columns, IQueryResult result) {
    IEntityType rootType = (IEntityType) _iteratorEntryType.get();  
    if (result instanceof IQueryBeanResult) {
      // A query type wraps an entity type, so it is unwrapped before the cast to IEntityType.
      IType type = ((IQueryBeanResult) result).getIntrinsicType();
      if (type instanceof IQueryType){
        type = ((IQueryType) type).getEntityType();
      }
      rootType = (IEntityType) type;
    }
    String expr = expression.getCodeString();
    // Everything after the first dot is the property path from the root, so "x.Foo.Bar" sorts on
    // Foo.Bar. With no dot, the entity's display-name sort columns are used, or ID when it has
    // none.
    int index = expr.indexOf(".");
    if (index != -1) {
      String pathFromRoot = expr.substring(index + 1);
      QueryColumnBeanPath beanPath = new QueryColumnBeanPath(rootType, pathFromRoot);
      columns.add(new OrderByColumn(beanPath, 0));
    } else {
      Entity entityType = PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntity(rootType);
      if (entityType != null){
        List<OrderByColumn> sortColumns = entityType.getSortColumns(rootType.getRelativeName());
        for(OrderByColumn sortColumn: sortColumns){
          columns.add(sortColumn);
        }
      } else {
        QueryColumnBeanPath beanPath = new QueryColumnBeanPath(rootType, "ID");
        columns.add(new OrderByColumn(beanPath, 0));
      }
    }
  }

  private List<? extends BaseMethodCall> _expressions;
  private LazyType _iteratorEntryType;

}
