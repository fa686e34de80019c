package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.commons.collections.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * History rows of an instrumented interval: the distinct-value count per foreign key column and the
 * row count per history type. {@link DBInstrumentationSupport#getHistoryAnalysis} fills the
 * collections returned by the getters.
 */
public class HistoryAnalysis {
  private final Map<String, Long> _fkColumnCounts = new LinkedHashMap<String, Long>();
  private final List<NameValuePair<String, Long>> _typeCountPairs = new ArrayList<NameValuePair<String, Long>>();

  public HistoryAnalysis() {
  }

  public Map<String, Long> getFkColumnCounts() {
    return _fkColumnCounts;
  }

  public List<NameValuePair<String, Long>> getTypeCountPairs() {
    return _typeCountPairs;
  }
}
