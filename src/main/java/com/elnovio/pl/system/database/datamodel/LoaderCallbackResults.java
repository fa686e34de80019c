/*
 * Collects the outcome of one LoaderCallback run. It copies the callback's name and description at
 * construction, then gathers error messages in call order and holds the database operation results
 * and the duration that callers set.
 */
package com.elnovio.pl.system.database.datamodel;

import java.util.ArrayList;
import java.util.List;

public class LoaderCallbackResults {
  private List<String> _errors;
  private List<DBOperationResult> _dbOperationResults;
  private int _duration;
  private String _lcName;
  private String _description;

  public LoaderCallbackResults(LoaderCallback loaderCallback) {
    _lcName = loaderCallback.getName();
    _description = loaderCallback.getDescription();
    _errors = new ArrayList<String>();
  }

  public void addError(String error) {
    _errors.add(error);
  }

  /**
   * Returns the live, raw-typed error list, which is empty until addError is called.
   */
  public List getErrors() {
    return _errors;
  }

  public void setDBOperationResults(List<DBOperationResult> dbOperationResults) {
    this._dbOperationResults = dbOperationResults;
  }

  public List<DBOperationResult> getDBOperationResults() {
    // Stays null until setDBOperationResults is called.
    return _dbOperationResults;
  }

  public int getDuration() {
    return _duration;
  }

  public void setDuration(int duration) {
    this._duration = duration;
  }

  public String getDescription() {
    return _description;
  }
}
