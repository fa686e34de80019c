/*
 * Reports progress and results of a database consistency check run by querying the query-execution
 * records that point to the wrapped run. Each count builds a fresh query through createQuery, lets
 * a QueryFilter add conditions and returns the row count. The list methods use the same base
 * query, order by table name then check type, and copy the rows into a new list. Nothing is
 * cached, so every call goes to the database.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.DBConsistCheckQueryExec;
import entity.DBConsistCheckRun;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QuerySelectColumns;
import gw.api.database.Relop;
import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.List;

public class DBConsistCheckRunImpl extends AbstractKeyableBeanProxy implements DBConsistCheckRunPublicMethods {

  public DBConsistCheckRunImpl(DBConsistCheckRun owner) {
    super(owner);
  }

  @Override
  protected DBConsistCheckRun getOwner() {
    return (DBConsistCheckRun) super.getOwner();
  }

  // The following entity public methods

  /* Number of total checks which will be run */
  public int getNumAllExec() {
    // An empty filter counts every execution belonging to this run.
    return getCountOfDBConsistCheckQueryExec(new QueryFilter() {
      public void filter(Query<DBConsistCheckQueryExec> query) {
      }
    });

  }

  /* Number of total checks which have produced warnings/errors in this run */
  public int getNumErrorExecs() {
    return getCountOfDBConsistCheckQueryExec(new QueryFilter() {
      public void filter(Query<DBConsistCheckQueryExec> query) {
        query.compare(DBConsistCheckQueryExec.NUMROWS_PROP.get(), Relop.GreaterThan, StaticInt.get(0));
      }
  });

  }

  /* Number of checks which have not yet started to be executed */
  public int getNumExecsNotStarted() {
    // Derived from three values rather than queried directly: a total of 10 with 3 in progress and
    // 5 finished gives 2 not started.
    return getTotalNumChecks()  - getNumExecsInProgress() - getNumExecsFinished();
  }

  /* Number of checks which have started execution, but have not yet finished */
  public int getNumExecsInProgress() {
    return getCountOfDBConsistCheckQueryExec(new QueryFilter() {
         public void filter(Query<DBConsistCheckQueryExec> query) {
           // In progress means a start time is set but no end time yet; any row with an end time
           // counts as finished, whatever its start time.
           query.compare(DBConsistCheckQueryExec.STARTTIME_PROP.get(), Relop.NotEquals, null);
           query.compare(DBConsistCheckQueryExec.ENDTIME_PROP.get(), Relop.Equals, null);
         }
       });
  }

  /* Number of checks which have finished execution */
  public int getNumExecsFinished() {
    return getCountOfDBConsistCheckQueryExec(new QueryFilter() {
      public void filter(Query<DBConsistCheckQueryExec> query) {
        query.compare(DBConsistCheckQueryExec.ENDTIME_PROP.get(), Relop.NotEquals, null);
      }
    });
  }

  public List<DBConsistCheckQueryExec> getAllQueryExecs(){

    Query<DBConsistCheckQueryExec> oQuery = createQuery();

    final IQueryBeanResult<DBConsistCheckQueryExec> oResults = oQuery.select();
    // Sorts by table name first, with the consistency check type breaking ties.
    oResults.orderBy(DBConsistCheckQueryExec.TABLENAME_PROP.get()).thenBy(QuerySelectColumns.path(DBConsistCheckQueryExec.CONSISTENCYCHECKTYPE_PROP.get()));

    List<DBConsistCheckQueryExec> returnValue = new ArrayList<DBConsistCheckQueryExec>();
    for (DBConsistCheckQueryExec oResult : oResults) {
      returnValue.add(oResult);
    }
    return returnValue;
  }

  public List<DBConsistCheckQueryExec> getQueryExecsWithErrors(){

    Query<DBConsistCheckQueryExec> oQuery = createQuery();
    // Only executions whose row count is above zero are treated as having errors, the same test
    // getNumErrorExecs uses.
    oQuery.compare(DBConsistCheckQueryExec.NUMROWS_PROP.get(), Relop.GreaterThan, StaticInt.get(0));

    final IQueryBeanResult<DBConsistCheckQueryExec> oResults = oQuery.select();
    oResults.orderBy(DBConsistCheckQueryExec.TABLENAME_PROP.get()).thenBy(QuerySelectColumns.path(DBConsistCheckQueryExec.CONSISTENCYCHECKTYPE_PROP.get()));
    List<DBConsistCheckQueryExec> returnValue = new ArrayList<DBConsistCheckQueryExec>();
    for (DBConsistCheckQueryExec oResult : oResults) {
      returnValue.add(oResult);
    }
    return returnValue;
  }


  private int getCountOfDBConsistCheckQueryExec(QueryFilter queryFilter) {
    Query<DBConsistCheckQueryExec> oQuery = createQuery();
    queryFilter.filter(oQuery);

    return oQuery.select().getCount();
  }

  private Query<DBConsistCheckQueryExec> createQuery(){
    Query<DBConsistCheckQueryExec> oQuery =  Queries.createQuery(DBConsistCheckQueryExec.TYPE.get());
    // Every query is scoped to executions of this run; without this condition the counts and lists
    // would cover all runs.
    oQuery.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, getOwner());

    return oQuery;
  }

  public Integer getTotalNumChecks() {
    // Prefers the stored total; when that field is null it falls back to getNumAllExec on the
    // owner.
    Integer returnValue = (Integer) getOwner().getFieldValue(DBConsistCheckRun.TOTALNUMCHECKS_PROP.get());
    if (returnValue == null) {
      returnValue = getOwner().getNumAllExec();
    }

    return returnValue.intValue();

  }

  /**
   * Callback that adds conditions to an already run-scoped query before that query is counted.
   */
  private interface QueryFilter {
    public void filter(Query<DBConsistCheckQueryExec> query);
  }
}
