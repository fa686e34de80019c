package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.commons.collections.NameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* This class is used to store the context for the execution of Oracle DBMS instrumentations
*/
public class OracleInstrumentationContextBase extends InstrumentationContextBase {
  // Data members
  private int _beginSnapID;
  private int _endSnapID;
  private boolean _probeV$Tables;
  private String _targetDirectory;
  private int _maxRowsForIDQueries;
  /**
   * Starts empty. Since the getter returns the live set, it is filled only through
   * getAllIdValueSet.
   */
  private Set _allIdValueSet = new HashSet();
  private List<NameValuePair> _parameterPairs = new ArrayList<NameValuePair>();
  /**
   * Starts empty and is filled by callers through getSummaryPairs, which returns the live list.
   */
  private List<NameValuePair> _summaryPairs = new ArrayList<NameValuePair>();

  /**
   * Constructor
   * @param beginSnap the begin snapshot id
   * @param endSnap the end snapshot id
   * @param probeV$Tables whether we're probing the V$ tables
   * @param targetDirectory the target directory for the reports
   * @param maxRowsForIDQueries the maximum number of ids to retrieve in each in queries
   */
  public OracleInstrumentationContextBase(int beginSnap, int endSnap, boolean probeV$Tables, String targetDirectory, int maxRowsForIDQueries) {
    _beginSnapID = beginSnap;
    _endSnapID = endSnap;
    _probeV$Tables = probeV$Tables;
    _targetDirectory = targetDirectory;
    _maxRowsForIDQueries = maxRowsForIDQueries;

    // Only the begin and end snapshot ids and the probe flag are listed, in that order. The target
    // directory and maxRowsForIDQueries are not. Values are captured as strings at construction.
    _parameterPairs.add(new NameValuePair("Begin snapshot id", Integer.toString(_beginSnapID)));
    _parameterPairs.add(new NameValuePair("End snapshot id", Integer.toString(_endSnapID)));
    _parameterPairs.add(new NameValuePair("Probe V$ tables", Boolean.toString(_probeV$Tables)));
  }

  /**
   * Returns the begin snapshot id
   * @return the begin snapshot id
   */
  public int getBeginSnapID() {
    return _beginSnapID;
  }

  /**
   * Returns the end snapshot id
   * @return the end snapshot id
   */
  public int getEndSnapID() {
    return _endSnapID;
  }

  /**
   * Returns whether we're probing the V$ performance tables or not.
   * @return whether we're probing the V$ performance tables or not.
   */
  public boolean isProbeGV$Tables() {
    // Returns the flag passed to the constructor as probeV$Tables.
    return _probeV$Tables;
  }

  /**
   * Returns the target directory for the reports
   * @return the target directory for the reports
   */
  public String getTargetDirectory() {
    return _targetDirectory;
  }

  /**
   * Returns the maximum number of rows for id queries
   * @return the maximum number of rows for id queries
   */
  public int getMaxRowsForIDQueries() {
    // Returned exactly as passed to the constructor, with no range check.
    return _maxRowsForIDQueries;
  }

  /**
   * Returns all id value set
   * @return all id value set
   */
  public Set getAllIdValueSet() {
    return _allIdValueSet;
  }

  /**
   * Returns the parameter pairs for the input parameters to the reporter
   * @return the parameter pairs for the input parameters to the reporter
   */
  public List<NameValuePair> getParameterPairs() {
    return _parameterPairs;
  }

  /**
   * Returns the summary pairs
   * @return the summary pairs
   */
  public List<NameValuePair> getSummaryPairs() {
    return _summaryPairs;
  }
}
