/*
 * Reports on the query executions recorded for this consistency check run. Every method builds a
 * fresh query filtered to executions whose run is this object, adds its own conditions, and either
 * counts the matches or copies them into a new list. Nothing is cached, so each call reads the
 * database again. Status comes from the start and end times, and errors come from a row count
 * above zero.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.DBConsistCheckQueryExec;
import com.elnovio.pl.system.database.DBConsistCheckRun;
import com.elnovio.pl.system.database.gen.DBConsistCheckRunStub;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;

import java.util.ArrayList;
import java.util.List;

public class DBConsistCheckRunImpl extends DBConsistCheckRunStub implements DBConsistCheckRun {

  public int getNumAllExec() {
    Query<DBConsistCheckQueryExec> query = new Query<>(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, this);
    // Counts every execution of this run, whatever its state.
    return query.select().getCount();
  }

  public int getNumErrorExecs() {
    Query<DBConsistCheckQueryExec> query = new Query<>(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, this);
    // An execution with zero rows does not count as an error.
    query.compare(DBConsistCheckQueryExec.NUMROWS_PROP.get(), Relop.GreaterThan, StaticInt.get(0));
    return query.select().getCount();
  }

  public int getNumExecsNotStarted() {
    Query<DBConsistCheckQueryExec> query = new Query<>(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, this);
    // Comparing to null with Equals selects executions that have no start time.
    query.compare(DBConsistCheckQueryExec.STARTTIME_PROP.get(), Relop.Equals, null);
    return query.select().getCount();
  }

  public int getNumExecsInProgress() {
    Query<DBConsistCheckQueryExec> query = new Query<>(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, this);
    query.compare(DBConsistCheckQueryExec.STARTTIME_PROP.get(), Relop.NotEquals, null);
    // Started but not ended: the start time is set and the end time is not.
    query.compare(DBConsistCheckQueryExec.ENDTIME_PROP.get(), Relop.Equals, null);
    return query.select().getCount();
  }

  public int getNumExecsFinished() {
    Query<DBConsistCheckQueryExec> query = new Query<>(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, this);
    // Only the end time is checked, so the start time plays no part here.
    query.compare(DBConsistCheckQueryExec.ENDTIME_PROP.get(), Relop.NotEquals, null);
    return query.select().getCount();
  }

  public List<DBConsistCheckQueryExec> getAllQueryExecs() {
    Query<DBConsistCheckQueryExec> query = new Query<>(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, this);
    IQueryBeanResult<DBConsistCheckQueryExec> iQueryBeanResult = query.select();
    // Ordered by table name, with the check type breaking ties among executions of the same table.
    iQueryBeanResult.orderBy(DBConsistCheckQueryExec.TABLENAME_PROP.get())
      .thenBy(DBConsistCheckQueryExec.CONSISTENCYCHECKTYPE_PROP.get());
    // The query result is copied into a new ArrayList, and the caller receives that list.
    List<DBConsistCheckQueryExec> list = new ArrayList<DBConsistCheckQueryExec>();
    for (DBConsistCheckQueryExec dbConsistCheckQueryExec : iQueryBeanResult) {
      list.add(dbConsistCheckQueryExec);
    }
    return list;
  }

  public List<DBConsistCheckQueryExec> getQueryExecsWithErrors() {
    Query<DBConsistCheckQueryExec> query = new Query<>(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, this);
    // Uses the same conditions as getNumErrorExecs, so this list holds the executions that method
    // counts.
    query.compare(DBConsistCheckQueryExec.NUMROWS_PROP.get(), Relop.GreaterThan, StaticInt.get(0));
    IQueryBeanResult<DBConsistCheckQueryExec> iQueryBeanResult = query.select();
    iQueryBeanResult.orderBy(DBConsistCheckQueryExec.TABLENAME_PROP.get())
      .thenBy(DBConsistCheckQueryExec.CONSISTENCYCHECKTYPE_PROP.get());
    List<DBConsistCheckQueryExec> list = new ArrayList<DBConsistCheckQueryExec>();
    for (DBConsistCheckQueryExec dbConsistCheckQueryExec : iQueryBeanResult) {
      list.add(dbConsistCheckQueryExec);
    }
    return list;
  }
}
