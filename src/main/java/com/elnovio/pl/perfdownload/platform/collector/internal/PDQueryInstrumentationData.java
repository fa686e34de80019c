/*
 * One executed query's text, start and end values and row count, plus a query number that stays 0
 * until setQueryNumber is called.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.util.Iterator;

import org.json.simple.JSONArray;

public class PDQueryInstrumentationData implements IReiffiableJSONObject {
  private final String _query;
  private final long _start;
  private final long _end;
  private final long _numRows;

  private int _queryNumber;

  /**
   * Expects exactly four elements: the query, then start, end and row count as decimal strings.
   * For example, ["q","100","250","3"] gives start 100, end 250 and 3 rows. A JSON number element
   * throws ClassCastException, and fewer elements throw NoSuchElementException.
   */
  public static PDQueryInstrumentationData fromJSONObject(JSONArray json) {
    Iterator<?> iterator = json.iterator();
    PDQueryInstrumentationData data = new PDQueryInstrumentationData(
        (String) iterator.next(),
        Long.parseLong((String) iterator.next()),
        Long.parseLong((String) iterator.next()),
        Long.parseLong((String) iterator.next()));
    assert !iterator.hasNext();
    return data;
  }

  public PDQueryInstrumentationData(String query, long start, long end, long numRows) {
    _query = query;
    _start = start;
    _end = end;
    _numRows = numRows;
  }

  public String getQuery() {
    return _query;
  }

  public long getStart() {
    return _start;
  }

  public long getEnd() {
    return _end;
  }

  public long getNumRows() {
    return _numRows;
  }

  public int getQueryNumber() {
    return _queryNumber;
  }

  public void setQueryNumber(int queryNumber) {
    _queryNumber = queryNumber;
  }
}
