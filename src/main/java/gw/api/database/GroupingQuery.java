/*
 * Wraps one combined QueryImpl so it can be used through IQuery, and every method forwards to that
 * held query. select returns the query's processor, and row selection turns the columns into bean
 * paths and passes them to that processor. union and intersect each return a new wrapper around
 * the combined result, while withLogSQL changes the shared query in place and returns this.
 */
package gw.api.database;

import com.google.common.base.Preconditions;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.QueryColumnUtil;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

import java.util.List;

/**
 * A query produced by combining queries with union or intersect.
 */
@PublishInGosu
public class GroupingQuery<T extends Bean> implements IQuery<T> {

  private QueryImpl _query;

  GroupingQuery(QueryImpl query) {
    _query = query;
  }

  public IQueryBeanResult<T> select() {
    return _query.getProcessor();
  }

  public IQueryResult<T, QueryRow> select(IQuerySelectColumn... columns) {
    // Row queries need at least one column, so an empty varargs call fails here with the localized
    // message before the processor is reached.
    Preconditions.checkArgument(columns.length > 0, DisplayKey.get("Java.Query.InvalidEmptyRowQuerySelectColumn"));
    List<QueryColumnBeanPath> queryColumns = QueryColumnUtil.getRowQueryColumnBeanPathList(columns);
    // The processor's select takes an array, so the list built from the columns is copied into one
    // of matching size.
    QueryColumnBeanPath[] queryColumnArray = queryColumns.toArray(new QueryColumnBeanPath[queryColumns.size()]);
    return ((DBQueryProcessor) select()).select(queryColumnArray);
  }

  public boolean isLogSQL() {
    return _query.isLogSQLForQuery();
  }

  public GroupingQuery<T> withLogSQL(boolean logSQL) {
    _query.setLogSQLForQuery(logSQL);
    return this;
  }

  public QueryImpl getRawQuery() {
    return _query;
  }

  public void setRootName_Beware(String rootName) {
    _query.setRootName(rootName);
  }

  public boolean hasRestrictions() {
    return _query.hasRestrictions();
  }
  
  /**
   * The text comes from the processor, so it shows the query as select would run it.
   */
  public String toString() {
    return select().toString();
  }

  @Deprecated
  public GroupingQuery<T> intersect(IQuery<T> intersectQuery) {
    QueryImpl queryImpl = (QueryImpl) _query.intersect(intersectQuery.getRawQuery());
    return new GroupingQuery<T>(queryImpl);
  }

  public GroupingQuery<T> union(IQuery<T> unionQuery) {
    QueryImpl queryImpl = (QueryImpl) _query.union(unionQuery.getRawQuery());
    return new GroupingQuery<T>(queryImpl);
  }

  public IEntityType getEntityType() {
    return _query.getQueryType();
  }

}
