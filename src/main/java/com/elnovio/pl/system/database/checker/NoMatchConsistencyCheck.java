/*
 * Runs one count-style SQL query as a database consistency check and turns its integer result into
 * a DBConsistencyCheckResult. Zero means a pass; any other value fails, and that value is reported
 * as the match count. Both constructors pass their arguments to the base check and then store a
 * 64-bit fingerprint of the SQL with timestamp literals removed. As a result, queries that differ
 * only in embedded timestamps report the same fingerprint. A DBException during run() is logged
 * and returned as a failed result rather than thrown.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.util.fingerprint.FP64;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import typekey.ConsistencyCheckType;

/**
 * A ConsistencyCheck implementation that runs the underlying SQL query to return an integer.
 * If that integer is a non-zero value, the check fails, and otherwise it's considered a pass.
 */
public class NoMatchConsistencyCheck extends BaseConsistencyCheck {
  /**
   * Matches a literal of the form 20yy-mm-dd hh:mm:ss followed by a dot and at least one
   * fractional digit. A timestamp without fractional seconds is not matched, so it stays in the
   * fingerprinted text.
   */
  private static String REGEX_TIMESTAMP_MATCH_EXPRESSION =
      "20\\d{2}-(0[0-9]|1[0-2])-[0-3][0-9]\\s([0-1][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]\\.\\d{1,}";

  public NoMatchConsistencyCheck( String sqlString, String desc, AbstractTable t,
                                  ConsistencyCheckType consistencyCheckType,
                                  String queryToIdentifyRows ) {
    super( sqlString, desc, t, consistencyCheckType, queryToIdentifyRows );
    _fingerprint = createFingerprint( sqlString );
  }

  private String createFingerprint( String sqlString ) {
    Pattern pattern = Pattern.compile( REGEX_TIMESTAMP_MATCH_EXPRESSION );
    Matcher matcher = pattern.matcher( sqlString );

    // Strip hard-coded timestamps so the fingerprint stays stable across runs
    String sqlWithoutHardCodedTimestamps = matcher.replaceAll( "" );

    // Both constructors store this hex string in _fingerprint, and run() reports it through
    // getFingerprint().
    return new FP64( sqlWithoutHardCodedTimestamps ).toHexString();
  }


  public NoMatchConsistencyCheck( String sqlString, String desc, Collection<? extends EntityNodeBase> specificSubtypes,
                                  AbstractTable t, ConsistencyCheckType consistencyCheckType, String queryToIdentifyRows ) {
    super( sqlString, desc, specificSubtypes, t, consistencyCheckType, queryToIdentifyRows );
    _fingerprint = createFingerprint( sqlString );
  }

  /**
   * Run the no-match consistency check.
   */
  @Override
  public final DBConsistencyCheckResult run() {
    long startTime = currentTimeMillis();
    Integer numMatches;
    try {
      numMatches = DatabaseDependencies.getDatabaseAccessor().selectInteger( _sqlString );
    }
    catch( DBException e ) {
      String msg = "Exception running consistency check [SQL: " + _sqlString + "]";
      PLLoggerCategory.SERVER_DATABASE.error( msg, e );
      long endTime = currentTimeMillis();
      // A failed query reports a count of 1 and appends the exception message to the logged text,
      // so the caller gets a failing result instead of an exception.
      return new DBConsistencyCheckResult( _sqlString, 0, getFingerprint(), _desc, false, 1, msg + ", " + e.getMessage(),
                                           endTime - startTime, _queryToIdentifyRows, true );
    }
    long endTime = currentTimeMillis();
    // A null result counts as zero matches and passes. For example, a result of 3 gives succeeded
    // false, a count of 3 and the fixed failure description.
    int matches = numMatches != null ? numMatches : 0;
    boolean succeeded = matches == 0;
    String failureDescription = succeeded ? "" : "Query expected to return 0 rows.";
    return new DBConsistencyCheckResult( _sqlString, 0, getFingerprint(), _desc, succeeded, matches,
                                         failureDescription, endTime - startTime, _queryToIdentifyRows, false );
  }
}
