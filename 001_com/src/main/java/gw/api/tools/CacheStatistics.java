/*
 * Counts cache hits, misses, ejections, eviction-caused misses and current size for one entity
 * type, and derives request totals and percentages from those counts. When the
 * ENABLE_EXTENDED_CACHE_INFO system property is exactly "true", each hit or miss also records
 * which calling method caused it. It does this by taking a stack trace and keeping the first frame
 * outside the cache machinery, and those per-caller counts can be read back sorted by frequency.
 * Instances for the same entity can be summed with merge, and instances sort among themselves by
 * entity name.
 */
package gw.api.tools;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class contains all the per-entity caching statistics.
 */
@PublishInGosu
public class CacheStatistics extends CacheStatsBase implements Comparable {
  /**
   * Read once when the class loads. The match is case-sensitive, so only the exact string "true"
   * turns on trace recording, and setting the property later has no effect.
   */
  private static final boolean extendedStatsEnabled =
      "true".equals(System.getProperty("ENABLE_EXTENDED_CACHE_INFO"));

  private long _numHits;
  private long _numMisses;
  private long _numInCache;
  private long _numEjections;
  private int _numMissesDueToEviction;
  /**
   * Both trace maps map a caller method name to an Integer count of hits or misses made from it,
   * and are filled only while extended stats are enabled.
   */
  private Map _hitTraces = new HashMap();
  private Map _missTraces = new HashMap();
  /**
   * Null when built with the no-argument constructor; compareTo dereferences it, so sorting needs
   * non-null names.
   */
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
   * Zeroes only the five counters; the hit and miss trace maps keep their entries.
   */
  public void resetStatistics() {
    _numHits = 0;
    _numMisses = 0;
    _numInCache = 0;
    _numEjections = 0;
    _numMissesDueToEviction = 0;

  }

  @Scriptable
  public String getEntityName() {
    return _entityName;
  }

  @Scriptable
  public boolean isBlank() {
    // The trace maps are not consulted, so an instance can be blank after a reset while still
    // holding traces.
    return _numHits == 0 && _numMisses == 0 && _numInCache == 0 && _numEjections == 0 && _numMissesDueToEviction == 0;
  }

  @Override
  @Scriptable
  public int compareTo(Object o) {
    // Orders by entity name only; an argument of any other type fails the cast with
    // ClassCastException.
    CacheStatistics cs = (CacheStatistics) o;
    return getEntityName().compareTo(cs.getEntityName());
  }

  @Scriptable
  public String getStatsString() {
    // Misses due to eviction are left out: 5 hits, 2 misses, 1 ejection and 3 cached give "5 hits,
    // 2 misses, 1 ejections, 3 currently cached".
    return _numHits
        + " hits, "
        + _numMisses
        + " misses, "
        + _numEjections
        + " ejections, "
        + _numInCache
        + " currently cached";
  }

  @Scriptable
  public Map getHitTraces() {
    // Returns the live map rather than a copy, so a caller's changes alter this object's recorded
    // traces.
    return _hitTraces;
  }
  @Scriptable
  public StackTraceFrequencyEntry[] getSortedHitTraces() {
    Map table = getHitTraces();
    // Least frequent caller comes first; see StackTraceFrequencyEntry.compareTo.
    return buildStackTraceFrequencyArray(table);
  }

  @Scriptable
  public Map getMissTraces() {
    return _missTraces;
  }
  @Scriptable
  public StackTraceFrequencyEntry[] getSortedMissTraces() {
    Map table = getMissTraces();
    return buildStackTraceFrequencyArray(table);
  }

  @Scriptable
  public long getNumHits() {
    return _numHits;
  }

  @Scriptable
  public double getHitPercentage() {
    return getPercentage(getNumHits(), getNumRequests());
  }

  @Scriptable
  public String getNumHitsAsPercentage() {
    return formatAsPercentage(getNumHits(), getNumRequests());
  }

  public void setNumHits(long numHits) {
    _numHits = numHits;
  }

  @Scriptable
  public long getNumMisses() {
    return _numMisses;
  }

  @Scriptable
  public double getMissPercentage() {
    return getPercentage(getNumMisses(), getNumRequests());
  }

  @Scriptable
  public String getNumMissesAsPercentage() {
    return formatAsPercentage(getNumMisses(), getNumRequests());
  }

  public void setNumMisses(long numMisses) {
    _numMisses = numMisses;
  }

  @Scriptable
  public long getNumRequests() {
    // The shared denominator for every percentage getter: 30 hits and 10 misses give 40 requests,
    // so the hit share is taken as 30 of 40.
    return _numHits + _numMisses;
  }

  @Scriptable
  public long getNumInCache() {
    return _numInCache;
  }

  public void setNumInCache(long numInCache) {
    _numInCache = numInCache;
  }

  @Scriptable
  public long getNumEjections() {
    return _numEjections;
  }

  public void setNumEjections(long numEjections) {
    _numEjections = numEjections;
  }

  @Scriptable
  public int getNumMissesDueToEviction() {
    return _numMissesDueToEviction;
  }

  @Scriptable
  public String getNumMissesDueToEvictionAsPercentage() {
    // Divides by total requests, not by misses.
    return formatAsPercentage(getNumMissesDueToEviction(), getNumRequests());
  }

  public void setNumMissesDueToEviction(int numMissesDueToEviction) {
    _numMissesDueToEviction = numMissesDueToEviction;
  }

