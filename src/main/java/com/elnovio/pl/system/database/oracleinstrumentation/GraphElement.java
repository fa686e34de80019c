/*
 * Pairs a titled series of values keyed by date with a JFreeChart TimeSeries that the caller may
 * set later.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.jfree.data.time.TimeSeries;

public class GraphElement {
  private String _title;
  private Map<Date, BigDecimal> _data;
  private TimeSeries _timeSeries;

  public GraphElement(final String title, final Map<Date, BigDecimal> data) {
    _title = title;
    _data = data;
  }

  public String getTitle() {
    return _title;
  }

  public Map<Date, BigDecimal> getData() {
    return _data;
  }

  /**
   * Returns zero for a date with no value and truncates any fraction otherwise, so 2.7 gives 2.
   */
  public int getData(final Date date) {
    final BigDecimal amount = _data.get(date);
    if (amount == null) {
      return 0;
    }
    return amount.intValue();
  }

  public TimeSeries getTimeSeries() {
    return _timeSeries;
  }

  public void setTimeSeries(final TimeSeries timeSeries) {
    _timeSeries = timeSeries;
  }
}
