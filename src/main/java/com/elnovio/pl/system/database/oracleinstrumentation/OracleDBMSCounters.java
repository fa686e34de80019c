package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Counters for one snapshot, holding one event histogram per event name.
 */
public class OracleDBMSCounters
implements DBMSCounters {
  
  private final Map<String, OracleEventHistogram> _eventHistogramsByName;
  
  public OracleDBMSCounters() {
    _eventHistogramsByName = new HashMap<String, OracleEventHistogram>();
  }
  
  /**
   * Calculate a clone containing values gotten by subtracting the values in this instance with those in another instance.
   * @param initialDBMSCounters The instance to take the differences with
   * @return A clone containing the calculated differences
   */
  @Override
  public DBMSCounters getDiffs(DBMSCounters initialDBMSCounters) {
    // The assert runs only with assertions enabled. Otherwise any other DBMSCounters type fails at
    // the cast below.
    assert(initialDBMSCounters instanceof OracleDBMSCounters);
    
    OracleDBMSCounters initialOracleDBMSCounters = (OracleDBMSCounters)initialDBMSCounters;
    OracleDBMSCounters diff = new OracleDBMSCounters();
    
    // Only events present in this snapshot are visited. Events found only in the initial snapshot
    // do not appear in the diff.
    for (OracleEventHistogram eventHistogram : _eventHistogramsByName.values()) {
      OracleEventHistogram initialEventHistogram = initialOracleDBMSCounters.getEventHistogram(eventHistogram.getEventName());
      
      if (initialEventHistogram == null) {
        // The same histogram object is placed in the diff, not a copy, so later changes to it show
        // in both.
        diff.addEventHistogram(eventHistogram);
      } else {
        OracleEventHistogram diffHistogram = eventHistogram.getDiffs(initialEventHistogram);
        
        // A null result from getDiffs leaves the event out of the diff.
        if (diffHistogram != null) {
          diff.addEventHistogram(diffHistogram);
        }
      }
    }    

    return diff;
  }
  
  /**
   * Add event histogram element to these counters.
   * @param event 
   * @param waitClass
   * @param waitTimeMilli
   * @param waitCount 
   */
  public void addEventHistogramElement(String event, String waitClass, BigDecimal waitTimeMilli, BigDecimal waitCount) {
    // The wait class is used only when an event's histogram is first created. Later elements with
    // a different class keep the first class.
    OracleEventHistogram eventHistogram = _eventHistogramsByName.get(event);
    
    if (eventHistogram == null) {
      eventHistogram = new OracleEventHistogram(event, waitClass);
      _eventHistogramsByName.put(event, eventHistogram);
    }
    
    eventHistogram.addHistogramElement(waitTimeMilli, waitCount);
  }

  private OracleEventHistogram getEventHistogram(String eventName) {
    return _eventHistogramsByName.get(eventName);
  }
  
  public Collection<OracleEventHistogram> getEventHistograms() {
    return _eventHistogramsByName.values();
  }

  private void addEventHistogram(OracleEventHistogram histogram) {
    // Replaces any histogram already stored under the same event name.
    _eventHistogramsByName.put(histogram.getEventName(), histogram);
  }
}
