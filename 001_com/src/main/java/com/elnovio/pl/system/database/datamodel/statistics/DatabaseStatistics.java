/*
 * Collects per-table database statistics for one run, between the start and end times the caller
 * sets, and answers queries over them. Each added TableStatistics goes into the list for its kind
 * and into the combined list, and the int constants pick which list a query reads. Lists are
 * sorted by table name the first time they are read. The unanalyzed-index and unanalyzed-histogram
 * arrays are built on first request and then reused, so those results cover only tables added
 * before that first request. Potential missing indexes are kept both in arrival order and grouped
 * by table name.
 */
package com.elnovio.pl.system.database.datamodel.statistics;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.util.Assert;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.PotentialMissingIndexCatalogStatistics;
import gw.api.database.TableStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseStatistics {
  private Date _startTime = null;
  private Date _endTime = null;
  /**
   * Every add method puts its table in one kind list and also in _allTables, so _allTables holds
   * all added tables in insertion order until it is first sorted.
   */
  private List _sourceTables = new ArrayList();
  private List _stagingTables = new ArrayList();
  private List _typeListTables = new ArrayList();
  private List _allTables = new ArrayList();
  private List _potentialMissingIndexes = new ArrayList();
  /**
   * Maps a table name to the list of PotentialMissingIndexCatalogStatistics recorded for that
   * table.
   */
  private Map _potentialMissingIndexesByTable = new HashMap();
  /**
   * Null until the first call to the matching getter; after that the cached array is returned as
   * it is, even if more tables are added.
   */
  private IndexStatistics[] _unanalyzedIndexStatistics = null;
  private Histogram[] _unanalyzedHistograms = null;

  /**
   * Selectors for getSortedTableList and for the public queries that take a tableType; any other
   * value reaches the default branch there.
   */
  public final static int ALL_TABLES = 0;
  public final static int SOURCE_TABLES = 1;
  public final static int STAGING_TABLES = 2;
  public final static int TYPELIST_TABLES = 3;

  public Date getStartTime() {
    return _startTime;
  }

  public void setStartTime(Date startTime) {
    _startTime = startTime;
  }

  public Date getEndTime() {
    return _endTime;
  }

  public void setEndTime(Date endTime) {
    _endTime = endTime;
  }

  /**
   * Walks every table in name order and, inside each table, its indexes in the order
   * getOrderedIndexStatistics gives, keeping those not yet analyzed. With no tables the cached
   * result is an empty array, not null.
   */
  public IndexStatistics[] getUnanalyzedIndexStatistics() {
    if (_unanalyzedIndexStatistics == null) {
      List tables = getSortedTableList(ALL_TABLES);
      List icsList = new ArrayList();
      for (Object aTable : tables) {
        IndexStatistics[] icss = ((TableStatistics) aTable).getOrderedIndexStatistics();
        for (IndexStatistics ics : icss) {
          if (ics.hasBeenAnalyzed() == false) {
            icsList.add(ics);
          }
        }
      }
      _unanalyzedIndexStatistics = (IndexStatistics[]) icsList.toArray(new IndexStatistics[icsList.size()]);
    }

    return _unanalyzedIndexStatistics;
  }

  public Histogram[] getUnanalyzedHistograms() {
    if (_unanalyzedHistograms == null) {
      List tables = getSortedTableList(ALL_TABLES);
      List hcsList = new ArrayList();
      for (Object aTable : tables) {
        TableStatistics tcs = (TableStatistics) aTable;
        Histogram[] hcss = tcs.getOrderedHistograms();
        for (Histogram hcs : hcss) {
          if (hcs.hasBeenAnalyzed() == false) {
            hcsList.add(hcs);
          }
        }
      }
      _unanalyzedHistograms = (Histogram[]) hcsList.toArray(new Histogram[hcsList.size()]);
    }

    return _unanalyzedHistograms;
  }

  /**
   * Unlike the unanalyzed getters, this is recomputed on every call. Indexes are gathered table by
   * table in name order and then re-sorted with the database catalog's out-of-date comparator. The
   * catalog is consulted only when there is at least one index, and an empty selection yields a
   * zero-length array.
   */
  public IndexStatistics[] getOutOfDateIndexStatistics(int tableType) {
    List icsList = new ArrayList();
    List tables = getSortedTableList(tableType);
    for (int tabCtr = 0; tabCtr < tables.size(); tabCtr++) {
      TableStatistics tcs = (TableStatistics) tables.get(tabCtr);
      IndexStatistics[] icss = tcs.getOutOfDateIndexStatistics();
      for (int idxCtr = 0; idxCtr < icss.length; idxCtr++) {
        IndexStatistics ics = icss[idxCtr];
        icsList.add(ics);
      }
    }
    if (icsList.size() > 0) {
      Comparator comparator = DatabaseDependencies.getDatabase().getDBCatalogSupport().getOutOfDateIndexComparator();
      Collections.sort(icsList, comparator);
    }
    return (IndexStatistics[]) icsList.toArray(new IndexStatistics[icsList.size()]);
  }

  /**
   * Same gathering and sorting as getOutOfDateIndexStatistics, but over histograms and with the
   * catalog's histogram comparator.
   */
  public Histogram[] getOutOfDateHistograms(int tableType) {
    List hcsList = new ArrayList();
    List tables = getSortedTableList(tableType);
    for (int tabCtr = 0; tabCtr < tables.size(); tabCtr++) {
      TableStatistics tcs = (TableStatistics) tables.get(tabCtr);
      Histogram[] hcss = tcs.getOutOfDateHistograms();
      for (int idxCtr = 0; idxCtr < hcss.length; idxCtr++) {
        Histogram hcs = hcss[idxCtr];
        hcsList.add(hcs);
      }
    }
    if (hcsList.size() > 0) {
      Comparator comparator = DatabaseDependencies.getDatabase().getDBCatalogSupport().getOutOfDateHistogramComparator();
      Collections.sort(hcsList, comparator);
    }
    return (Histogram[]) hcsList.toArray(new Histogram[hcsList.size()]);
  }

  /**
   * getSortedTableList returns the stored list itself, so this sort runs on the shared list; the
   * returned array is a fresh snapshot of that list.
   */
  public TableStatistics[] getTableCatalogStatisticsOrderedByName(int tableType) {
    List tableList = getSortedTableList(tableType);
    Collections.sort(tableList, new TableNameComparator());
    return (TableStatistics[]) tableList.toArray(new TableStatistics[tableList.size()]);
  }

  public void addSourceTable(TableStatistics ts) {
    _sourceTables.add(ts);
    _allTables.add(ts);
  }

  public void addStagingTable(TableStatistics ts) {
    _stagingTables.add(ts);
    _allTables.add(ts);
  }

  public void addTypeListTable(TableStatistics ts) {
    _typeListTables.add(ts);
    _allTables.add(ts);
  }

  /**
   * Keeps every entry, duplicates included, in arrival order and also files it under its table
   * name; the per-table list is created on the first entry for that name.
   */
  public void addPotentialMissingIndex(PotentialMissingIndexCatalogStatistics pmics) {
    _potentialMissingIndexes.add(pmics);
    List byTable = (List) _potentialMissingIndexesByTable.get(pmics.getTableName());
    if (byTable == null) {
      byTable = new ArrayList();
      _potentialMissingIndexesByTable.put(pmics.getTableName(), byTable);
    }
    byTable.add(pmics);
  }

  /**
   * Keeps track of whether the table lists have been sorted.
   */
  private boolean sourceTablesSorted = false;

  private boolean stagingTablesSorted = false;

  private boolean typelistTablesSorted = false;
  
  private boolean allTablesSorted = false;
  
  /**
   * Returns a sorted list of tables representing the type of tables we requested. The tables are sorted by name.
   */
  private List getSortedTableList(int tableType) {
    List tables = null;
    switch (tableType) {
      case ALL_TABLES:
        // The flag is set once and never cleared, so a table added after this sort is not
        // re-sorted here. It only moves into place when getTableCatalogStatisticsOrderedByName
        // sorts the shared list again.
        if (allTablesSorted == false) {
          Collections.sort(_allTables, new TableNameComparator());
          allTablesSorted = true;
        }
        tables = _allTables;
        break;
      case SOURCE_TABLES:
        if (sourceTablesSorted == false) {
          Collections.sort(_sourceTables, new TableNameComparator());
          sourceTablesSorted = true;
        }
        tables = _sourceTables;
        break;
      case STAGING_TABLES:
        if (stagingTablesSorted == false) {
          Collections.sort(_stagingTables, new TableNameComparator());
          stagingTablesSorted = true;
        }
        tables = _stagingTables;
        break;
      case TYPELIST_TABLES:
        if (typelistTablesSorted == false) {
          Collections.sort(_typeListTables, new TableNameComparator());
          typelistTablesSorted = true;
        }
        tables = _typeListTables;
        break;
      default:
        // tables stays null in this branch, so the caller receives null if Assert.check returns.
        Assert.check("Unexpected value - " + tableType);
        break;
    }
    return tables;
  }

  /**
   * Orders by the name of each statistics object's table using String.compareTo, which is
   * case-sensitive and compares character by character. For example, "ABC" sorts before "ABD", and
   * "Zed" sorts before "abc" because uppercase letters have lower char values.
   */
  private static class TableNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      TableStatistics t1 = (TableStatistics) o1;
      TableStatistics t2 = (TableStatistics) o2;
      return t1.getTable().getName().compareTo(t2.getTable().getName());
    }
  }
}