  public void incrementNumHits() {
    _numHits++;
    // With the flag off only the counter moves; with it on, each call builds a full stack trace. A
    // caller's first hit stores 1, and each later hit replaces the Integer with the count plus
    // one.
    if (extendedStatsEnabled) {
      String traceLine = getCallerStackTraceLine();
      Integer frequency = (Integer) _hitTraces.get(traceLine);
      _hitTraces.put(traceLine, new Integer(frequency == null ? 1 : frequency.intValue() + 1));
    }
  }

  public void incrementNumMisses() {
    _numMisses++;
    if (extendedStatsEnabled) {
      String traceLine = getCallerStackTraceLine();
      Integer frequency = (Integer) _missTraces.get(traceLine);
      _missTraces.put(traceLine, new Integer(frequency == null ? 1 : frequency.intValue() + 1));
    }
  }

  public void incrementNumEjections() {
    _numEjections++;
  }

  public void incrementNumMissesDueToEviction() {
    _numMissesDueToEviction++;
  }

  /**
   * Finds the method that called into the cache by throwing and catching an exception, printing
   * its trace into a string and splitting that string on newlines.
   */
  private String getCallerStackTraceLine() {
    try {
      throw new Exception("Needed to get stack trace");
    } catch (Exception e) {
      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw));
      String stackTrace = sw.toString();
      String[] lines = StringUtils.split(stackTrace, '\n');
      // look for the first trace line outside the exception header and this, util, cache, bundle and entity packages
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i];
        if (line.indexOf("java.lang.Exception") != -1) {
          continue;
        }
        if (line.indexOf("gw.api.tools") != -1) {
          continue;
        }
        if (line.indexOf("com.elnovio.pl.system.util") != -1) {
          continue;
        }
        if (line.indexOf("com.elnovio.pl.system.cache") != -1) {
          continue;
        }
        if (line.indexOf("com.elnovio.pl.system.bundle") != -1) {
          continue;
        }
        if (line.indexOf("com.elnovio.pl.system.entity") != -1) {
          continue;
        }
        // first non-bundle, non-util, non-cache, non-entity line
        if (line.indexOf(" ") > -1 && line.indexOf("(") > -1) {
                // Keeps the text between the first space and the first parenthesis, so a frame
                // line "\tat a.b.C.m(C.java:12)" becomes "a.b.C.m". Dropping the file and line
                // means all calls from one method share a key.
                line = line.substring(line.indexOf(" ") + 1, line.indexOf("("));
        }
        return line;
      }
    }
    // Reached only if every line was skipped, in which case all such calls share this single key.
    return "Unknown stack trace.";
  }

  private StackTraceFrequencyEntry[] buildStackTraceFrequencyArray(Map table) {
    List frequencies = new ArrayList();
    Iterator iterator = table.keySet().iterator();
    while (iterator.hasNext()) {
      String trace = (String) iterator.next();
      int frequency = ((Integer) table.get(trace)).intValue();
      frequencies.add(new StackTraceFrequencyEntry(trace, frequency));
    }
    // Sorts ascending by frequency. Collections.sort is stable, so ties keep the HashMap's
    // iteration order, which is unspecified.
    Collections.sort(frequencies);
    return (StackTraceFrequencyEntry[]) frequencies.toArray(new StackTraceFrequencyEntry[frequencies.size()]);
  }

  // Merge stats from another CacheStatistics object into this one. The stats are summed.
  public void merge(CacheStatistics stats) {
    // Checked only when assertions are enabled; otherwise statistics of different entities are
    // summed without complaint.
    assert ObjectUtils.equals(_entityName, stats._entityName);
    _numHits += stats._numHits;
    _numMisses += stats._numMisses;
    _numInCache += stats._numInCache;
    _numEjections += stats._numEjections;
    _numMissesDueToEviction += stats._numMissesDueToEviction;
    // Trace counts are added per caller key; the argument's maps are read but not changed.
    mergeTraceMaps(_hitTraces, stats._hitTraces);
    mergeTraceMaps(_missTraces, stats._missTraces);
  }

  // Merge the hit traces from one row statistics object with another. They are summed.
  private void mergeTraceMaps(Map thisHitTraces, Map thatHitTraces) {
    Set hitTraces = thatHitTraces.keySet();
    Iterator iterator = hitTraces.iterator();
    while (iterator.hasNext()) {
      String trace = (String) iterator.next();
      Integer thisCount = (Integer) thisHitTraces.get(trace);
      Integer thatCount = (Integer) thatHitTraces.get(trace);
      if (thisCount == null) {
        // A key new to this map takes the other map's Integer object directly; Integers are
        // immutable, so sharing them ties no state between the two objects.
        thisHitTraces.put(trace, thatCount);
      } else {
        thisHitTraces.put(trace, new Integer(thisCount.intValue() + thatCount.intValue()));
      }
    }
  }

  /**
   * Pairs a caller key with its count for display, ordered by count only.
   */
  public static class StackTraceFrequencyEntry implements Comparable {
    private String trace;
    private int frequency;

    public StackTraceFrequencyEntry(String trace, int frequency) {
      this.trace = trace;
      this.frequency = frequency;
    }

    public String getTrace() {
      return trace;
    }

    public int getFrequency() {
      return frequency;
    }

    @Override
    public int compareTo(Object o) {
      // Ascending by frequency. Two entries with equal counts compare as 0 even when their traces
      // differ, so a sorted set would keep only one of them.
      int otherFrequency = ((StackTraceFrequencyEntry) o).frequency;
      if (frequency == otherFrequency) {
        return 0;
      } else {
        return frequency < otherFrequency ? -1 : 1;
      }
    }
  }
}
