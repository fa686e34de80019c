/*
 * Holds the result of one database consistency check as a serializable bean for remote and Gosu
 * callers. It stores the check SQL, a check-type code, descriptions, the success flag, the count
 * of inconsistencies, the duration, and an optional query that finds the failing rows. The SQL
 * string and the count are reported as valid only for checks of type NO_MATCHING_ROWS. The query
 * field has no setter, so only the full constructor sets it.
 */
package gw.api.webservice.systemTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class DBConsistencyCheckResult implements Serializable, GWRemotable
{
  /**
   * These are the check-type codes: 0 for NO_MATCHING_ROWS, 1 for CUSTOM. A bean made with the
   * no-arg constructor has type 0 by default.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static final int NO_MATCHING_ROWS = 0;
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static final int CUSTOM = 1;

  private String _sqlString;
  private int _checkType;
  private String _consistencyCheckDescription;
  private boolean _succeeded;
  private int _numInconsistencies;
  private String _failureDescription;
  private long _duration;
  private String _queryToIdentifyRows;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DBConsistencyCheckResult(String sqlString,
                                  int checkType,
                                  String consistencyCheckDescription,
                                  boolean succeeded,
                                  int numInconsistencies,
                                  String failureDescription,
                                  long duration,
                                  String queryToIdentifyRows)
  {
    this._sqlString = sqlString;
    this._checkType = checkType;
    this._consistencyCheckDescription = consistencyCheckDescription;
    this._succeeded = succeeded;
    this._numInconsistencies = numInconsistencies;
    this._failureDescription = failureDescription;
    this._duration = duration;
    this._queryToIdentifyRows = queryToIdentifyRows;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DBConsistencyCheckResult()
  {
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getSqlString()
  {
    return _sqlString;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setSqlString(String sqlString)
  {
    this._sqlString = sqlString;
  }

  /**
   * Returns true only when the check type is 0. CUSTOM, and any other code, gives false.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isGetSqlStringValid()
  {
    return _checkType == NO_MATCHING_ROWS;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getCheckType()
  {
    return _checkType;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setCheckType(int checkType)
  {
    this._checkType = checkType;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getConsistencyCheckDescription()
  {
    return _consistencyCheckDescription;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setConsistencyCheckDescription(String consistencyCheckDescription)
  {
    this._consistencyCheckDescription = consistencyCheckDescription;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getFailureDescription()
  {
    return _failureDescription;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFailureDescription(String failureDescription)
  {
    this._failureDescription = failureDescription;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSucceeded()
  {
    return _succeeded;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setSucceeded(boolean succeeded)
  {
    this._succeeded = succeeded;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumInconsistencies()
  {
    return _numInconsistencies;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setNumInconsistencies(int numInconsistencies)
  {
    this._numInconsistencies = numInconsistencies;
  }

  /**
   * Applies the same rule as isGetSqlStringValid, but carries no Scriptable annotation.
   */
  public boolean isGetNumInconsistenciesValid()
  {
    return _checkType == NO_MATCHING_ROWS;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public long getDuration()
  {
    return _duration;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setDuration(long duration)
  {
    this._duration = duration;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getQueryToIdentifyRows()
  {
    return _queryToIdentifyRows;
  }

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toString()
  {
    // The output has one labelled line per field, with an extra blank line before the failure
    // description. For example, type 1 prints "Check: 1". The query line is added only when a
    // query was set.
    StringBuffer buf = new StringBuffer();

    buf.append("Check: " + _checkType);
    buf.append('\n');
    buf.append("Description of consistency check: " + _consistencyCheckDescription);
    buf.append('\n');
    buf.append("SQL: " + _sqlString);
    buf.append('\n');
    buf.append("Num inconsistencies: " + _numInconsistencies);
    buf.append('\n');
    buf.append("Succeeded: " + _succeeded);
    buf.append('\n');
    buf.append('\n');
    buf.append("Description of failure: " + _failureDescription);

    if( _queryToIdentifyRows != null )
    {
      buf.append('\n');
      buf.append("Query to identify rows that failed: " + _queryToIdentifyRows);
    }

    return buf.toString();
  }
}
