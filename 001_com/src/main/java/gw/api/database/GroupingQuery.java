/*
 * Wraps a QueryImpl so Gosu code can run it, log it and combine it with other queries. Every
 * method reaches the wrapped query through getRawQuery. withLogSQL changes that shared QueryImpl
 * in place and returns this. intersect and union leave this wrapper alone and return a new
 * GroupingQuery around the combined QueryImpl.
 */
package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class GroupingQuery<T extends KeyableBean> implements IQuery<T> {
		
	private QueryImpl _query;
		
	/**
   * Constructor to access the QueryImpl code
   * @param query the QueryImpl part of this query
   */
	@Scriptable(ScriptabilityModifier.HIDDEN)
  GroupingQuery(QueryImpl query) {
      // The reference is kept as given, so any other holder of the same QueryImpl sees changes
      // made through this wrapper.
      _query = query;
  }

	@Scriptable
	public IQueryBeanResult<T> select() {
      QueryImpl query=getRawQuery();
      // The result is the wrapped query's own processor, not a snapshot, so it reflects the query
      // as it is at call time.
      return query.getProcessor();
	}

	@Scriptable
	public boolean isLogSQL() {
		return getRawQuery().isLogSQLForQuery();
	}

	@Scriptable
	public GroupingQuery<T> withLogSQL(boolean logSQL) {
        QueryImpl query=getRawQuery();
        // Mutates the underlying QueryImpl rather than a copy, then returns this so calls can be
        // chained.
        query.setLogSQLForQuery(logSQL);
		return this;
	}

	@gw.lang.Deprecated("This method returns an object internal to implementation. Please do not use.")
	public QueryImpl getRawQuery() {
        return _query;
	}

	public void setRootName(String name) {
        getRawQuery().setRootName(name);
	}

	@Scriptable
	public String toString() {
		// The text comes from the result processor that select returns, not from the query object
		// itself.
		return select().toString();
	}

	@Scriptable
	public GroupingQuery<T> intersect(IQuery<T> query) {
		QueryImpl queryImpl = getRawQuery();
		// The combined result is cast to QueryImpl, so a combination that yields any other type
		// throws ClassCastException here.
		return new GroupingQuery<T>((QueryImpl) queryImpl.intersect(query.getRawQuery()));
	}

	@Scriptable
	public GroupingQuery<T> union(IQuery<T> query) {
		QueryImpl queryImpl = getRawQuery();
		return new GroupingQuery<T>((QueryImpl) queryImpl.union(query.getRawQuery()));
	}


	@Scriptable
  public IEntityType getEntityType() {
		return getRawQuery().getQueryType();
	}
}
