/*
 * Collects the inputs for an Oracle SQL tuning set through setters and passes them to the SQL
 * tuning set support of the current database. The inputs are a name, a description, a time limit,
 * a repeat interval and a capture option. Each action method first checks the fields it needs and
 * throws a UserDisplayableException with a localized key, so a missing or bad value becomes a
 * user-facing message before any database call. Callers set fields, then call createSQLTuningSet,
 * captureCursorCache or storeSQLTuningSet; the table name returned by the last store is kept for
 * getCreatedTableName.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.sqltuningset.DBSQLTuningSetSupport;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.OraSQLTuningSetCaptureOpt;
import com.elnovio.pl.web.controller.UserDisplayableException;

public class OracleSQLTuningSetsHelper {
  /**
   * Resolved once in the constructor from the current database's DB support, and used by all three
   * action methods.
   */
  private DBSQLTuningSetSupport _dbsqlTuningSetSupport;

  private String _name;
  private String _description;
  private int _timeLimit;
  /**
   * With this default of 5, captureCursorCache passes the repeat-interval checks without a setter
   * call, as long as the time limit is 5 or more.
   */
  private int _repeatInterval = 5;
  private OraSQLTuningSetCaptureOpt _captureOption = OraSQLTuningSetCaptureOpt.TC_INSERT.get();
  /**
   * Set only by storeSQLTuningSet, so it is null until a store has run and is overwritten by each
   * later store.
   */
  private String _createdTableName;

  public OracleSQLTuningSetsHelper() {
    _dbsqlTuningSetSupport = DatabaseDependencies.getDatabase().getDBSupport().getSQLTuningSetSupport();
  }

  /**
   * Static so a page can ask about support before building a helper; it looks the support object
   * up again rather than using an instance field.
   */
  public static boolean dbSupportsSQLTuningSets() {
    return DatabaseDependencies.getDatabase().getDBSupport().getSQLTuningSetSupport().supportsSQLTuningSets();
  }

  /**
   * The name is checked before the description, so when both are null the user sees only the name
   * error.
   */
  public void createSQLTuningSet() {
    if (_name == null) {
      throw new UserDisplayableException(PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_NameRequiredError);
    }

    if (_description == null) {
      throw new UserDisplayableException(PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_DescriptionRequiredError);
    }

    _dbsqlTuningSetSupport.createSQLTuningSet(_name, _description);
  }

  public void captureCursorCache() {
    if (_name == null) {
      throw new UserDisplayableException (PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_NameRequiredError);
    }

    if (_captureOption == null) {
      throw new UserDisplayableException (PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_CaptureOptionRequired);
    }

    // Only zero is rejected here, and the time limit starts at 0, so it must be set before any
    // capture.
    if (_timeLimit == 0) {
      throw new UserDisplayableException (PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_TimeLimitError);
    }

    if (_repeatInterval == 0) {
      throw new UserDisplayableException (PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_RepeatIntervalError);
    }

    // Example: a time limit of 60 with an interval of 5 passes, and equal values pass, but a time
    // limit of 3 with the default interval of 5 is rejected here.
    if (_repeatInterval > _timeLimit) {
      throw new UserDisplayableException (PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_InvalidRepeatInterval);
    }

    _dbsqlTuningSetSupport.captureCursorCache(_name, _timeLimit, _repeatInterval, _captureOption);
  }

  /**
   * Stores the set named by the argument, not the _name field, so it can store a set other than
   * the one this helper created.
   */
  public void storeSQLTuningSet(String setName) {
    if (setName == null) {
      throw new UserDisplayableException (PLDisplayKeys.Web_InternalTools_InfoPages_OracleSQLTuningSets_NameRequiredError);
    }

    _createdTableName = _dbsqlTuningSetSupport.storeSQLTuningSet(setName);
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public int getTimeLimit() {
    return _timeLimit;
  }

  public void setTimeLimit(int timeLimit) {
    _timeLimit = timeLimit;
  }

  public int getRepeatInterval() {
    return _repeatInterval;
  }

  public void setRepeatInterval(int repeatInterval) {
    _repeatInterval = repeatInterval;
  }

  public OraSQLTuningSetCaptureOpt getCaptureOption() {
    return _captureOption;
  }

  public void setCaptureOption(OraSQLTuningSetCaptureOpt captureOption) {
    _captureOption = captureOption;
  }

  public String getCreatedTableName() {
    return _createdTableName;
  }
}
