package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
* This class represents an instrumentation query that has been executed during the course of executing instrumentations
*/
public class InstrumentedInstrumentationQuery {
  private Date _startTime;
  private Date _endTime;
  private int _numRowsReturned;
  private String _query;
  private String _description;
  private String _threadName;
  private List<String> _accessedTableNames = new ArrayList<String>();
  /**
   * Stays 0 until setQueryNumber is called.
   */
  private int _queryNumber;
  private static BigDecimal DECIMAL_1000 = new BigDecimal(1000);

  /**
   * Constructor
   * @param startTime The start time of the query
   * @param endTime = The end time of the query
   * @param numRowsReturned the number of rows returned by the query
   * @param query the actual text of the executed query
   * @param description a short description of the query
   * @param threadName the name of the thread that executed the query
    * @param accessedTableNames the names of the tables to be accessed in the query
   */
  public InstrumentedInstrumentationQuery(Date startTime, Date endTime, int numRowsReturned, String query,
    String description, String threadName, Collection<String> accessedTableNames) {
    _startTime = startTime;
    _endTime = endTime;
    _numRowsReturned = numRowsReturned;
    // Every run of whitespace, including newlines and tabs, becomes one space, so the text fits on
    // one report line. For example, "select *\n   from t" becomes "select * from t". A null query
    // or description throws NullPointerException.
    _query = query.replaceAll("(\\s+)", " ");
    _description = description.replaceAll("(\\s+)", " ");
    _threadName = threadName;

    for (String tableName : accessedTableNames) {
      // Names are stored upper-cased and sorted, unlike the lower-cased TableNameTracker. For
      // example, ["foo", "Bar"] becomes ["BAR", "FOO"].
      _accessedTableNames.add(tableName.toUpperCase());
    }
    Collections.sort(_accessedTableNames);
  }

  /**
   * Returns the start time for the query
   * @return the start time for the query
   */
  public Date getStartTime() {
    return _startTime;
  }

  /**
   * Returns the end time for the query
   * @return the end time for the query
   */
  public Date getEndTime() {
    return _endTime;
  }

  /**
   * Returns the duration for the query in seconds
   * @return the duration for the query in seconds
   */
  public BigDecimal getDuration() {
    // Milliseconds are converted to seconds with two decimals, rounding half up. 1234 ms gives
    // 1.23 and 1235 ms gives 1.24.
    return new BigDecimal(_endTime.getTime() - _startTime.getTime()).divide(DECIMAL_1000, 2, BigDecimal.ROUND_HALF_UP);
  }

  /**
   * Returns the number of rows returned by the query
   * @return the number of rows returned by the query
   */
  public int getNumRowsReturned() {
    return _numRowsReturned;
  }

  /**
   * Returns the text of the query
   * @return the text of the query
   */
  public String getQuery() {
    return _query;
  }

  /**
   * Returns the description of the query
   * @return the description of the query
   */
  public String getDescription() {
    return _description;
  }


  /**
   * Returns the name of the thread that executed the query
   * @return the name of the thread that executed the query
   */
  public String getThreadName() {
    return _threadName;
  }

    /**
   * Returns the list of accessed table names
   * @return the list of accessed table names
   */
  public List<String> getAccessedTableNames() {
    return _accessedTableNames;
  }
  /**
   * Returns the query number
   * @return the query number
   */
  public int getQueryNumber() {
    return _queryNumber;
  }

  /**
   * Sets the query number
   * @param queryNumber the query number
   */
  public void setQueryNumber(int queryNumber) {
    _queryNumber = queryNumber;
  }
}
