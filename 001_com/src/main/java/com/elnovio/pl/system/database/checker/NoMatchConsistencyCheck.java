/*
 * Runs a counting SQL query through the shared database and turns its count into a
 * DBConsistencyCheckResult, passing only when the count is zero. Timing covers just the query. A
 * DBException from the query is logged and reported as a failed result instead of being thrown.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;

import java.util.Collection;

/**
 * A consistency check that runs the SQL statement and checks for 0 rows as
 * the return code to determine success vs. failure.
 */
public class NoMatchConsistencyCheck extends BaseConsistencyCheck {

  public NoMatchConsistencyCheck(String sqlString, String desc,
      AbstractTable table,
      ConsistencyCheckType consistencyCheckType, String queryToIdentifyRows) {
    super(sqlString, desc, table, consistencyCheckType, queryToIdentifyRows);
  }

  public NoMatchConsistencyCheck(String sqlString, String desc,
      Collection<? extends EntityNodeBase> specificSubtypes,
      AbstractTable table,
      ConsistencyCheckType consistencyCheckType, String queryToIdentifyRows) {
    super(sqlString, desc, specificSubtypes, table, consistencyCheckType, queryToIdentifyRows);
  }

  @Override
  public DBConsistencyCheckResult run() {
    long startTime = currentTimeMillis();
    Integer numMatches = null;
    try {
      // selectInteger is expected to return the single count value; a null is treated as zero
      // below, which counts as success.
      numMatches = DatabaseDependencies.getDatabase().selectInteger(_sqlString);
    } catch (DBException e) {
      // If for any reason it failed to execute, then log it and count it as a failure.
      String msg = "Exception running consistency check [SQL: " + _sqlString + "]";
      PLLoggerCategory.SERVER_DATABASE.error(msg, e);
      long endTime = currentTimeMillis();
      // A failed query reports one error and no count, so callers see a failure even though no
      // rows were checked.
      return new DBConsistencyCheckResult(
          _sqlString,
          0,
          _desc,
          false, //checkSucceeded
          1, //numErrors
          msg + ", " + e.getMessage(),
          endTime - startTime,
          _queryToIdentifyRows);
    }
    long endTime = currentTimeMillis();

    final int matches = numMatches != null ? numMatches.intValue() : 0;
    // Example: a count of 3 gives succeeded false and numErrors 3, while a count of 0 gives an
    // empty failure description.
    boolean succeeded = (matches == 0);
    final String failureDescription = succeeded ? "" : "Query expected to return 0 rows.";

    return new DBConsistencyCheckResult(
        _sqlString,
        0,
        _desc,
        succeeded,
        matches,
        failureDescription,
        endTime - startTime,
        _queryToIdentifyRows);
  }
}
