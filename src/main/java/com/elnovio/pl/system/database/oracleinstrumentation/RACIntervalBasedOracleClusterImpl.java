/*
 * Combines the per-instance data of a RAC cluster over one AWR snapshot interval into cluster-wide
 * views. buildCrossInstanceObjects walks every instance and groups its queries by SQL ID, and its
 * actions and tables by name, into cluster objects. The getAllOracleCluster query, action and
 * table methods return only what that call has filled in, so it has to run first. The IO
 * statistics methods merge each instance's AWR or V$ figures by key. The remaining methods build
 * directory lists and a SQL*Plus script that runs the RAC AWR report for the interval.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RACIntervalBasedOracleClusterImpl
    extends RACOracleClusterImpl
    implements RACIntervalBasedOracleCluster {

  private static final String QUERIES_SUBDIR = "queries";

  private final int _beginSnapID;
  private final int _endSnapID;
  /**
   * These maps are filled only by buildCrossInstanceObjects; each holds one cluster object per
   * key, shared by all instances that have that key.
   */
  private final Map<String, OracleClusterQuery> _clusterQueriesBySQLID = new HashMap<String, OracleClusterQuery>();
  private final Map<String, OracleClusterAction> _clusterActionsByName = new HashMap<String, OracleClusterAction>();
  private final Map<String, OracleClusterTable> _clusterTablesByName = new HashMap<String, OracleClusterTable>();
  private final SystemTableMetadata _systemTableMetadata = new SystemTableMetadata();

  public RACIntervalBasedOracleClusterImpl(int beginSnapID, int endSnapID) {
    _beginSnapID = beginSnapID;
    _endSnapID = endSnapID;
  }

  public int getEndSnapID() {
    return _endSnapID;
  }

  public int getBeginSnapID() {
    return _beginSnapID;
  }

  public Collection<OracleClusterQuery> getAllOracleClusterQueries() {
    return _clusterQueriesBySQLID.values();
  }

  public String getQueryDirectory() {
    return QUERIES_SUBDIR;
  }

  public Collection<OracleClusterAction> getAllOracleClusterActions() {
    return _clusterActionsByName.values();
  }

  public Collection<OracleClusterTable> getAllOracleClusterTables() {
    return _clusterTablesByName.values();
  }

  public Set<String> getAllReferencedTableNames() {
    Set<String> allReferencedTableNames = new TreeSet<String>();
    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      allReferencedTableNames.addAll(oracleInstance.getAllReferencedTableNames());
    }
    return allReferencedTableNames;
  }

  public Collection<IOStatisticsBySegment> getObjectIOStatistics(boolean awrStats) {
    Map<IOStatisticsBySegment.IOStatisticsBySegmentKey, IOStatisticsBySegment> results = new HashMap<IOStatisticsBySegment.IOStatisticsBySegmentKey, IOStatisticsBySegment>();
    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      // The flag picks either the AWR lists or the V$ lists; both are merged the same way.
      List<IOStatisticsBySegment> instanceStats = (awrStats) ? oracleInstance.getAwrObjectIOStatistics()
          : oracleInstance.getV$ObjectIOStatistics();
      for (IOStatisticsBySegment instanceStat : instanceStats) {
        IOStatisticsBySegment.IOStatisticsBySegmentKey key = instanceStat.getKey();
        // The first entry for a key is stored as its getCopy result, and each later entry with an
        // equal key is folded in with aggregate, so the result holds one entry per key across all
        // instances.
        IOStatisticsBySegment currStat = results.get(key);
        if (currStat == null) {
          currStat = instanceStat.getCopy();
          results.put(key, currStat);
        }
        else {
          currStat.aggregate(instanceStat);
        }
      }
    }
    return results.values();
  }

  public Collection<IOStatisticsByTablespaceAndTable> getTableAndTableSpaceIOStatistics(boolean awrStats) {
    Map<IOStatisticsByTablespaceAndTable.IOStatisticsByTablespaceAndTableKey, IOStatisticsByTablespaceAndTable> results =
        new HashMap<IOStatisticsByTablespaceAndTable.IOStatisticsByTablespaceAndTableKey, IOStatisticsByTablespaceAndTable>();
    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      List<IOStatisticsByTablespaceAndTable> instanceStats = (awrStats) ? oracleInstance.getAwrTableAndTableSpaceIOStatistics()
          : oracleInstance.getV$TableAndTableSpaceIOStatistics();
      for (IOStatisticsByTablespaceAndTable instanceStat : instanceStats) {
        // Same merge as getObjectIOStatistics, keyed here by the tablespace-and-table key.
        IOStatisticsByTablespaceAndTable.IOStatisticsByTablespaceAndTableKey key = instanceStat.getIOStatisticsByTablespaceAndTableKey();
        IOStatisticsByTablespaceAndTable currStat = results.get(key);
        if (currStat == null) {
          currStat = instanceStat.getCopy();
          results.put(key, currStat);
        }
        else {
          currStat.aggregate(instanceStat);
        }
      }
    }
    return results.values();
  }

  public Collection<IOStatisticsByTable> getTableIOStatistics(boolean awrStats) {
    Map<IOStatisticsByTable.IOStatisticsByTableKey, IOStatisticsByTable> results = new HashMap<IOStatisticsByTable.IOStatisticsByTableKey, IOStatisticsByTable>();
    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      List<IOStatisticsByTable> instanceStats = (awrStats) ? oracleInstance.getAwrTableIOStatistics()
          : oracleInstance.getV$TableIOStatistics();
      for (IOStatisticsByTable instanceStat : instanceStats) {
        // Same merge again, keyed by table.
        IOStatisticsByTable.IOStatisticsByTableKey key = instanceStat.getKey();
        IOStatisticsByTable currStat = results.get(key);
        if (currStat == null) {
          currStat = instanceStat.getCopy();
          results.put(key, currStat);
        }
        else {
          currStat.aggregate(instanceStat);
        }
      }
    }
    return results.values();
  }

  public Collection<String> getSubDirectoryNames() {
    return getDirectoryNames(INSTANCE_SUBDIRS, CLUSTER_SUBDIRS);
  }

  /**
   * A query type result applies to a cluster query if it applies to the cluster query itself
   * or to any of its instance queries.
   */
  public void addQueryTypeResultsToQueries(AWRContext context, RACIntervalBasedOracleCluster oracleCluster) {
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_CLUSTER_QUERY_TYPE_RESULTS;
    Collection<OracleClusterQuery> oracleQueries = oracleCluster.getAllOracleClusterQueries();
    // Works on the cluster passed in, not on this object's own map.
    for (OracleClusterQuery oracleClusterQuery : oracleQueries) {
      // Cluster queries not found in AWR get no query type results.
      if (!oracleClusterQuery.isFoundInAWR()) {
        continue;
      }
      for (AWRQueryTypeResults qtr : queryTypeResults) {
        // A match on the cluster query itself adds the result and skips the instance check.
        // Otherwise the first matching instance query adds it and the break stops further checks,
        // so each result is added at most once per cluster query.
        if (qtr.isApplicableForAWR(context, oracleClusterQuery) || qtr.isApplicableForASH(context, oracleClusterQuery)) {
          oracleClusterQuery.addQueryTypeResult(qtr);
          continue;
        }
        for (OracleQuery oracleQuery : oracleClusterQuery.getInstanceQueries()) {
          if (qtr.isApplicableForAWR(context, oracleQuery) || qtr.isApplicableForASH(context, oracleQuery)) {
            oracleClusterQuery.addQueryTypeResult(qtr);
            break;
          }
        }
      }
    }
  }

  public Collection<String> getJSDirectoryNames() {
    return getDirectoryNames(INSTANCE_JSSUBDIRS, CLUSTER_JSSUBDIRS);
  }

  private Collection<String> getDirectoryNames(String[] instanceSubdirs, String[] clusterSubdirs) {
    // Order: for each instance, its directory and then each instance subdirectory under it; then
    // the cluster subdirectories; then the instance subdirectory names again, without a prefix.
    // For instance directory inst1, instance subdirs {a} and cluster subdirs {c}, the list is
    // inst1, inst1/a, c, a, using the platform separator.
    List<String> subDirs = new ArrayList<String>();
    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      String instanceDir = oracleInstance.getInstanceDirectoryName();
      subDirs.add(instanceDir);
      for (String subDir : instanceSubdirs) {
        subDirs.add(instanceDir + File.separator + subDir);
      }
    }
    Collections.addAll(subDirs, clusterSubdirs);
    Collections.addAll(subDirs, instanceSubdirs);
    return subDirs;
  }

  public SystemTableMetadata getSystemTableMetadata() {
    return _systemTableMetadata;
  }

  public String getSQLScriptForCluster(AWRContext context) {
    StringBuilder sb = new StringBuilder();
    // Each line is a SQL*Plus @@ call of the instance's oraclescripts.sql, one directory up,
    // resolved relative to the running script's own location.
    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      // Include the oraclescripts for this instance
      sb.append("@@..").append(File.separator).append(oracleInstance.getSQLScriptsDirectory()).append(File.separator).append("oraclescripts.sql").append("\n");
    }
    // These defines supply the values the report script reads: the snapshot interval, HTML output,
    // the database id from the context and all instances.
    sb.append("define begin_snap = ").append(getBeginSnapID()).append(";\n");
    sb.append("define end_snap = ").append(getEndSnapID()).append(";\n");
    sb.append("define report_type = html").append(";\n");
    sb.append("define num_days = ''").append(";\n");
    sb.append("define dbid = ").append(context.getDbId()).append(";\n");
    sb.append("define instance_numbers_or_ALL=ALL;\n");
    sb.append("define report_name = ../");
    // For snapshots 100 to 110, the report is named awrRACReport_100_110.html and is written one
    // directory up.
    String AWRReportName = "awrRACReport_" + getBeginSnapID() + "_" + getEndSnapID() + ".html";
    sb.append(AWRReportName).append(";\n");
    // In SQL*Plus, ? stands for the Oracle home, so the report script comes from the server
    // installation; exit ends the session once the report finishes.
    sb.append("@?/rdbms/admin/awrgrpti.sql;\n");
    sb.append("exit;\n");
    return sb.toString();
  }

  public String getSQLScriptsDirectory() {
    return "sqlscripts";
  }

  public void buildCrossInstanceObjects(AWRContext context, RACIntervalBasedOracleCluster racCluster) {
    // A cluster object is created for the first instance that has a key and reused for later
    // instances, so a SQL ID run on three instances ends with one cluster query holding three
    // instance queries.
    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
        String sqlid = oracleQuery.getSQLID();
        OracleClusterQuery oracleClusterQuery;
        if (_clusterQueriesBySQLID.containsKey(sqlid)) {
          oracleClusterQuery = _clusterQueriesBySQLID.get(sqlid);
        }
        else {
          oracleClusterQuery = new OracleClusterQueryImpl(sqlid, racCluster);
          _clusterQueriesBySQLID.put(sqlid, oracleClusterQuery);
        }
        oracleClusterQuery.addInstanceQuery(oracleQuery);
      }

      for (OracleAction oracleAction : oracleInstance.getActions()) {
        String actionName = oracleAction.getName();
        OracleClusterAction oracleClusterAction = _clusterActionsByName.get(actionName);
        if (oracleClusterAction == null) {
          oracleClusterAction = new OracleClusterActionImpl(actionName);
          _clusterActionsByName.put(actionName, oracleClusterAction);
        }
        oracleClusterAction.addInstanceAction(oracleAction);
      }

      for (OracleTable oracleTable : oracleInstance.getTables()) {
        // Table names are matched exactly as given, since this is a case-sensitive HashMap.
        String tableName = oracleTable.getName();
        OracleClusterTable oracleClusterTable = _clusterTablesByName.get(tableName);
        if (oracleClusterTable == null) {
          oracleClusterTable = new OracleClusterTableImpl(tableName);
          _clusterTablesByName.put(tableName, oracleClusterTable);
        }
        oracleClusterTable.addInstanceTable(oracleTable);
      }
    }
  }

}
