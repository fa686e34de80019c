package gw.api.tools;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides caching statistics for a specific entity type.
 */
@PublishInGosu
@Deprecated
public class CacheStatistics extends CacheStatsBase implements Comparable {
  /**
   * Example of enabling via jvm arguments:
   * <pre>
   *   -DENABLE_EXTENDED_CACHE_INFO=true
   * </pre>
   */
  private final static boolean extendedStatsEnabled =
          "true".equals(System.getProperty("ENABLE_EXTENDED_CACHE_INFO"));

  private long _numHits;
  private long _numMisses;
  private long _numInCache;
  private long _numEjections;
  private int  _numMissesDueToEviction;
  private Map _hitTraces = new HashMap();
  private Map _missTraces = new HashMap();
  private final String _entityName;

  public CacheStatistics() {
    this((String) null);
  }

  public CacheStatistics(IEntityType entityType) {
    this(entityType.getRelativeName());
  }

  public CacheStatistics(String entityName) {
    _entityName = entityName;
  }

  /**
   * The entity name for this object.
   */
  public String getEntityName() {
    return _entityName;
  }

  public boolean isBlank() {
    // Only the five counters decide this; the trace maps are ignored.
    if ((_numHits == 0) && (_numMisses == 0) && (_numInCache == 0) && (_numEjections == 0) && (_numMissesDueToEviction == 0)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Orders by entity name. Both names must be non-null, but the no-arg constructor leaves the name
   * null. A non-CacheStatistics argument throws ClassCastException.
   */
  public int compareTo(Object o) {
    CacheStatistics cs = (CacheStatistics)o;
    return getEntityName().compareTo(cs.getEntityName());
  }

  public String getStatsString() {
    return _numHits + " hits, " + _numMisses + " misses, " + _numEjections + " ejections, " + _numInCache + " currently cached";
  }


  /**
   * Returns a map of stack traces (keys) to Integers (values), where the integers
   *  represent the number of times the stack trace-represented call was a hit.
   */
  public Map getHitTraces() {
    // Returns the live internal map, so changes made by callers alter these statistics.
    return _hitTraces;
  }

  /**
   * Returns an array of StackTraceFrequencyEntries (key/value pairs), sorted
   * in ascending order by the number of times the stack trace-represented
   * call was a hit.
   */
  public StackTraceFrequencyEntry[] getSortedHitTraces() {
    Map table = this.getHitTraces();
    return buildStackTraceFrequencyArray(table);
  }

  /**
  * Returns a map of stack traces (keys) to Integers (values), where the integers
  *  represent the number of times the stack trace-represented call was a miss.
  */
  public Map getMissTraces() {
    return _missTraces;
  }

  /**
   * Returns an array of StackTraceFrequencyEntries (key/value pairs), sorted
   * in ascending order by the number of times the stack trace-represented
   * call was a miss.
   */
  public StackTraceFrequencyEntry[] getSortedMissTraces() {
    Map table = this.getMissTraces();
    return buildStackTraceFrequencyArray(table);
  }

  public long getNumHits() {
    return _numHits;
  }

  /**
   * Convenience method for determining the percentage of requests for this
   * object resulted in hits.
   */
  public double getHitPercentage() {
    // The denominator is hits plus misses.
    return getPercentage(getNumHits(), getNumRequests());
  }

  public String getNumHitsAsPercentage() {
    return formatAsPercentage(getNumHits(), getNumRequests());
  }

  public long getNumMisses() {
    return _numMisses;
  }

  /**
   * Convenience method for determining the percentage of requests for this
   * object resulted in misses.
   */
  public double getMissPercentage() {
    return getPercentage(getNumMisses(), getNumRequests());
  }

  public String getNumMissesAsPercentage() {
    return formatAsPercentage(getNumMisses(), getNumRequests());
  }

  /**
   * Returns the sum of hits and misses.
   */
  public long getNumRequests() {
    return _numHits + _numMisses;
  }

  public long getNumInCache() {
    return _numInCache;
  }

  public long getNumEjections() {
    return _numEjections;
  }

  /**
   * This represents the number of times that a cache miss was an artifact of
   * ejections, rather than cold-start behavior.
   *
   * @return The total number of miss-due-to-ejection events.
   */
  public int getNumMissesDueToEviction() {
    return _numMissesDueToEviction;
  }

  public String getNumMissesDueToEvictionAsPercentage() {
    // Measured against all requests, not against misses only.
    return formatAsPercentage(getNumMissesDueToEviction(), getNumRequests());
  }

  ////////////////////////////////// PRIVATE SUPPORT METHODS //////////////////////////////////

  private StackTraceFrequencyEntry[] buildStackTraceFrequencyArray(Map table) {
    List frequencies = new ArrayList();

    Iterator iterator = table.keySet().iterator();
    while (iterator.hasNext()) {
      String trace = (String)iterator.next();
      // Keys must be Strings and values Integers, or the casts throw ClassCastException.
      int frequency = ((Integer)table.get(trace)).intValue();
      frequencies.add(new StackTraceFrequencyEntry(trace, frequency));
    }

    // Ascending by frequency. The sort is stable, so ties keep the map's iteration order, which a
    // HashMap does not specify.
    Collections.sort(frequencies);

    return (StackTraceFrequencyEntry[])frequencies.toArray(new StackTraceFrequencyEntry[frequencies.size()]);
  }

  /**
   * Adds each count from the second map into the first. Keys present only in the first map are
   * left alone. Sums can overflow int silently.
   */
  private void mergeTraceMaps(Map thisHitTraces, Map thatHitTraces) {
    Set hitTraces = thatHitTraces.keySet();
    Iterator iterator = hitTraces.iterator();
    while (iterator.hasNext()) {
      String trace = (String)iterator.next();
      Integer thisCount = (Integer)thisHitTraces.get(trace);
      Integer thatCount = (Integer)thatHitTraces.get(trace);
      if (thisCount == null) { //this entry was added by the other stats object
        thisHitTraces.put(trace, thatCount);
      } else { // this entry was modified by the other stats object
        thisHitTraces.put(trace, thisCount + thatCount);
      }
    }
  }

  public static class StackTraceFrequencyEntry implements Comparable {

    private String trace;
    private int frequency;

    public StackTraceFrequencyEntry(String trace, int frequency) {
      this.trace = trace;
      this.frequency = frequency;
    }

    public String getTrace() {
      return this.trace;
    }

    public int getFrequency() {
      return this.frequency;
    }

    /**
     * Compares frequency only, so entries with different traces compare equal. This ordering is
     * not consistent with equals, which is not overridden.
     */
    public int compareTo(Object o) {
      int otherFrequency = ((StackTraceFrequencyEntry)o).frequency;
      if (this.frequency == otherFrequency) {
        return 0;
      } else if (this.frequency < otherFrequency) {
        return -1;
      } else {
        return 1;
      }
    }
  }
}
