package com.elnovio.pl.system.database.checker;

import java.io.Serializable;

/**
 * Class for containing parameters used to pass the parameters for
 * running a consistency check to the batch job.
 */
public class ConsistCheckRunParms implements Serializable {

  /**
   * A freshly built instance means all tables and all check types. The batch job uses these
   * defaults when it is given no parameters.
   */
  private String _runDescription = "";

  /**
   * True if check should run for all tables.
   * If false, use array of table names in selectedTableNames.
   */
  private boolean _forAllTables = true;

  /**
   * True if check should run for all check types  (e.g. NULLCHECK)
   * If false, use array of check type codes in selectedCheckTypeCodes.
   */
  private boolean _forAllCheckTypes = true;

  /**
   * Array of table names to process.   Only read if forAllTables
   * is false.
   */
  private String[] _selectedTableNames = null;

  /**
   * Array of check type codes to process.
   * Only read if forAllCheckTypes is false.
   */
  private String[] _selectedCheckTypeCodes = null;

  /**
   * Number of executor threads to use to run the checks.
   */
  private int _numberOfThreads;

  /**
   * ID of an earlier run whose failed checks are run again, or null for a normal run.
   */
  private Long _rerunKey;

  public ConsistCheckRunParms() {
  }

  public Long getRerunKey() {
    return _rerunKey;
  }

  public void setRerunKey(Long rerunKey) {
    _rerunKey = rerunKey;
  }

  /**
   * Describes this specific run of the consistency check job.
   */
  public String getRunDescription() {
    return _runDescription;
  }

  public void setRunDescription(String runDescription) {
    _runDescription = runDescription;
  }

  public boolean isForAllTables() {
    return _forAllTables;
  }
  public void setForAllTables(boolean forAllTables) {
    _forAllTables = forAllTables;
  }

  public boolean isForAllCheckTypes() {
    return _forAllCheckTypes;
  }

  public void setForAllCheckTypes(boolean forAllCheckTypes) {
    _forAllCheckTypes = forAllCheckTypes;
  }

  public String[] getSelectedTableNames() {
    return _selectedTableNames;
  }

  /**
   * Ignored when forAllTables is true. When it is false and this array is null, the batch job
   * still checks all tables.
   */
  public void setSelectedTableNames(String[] selectedTableNames) {
    _selectedTableNames = selectedTableNames;
  }

  public String[] getSelectedCheckTypeCodes() {
    return _selectedCheckTypeCodes;
  }

  /**
   * Ignored when forAllCheckTypes is true. When it is false and this array is null, the batch job
   * still runs all check types.
   */
  public void setSelectedCheckTypeCodes(String[] selectedCheckTypeCodes) {
    _selectedCheckTypeCodes = selectedCheckTypeCodes;
  }

  public int getNumberOfThreads() {
    return _numberOfThreads;
  }

  public void setNumberOfThreads(int numberOfThreads) {
    _numberOfThreads = numberOfThreads;
  }
}
