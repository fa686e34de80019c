/*
 * Holds the outcome of one database consistency check as a serializable value object: the SQL that
 * was run, its check type, an optional fingerprint, descriptions, a success flag, the
 * inconsistency count, a SQL-failure flag, the duration and an optional query for finding the
 * failing rows. Values arrive through either constructor or the setters. The check type decides
 * whether the SQL string and count are meaningful: both validity getters compare it against
 * NO_MATCHING_ROWS. toString renders most fields as labelled lines for logging but leaves out the
 * fingerprint and duration.
 */
package gw.api.webservice.systemTools;

import gw.lang.PublishInGosu;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;

/**
 * Each instance of this class contains the result of running a single consistency check.
 */
@PublishInGosu
public final class DBConsistencyCheckResult implements Serializable, GWRemotable {

  /**
   * Codes stored in _checkType. Because an int field defaults to 0, a result built with the
   * no-argument constructor counts as NO_MATCHING_ROWS until setCheckType changes it.
   */
  public static final int NO_MATCHING_ROWS = 0;
  public static final int CUSTOM = 1;

  private String _sqlString;
  private int _checkType;
  private String _fingerprint;
  private String _consistencyCheckDescription;
  private boolean _succeeded;
  private int _numInconsistencies;
  private String _failureDescription;
  private boolean _sqlFailure;
  private long _duration;
  private String _queryToIdentifyRows;


  /**
   * Constructor.
   */
  public DBConsistencyCheckResult(String sqlString, int checkType, String fingerprint, String consistencyCheckDescription,
      boolean succeeded, int numInconsistencies, String failureDescription, long duration, String queryToIdentifyRows,
      boolean sqlFailure) {
    _sqlString = sqlString;
    _checkType = checkType;
    _fingerprint = fingerprint;
    _consistencyCheckDescription = consistencyCheckDescription;
    _succeeded = succeeded;
    _numInconsistencies = numInconsistencies;
    _sqlFailure = sqlFailure;
    _failureDescription = failureDescription;
    _duration = duration;
    _queryToIdentifyRows = queryToIdentifyRows;
  }

  /**
   *  Constructor without fingerprint, identifying query or SQL failure flag.
   */
  public DBConsistencyCheckResult(String sqlString, int checkType, String consistencyCheckDescription,
      boolean succeeded, int numInconsistencies, String failureDescription, long duration) {
    _sqlString = sqlString;
    _checkType = checkType;
    // Fingerprint and identifying query start as null and sqlFailure as false, so toString on such
    // a result never prints the identifying-query line.
    _fingerprint = null;
    _consistencyCheckDescription = consistencyCheckDescription;
    _succeeded = succeeded;
    _numInconsistencies = numInconsistencies;
    _sqlFailure = false;
    _failureDescription = failureDescription;
    _duration = duration;
    _queryToIdentifyRows = null;
  }

  /**
   * Leaves strings null, booleans false and numbers zero. With _checkType at 0, both
   * isGetSqlStringValid and isGetNumInconsistenciesValid return true until a setter changes it.
   */
  public DBConsistencyCheckResult() {
  }


  public String getSqlString() {
    return _sqlString;
  }

  public void setSqlString(String value) {
    _sqlString = value;
  }

  /**
   * Only a NO_MATCHING_ROWS check treats its SQL as meaningful. A CUSTOM check (1) returns false
   * here even if _sqlString holds text.
   */
  public boolean isGetSqlStringValid() {
    return _checkType == NO_MATCHING_ROWS;
  }

  public int getCheckType() {
    return _checkType;
  }

  public void setCheckType(int checkType) {
    _checkType = checkType;
  }

  public String getFingerprint() {
    return _fingerprint;
  }

  public void setFingerprint(String value) {
    _fingerprint = value;
  }

  public String getConsistencyCheckDescription() {
    return _consistencyCheckDescription;
  }

  public void setConsistencyCheckDescription(String consistencyCheckDescription) {
    _consistencyCheckDescription = consistencyCheckDescription;
  }

  public String getFailureDescription() {
    return _failureDescription;
  }

  public void setFailureDescription(String failureDescription) {
    _failureDescription = failureDescription;
  }

  public boolean isSucceeded() {
    return _succeeded;
  }

  public void setSucceeded(boolean succeeded) {
    _succeeded = succeeded;
  }

  public int getNumInconsistencies() {
    return _numInconsistencies;
  }

  public void setNumInconsistencies(int numInconsistencies) {
    _numInconsistencies = numInconsistencies;
  }

  /**
   * Same rule as the SQL validity check: the count is reported as meaningful only for check type
   * 0, so for CUSTOM results callers should not rely on getNumInconsistencies.
   */
  public boolean isGetNumInconsistenciesValid() {
    return _checkType == NO_MATCHING_ROWS;
  }

  /**
   * @return The time that it took to execute the consistency check.
   */
  public long getDuration() {
    return _duration;
  }

  public void setDuration(long duration) {
    _duration = duration;
  }

  public String getQueryToIdentifyRows() {
    return _queryToIdentifyRows;
  }

  public void setQueryToIdentifyRows(String value) {
    _queryToIdentifyRows = value;
  }

  public boolean isSqlFailure() {
    return _sqlFailure;
  }

  public void setSqlFailure(boolean value) {
    _sqlFailure = value;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // The SQL-failure item has no newline before it, so it follows the failure description on the
    // same line, e.g. "Description of failure: null, SQL failure: false".
    buf.append("Check: ").append(_checkType).append('\n')
      .append("Description of consistency check: ").append(_consistencyCheckDescription).append('\n')
      .append("SQL: ").append(_sqlString).append('\n')
      .append("Num inconsistencies: ").append(_numInconsistencies).append('\n')
      .append("Succeeded: ").append(_succeeded).append('\n')
      .append("Description of failure: ").append(_failureDescription).append('\n')
      .append(", SQL failure: " + Boolean.toString(_sqlFailure));
    // The identifying query is appended on its own line only when set. Without it, the text ends
    // with the SQL-failure flag.
    if (_queryToIdentifyRows != null) {
      buf.append('\n')
        .append("Query to identify rows that failed: ").append(_queryToIdentifyRows);
    }

    return buf.toString();
  }

}
