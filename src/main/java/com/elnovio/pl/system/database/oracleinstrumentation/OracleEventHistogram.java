/*
 * Holds the wait counts of one wait event, split into buckets keyed by wait time in milliseconds,
 * and can subtract an earlier snapshot of the same event. Buckets come in through
 * addHistogramElement, are found by exact key in getElement and are compared bucket by bucket in
 * getDiffs. Keys are BigDecimal, so scale matters: 1 and 1.0 are separate buckets.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OracleEventHistogram {
  private final String _eventName;
  private final String _waitClass;
  private final Map<BigDecimal, OracleEventHistogramElement> _elementsByWaitTimeMillis = new HashMap<>();

  public OracleEventHistogram(String eventName, String waitClass) {
    _eventName = eventName;
    _waitClass = waitClass;
  }

  public String getEventName() {
    return _eventName;
  }

  public String getWaitClass() {
    return _waitClass;
  }

  public Collection<OracleEventHistogramElement> getElements() {
    return _elementsByWaitTimeMillis.values();
  }

  public OracleEventHistogramElement getElement(BigDecimal waitTimeMillis) {
    return _elementsByWaitTimeMillis.get(waitTimeMillis);
  }

  /**
   * A second call with the same wait time replaces the earlier bucket; counts are not added
   * together.
   */
  public void addHistogramElement(BigDecimal waitTimeMilli, BigDecimal waitCount) {
    OracleEventHistogramElement element = new OracleEventHistogramElement(waitTimeMilli, waitCount);
    _elementsByWaitTimeMillis.put(waitTimeMilli, element);
  }

  /**
   * New buckets keep their full count and changed buckets get current minus initial, so 12 against
   * 9 gives 3. Unchanged buckets and buckets found only in the initial histogram are dropped.
   * Returns null, not an empty histogram, when nothing differs, so callers must check for null.
   */
  public OracleEventHistogram getDiffs(OracleEventHistogram initialEventHistogram) {
    OracleEventHistogram h = new OracleEventHistogram(_eventName, _waitClass);
    for (OracleEventHistogramElement e : _elementsByWaitTimeMillis.values()) {
      OracleEventHistogramElement initElement = initialEventHistogram.getElement(e.getWaitTimeMillis());
      if (initElement == null) {
        h.addHistogramElement(e.getWaitTimeMillis(), e.getWaitCount());
      } else if (!e.getWaitCount().equals(initElement.getWaitCount())) {
        h.addHistogramElement(e.getWaitTimeMillis(), e.getWaitCount().subtract(initElement.getWaitCount()));
      }
    }
    if (h.getElements().size() > 0) {
      return h;
    }
    return null;

  }

}
