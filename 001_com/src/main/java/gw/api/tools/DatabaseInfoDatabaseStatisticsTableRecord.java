/*
 * Turns the shared database statistics into table rows, one per entity type, each holding a label
 * and twelve access counters. The static factory reads the sorted per-type statistics from
 * DatabaseDependencies, skips entries that report isBlank, and copies each remaining entry's type
 * name and counters into a new record through the constructor. Fields are set only in the
 * constructor and read through the getters, so each record keeps the values it had when the
 * factory ran. Rows keep the order that getSortedPerClassDBInfo returns.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseStatistics;

import java.util.ArrayList;
import java.util.List;

public class DatabaseInfoDatabaseStatisticsTableRecord {
  private String _rowLabel;
  private long _numBeansLoaded;
  private long _numBeanLoads;
  private long _numJoinArrayLoads;
  private long _numVirtualArrayIDLoads;
  private long _numVirtualArrayLoads;
  private long _numFKRelatedToLoads;
  private long _numRowsQueries;
  private long _numIDQuerys;
  private long _numColumnQueries;
  private long _numInserts;
  private long _numUpdates;
  private long _numDeletes;


  /**
   * Builds a new array on each call. An empty array comes back when there are no entries or every
   * entry is blank. The counters are primitive longs copied at call time, so counters that change
   * later do not alter records already returned.
   */
  public static DatabaseInfoDatabaseStatisticsTableRecord[] getDatabaseEntityStatistics() {
    // The capacity of 100 only sizes the list up front; the list still grows past 100 entries.
    List results = new ArrayList(100);
    DatabaseStatistics databaseStatistics = DatabaseDependencies.getDatabaseStatistics();
    List perClassInfo = databaseStatistics.getSortedPerClassDBInfo();
    for (int i = 0; i < perClassInfo.size(); i++) {
      // The list is raw, so each element is cast here; an element that is not a PerTypeDBStats
      // would throw ClassCastException.
      DatabaseStatistics.PerTypeDBStats cs = (DatabaseStatistics.PerTypeDBStats) perClassInfo.get(i);
      // Blank entries produce no row at all, so the array can be shorter than perClassInfo.
      if (!cs.isBlank()) {
        // The label is the type's relative name. The twelve counters are passed by position and
        // are all long, so the compiler would not catch two arguments swapped out of constructor
        // order.
        DatabaseInfoDatabaseStatisticsTableRecord record =
          new DatabaseInfoDatabaseStatisticsTableRecord(cs.getType().getRelativeName(), cs.getNumBeansLoaded(), cs.getNumBeanLoads(), cs.getNumJoinArrayLoads(),
                                                                 cs.getNumVirtualArrayIDLoads(), cs.getNumVirtualArrayLoads(), cs.getNumFKRelatedToLoads(),
                                                                 cs.getNumRowsQueries(), cs.getNumIDQuerys(), cs.getNumColumnQueries(),
                                                                 cs.getNumInserts(), cs.getNumUpdates(), cs.getNumDeletes());
        results.add(record);
      }
    }
    // The list is raw, so the cast is needed. Passing an array of exactly the right size lets
    // toArray fill it and return that same array.
    return (DatabaseInfoDatabaseStatisticsTableRecord[]) results.toArray(new DatabaseInfoDatabaseStatisticsTableRecord[results.size()]);
  }

  /**
   * Stores every argument unchanged without validation, so a null label or a negative count is
   * kept as given. The assignments below are in a different order from the parameters, but each
   * one targets its matching field.
   */
  public DatabaseInfoDatabaseStatisticsTableRecord(String rowLabel,
                                                  long numBeansLoaded, long numBeanLoads,
                                                  long numJoinArrayLoads, long numVirtualArrayIDLoads,
                                                  long numVirtualArrayLoads,
                                                  long numFKRelatedToLoads,
                                                  long numRowsQueries, long numIDQuerys,
                                                  long numColumnQueries,
                                                  long numInserts, long numUpdates,
                                                  long numDeletes) {
    _rowLabel = rowLabel;
    _numBeansLoaded = numBeansLoaded;
    _numBeanLoads = numBeanLoads;
    _numJoinArrayLoads = numJoinArrayLoads;
    _numVirtualArrayIDLoads = numVirtualArrayIDLoads;
    _numVirtualArrayLoads = numVirtualArrayLoads;
    _numColumnQueries = numColumnQueries;
    _numFKRelatedToLoads = numFKRelatedToLoads;
    _numRowsQueries = numRowsQueries;
    _numIDQuerys = numIDQuerys;
    _numInserts = numInserts;
    _numUpdates = numUpdates;
    _numDeletes = numDeletes;
  }

  /**
   * @return displayed label for this row
   */
  public String getRowLabel() {
    return _rowLabel;
  }

  /**
   * @return number of beans loaded
   */
  public long getNumBeansLoaded() {
    return _numBeansLoaded;
  }

  /**
   * @return number of bean load operations
   */
  public long getNumBeanLoads() {
    return _numBeanLoads;
  }

  /**
   * @return number of Join Array Loads
   */
  public long getNumJoinArrayLoads() {
    return _numJoinArrayLoads;
  }

  /**
   * @return number of Virtual Array ID Loads
   */
  public long getNumVirtualArrayIDLoads() {
    return _numVirtualArrayIDLoads;
  }

  /**
   * @return number of Virtual Array Loads
   */
  public long getNumVirtualArrayLoads() {
    return _numVirtualArrayLoads;
  }

  /**
   * @return number of related-to loads
   */
  public long getNumFKRelatedToLoads() {
    return _numFKRelatedToLoads;
  }

  /**
   * @return number of row queries
   */
  public long getNumRowsQueries() {
    return _numRowsQueries;
  }

  /**
   * @return number of ID queries
   */
  public long getNumIDQuerys() {
    return _numIDQuerys;
  }

  /**
   * @return number of column queries
   */
  public long getNumColumnQueries() {
    return _numColumnQueries;
  }

  /**
   * @return number of inserts
   */
  public long getNumInserts() {
    return _numInserts;
  }

  /**
   * @return number of updates
   */
  public long getNumUpdates() {
    return _numUpdates;
  }

  /**
   * @return number of deletes
   */
  public long getNumDeletes() {
    return _numDeletes;
  }

}
