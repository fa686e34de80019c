/*
 * Holds a RAC cluster's data for one AWR snapshot interval and merges each instance's queries,
 * actions and tables into cluster-wide objects keyed by SQL ID or name. Instances come from
 * getAllOracleInstances in the superclass. buildCrossInstanceObjects fills the three cluster maps,
 * so it must run before the getAllOracleCluster* getters return anything and before
 * addQueryTypeResultsToQueries can attach result types. The class also lists output directories,
 * writes the readme and builds the SQL*Plus driver script that runs each instance's script.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRInfoPrinter;
import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleInstrumentationContextBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RACIntervalBasedOracleClusterImpl
  extends RACOracleClusterImpl
  implements RACIntervalBasedOracleCluster {

  private final static String TMP_SUBDIR = "tmp";
  private final static String QUERIES_SUBDIR = "queries";
  private final static String AWRSTATS_SUBDIR = "awrstats";
  private final static String SQL_SCRIPTS_SUBDIR = "sqlscripts";
  private final static String READ_ME_TXT = "readme.txt";
  private final static String ORACLE_SCRIPTS_SQL = "oraclescripts.sql";

  /**
   * Snapshot IDs bounding the AWR interval; set only in the constructor and never changed
   * afterwards.
   */
  private int _beginSnapID;

  //
  // If added a new type of object that tracks results
  // across instances, add a new Map for it here.
  //
  private Map<String, OracleClusterQuery> _clusterQueriesBySQLID = new HashMap<String, OracleClusterQuery>();
  private Map<String, OracleClusterAction> _clusterActionsByName = new HashMap<String, OracleClusterAction>();
  private Map<String, OracleClusterTable> _clusterTablesByName = new HashMap<String, OracleClusterTable>();
  /**
   * Starts empty and is replaced as a whole, not merged, by setColumnMetadataBySystemTable.
   */
  private Map<String, List<SystemTableMetadata>> _columnMetadataBySystemTable = new HashMap<String, List<SystemTableMetadata>>();

  private int _endSnapID;

  public RACIntervalBasedOracleClusterImpl(int beginSnapID,
                                           int endSnapID) {
    _beginSnapID = beginSnapID;
    _endSnapID = endSnapID;
  }

  /**
   * Passes this cluster to the helper so row source plans are built for the same snapshot interval
   * the AWR data covers.
   */
  public void buildFullRowSourcePlans(AWRContext context) {
    VDollarSQLHelper v$SQLHelper = new VDollarSQLHelper(getOurModule());

    //
    // Only build row source plans for same interval sweep as AWR info was collected on
    //
    v$SQLHelper.buildFullRowSourcePlansBasedOnAWRInterval(context,
                                                          this);
  }

  public int getEndSnapID() {
    return _endSnapID;
  }

  public int getBeginSnapID() {
    return _beginSnapID;
  }

  /**
   * Returns the map's live values view, which is empty until buildCrossInstanceObjects has run.
   */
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

  /**
   * A TreeSet drops names that several instances share and returns the rest sorted.
   */
  public Set<String> getAllReferencedTableNames() {
    Set<String> allReferencedTableNames = new TreeSet<String>();

    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      allReferencedTableNames.addAll(oracleInstance.getAllReferencedTableNames());
    }

    return allReferencedTableNames;
  }

  /**
   * Order is each instance directory followed by its subdirectories, then the cluster
   * subdirectories, then the instance subdirectory names again at top level; e.g. instances i1 and
   * i2 with INSTANCE_SUBDIRS {a} and CLUSTER_SUBDIRS {c} give i1, i1/a, i2, i2/a, c, a.
   */
  public Collection<String> getSubDirectoryNames() {
    List<String> subDirs = new ArrayList<String>();

    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      String instanceDir = oracleInstance.getInstanceDirectoryName();
      subDirs.add(instanceDir);
      for (String subDir : INSTANCE_SUBDIRS) {
        subDirs.add(instanceDir + File.separator + subDir);
      }
    }

    for (String subDir : CLUSTER_SUBDIRS) {
      subDirs.add(subDir);
    }

    for (String subDir : INSTANCE_SUBDIRS) {
      subDirs.add(subDir);
    }

    return subDirs;
  }

  /**
   * Works on the queries of the cluster passed in, not on this object's maps directly. Queries not
   * found in AWR are skipped, and a result type is added when either its AWR or its ASH check
   * accepts the query, so one query can collect several types.
   */
  public void addQueryTypeResultsToQueries(AWRContext context,
                                           RACIntervalBasedOracleCluster oracleCluster) {
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS;

    Collection<OracleClusterQuery> oracleQueries = oracleCluster.getAllOracleClusterQueries();

    for (OracleClusterQuery oracleQuery : oracleQueries) {
      if (oracleQuery.isFoundInAWR()) {
        for (AWRQueryTypeResults qtr : queryTypeResults) {
          if ((qtr.isApplicableForAWR(context, oracleQuery)) ||
              (qtr.isApplicableForASH(context, oracleQuery))) {
            oracleQuery.addQueryTypeResult(qtr);
          }
        }
      }
    }
  }

  /**
   * Same ordering as getSubDirectoryNames, but built from the JS subdirectory lists.
   */
  public Collection<String> getJSDirectoryNames() {
    List<String> subDirs = new ArrayList<String>();

    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      String instanceDir = oracleInstance.getInstanceDirectoryName();
      subDirs.add(instanceDir);
      for (String subDir : INSTANCE_JSSUBDIRS) {
        subDirs.add(instanceDir + File.separator + subDir);
      }
    }

    for (String subDir : CLUSTER_JSSUBDIRS) {
      subDirs.add(subDir);
    }

    for (String subDir : INSTANCE_JSSUBDIRS) {
      subDirs.add(subDir);
    }

    return subDirs;
  }

  @Override
  public void setColumnMetadataBySystemTable(Map<String, List<SystemTableMetadata>> columnMetadataBySystemTable) {
    // Keeps the caller's map reference rather than a copy, so later changes the caller makes to
    // that map show through the getter.
    _columnMetadataBySystemTable = columnMetadataBySystemTable;
  }

  @Override
  public Map<String, List<SystemTableMetadata>> getColumnMetadataBySystemTable() {
    return _columnMetadataBySystemTable;
  }

  /**
   * The text tells the user to run oraclescripts.sql from the sqlscripts directory with a DBA or
   * SELECT ANY DICTIONARY account, and describes the resulting directory layout.
   */
  public void createReadMe(OracleInstrumentationContextBase context) {
    StringBuffer contents = new StringBuffer();

    contents.append("Instructions for generating remaining information:\n")
      .append("\t1. cd sqlscripts\n")
      .append("\t2. sqlplus <user_with_dba_or_select_any_dictionary_privilege>/<password>[@<connect_string>] @oraclescripts.sql\n");

    contents.append("\n")
      .append("Directory structure after following instructions:\n")
      .append("\tCurrent directory:\n")
      .append("\t\t1. readme.txt\n")
      .append("\t\t2. HTML version of awr report\n");

    contents.append("\n")
      .append("\tsqlscripts:\n")
      .append("\t\t1. oraclescripts.sql\n");

    contents.append("\n")
      .append("\tawrstats:\n")
      .append("\t\t1. Query plans\n")
      .append("\t\t2. Results of SQL queries run against dba_hist_XXX and v$ tables\n");

    contents.append("\n")
      .append("\ttmp:\n")
      .append("\t\t1. Temporary files\n");

    contents.append("\n").append("NOTE: Optional scripts have been provided that generate additional information for analysis:\n")
      .append("\t1. allondiskASHeventsforallqueries.sql:\t\tGenerates a separate html page for each captured query, with all ASH events for that query\n")
      .append("\t2. executionswithmultipleASHsamples.sql:\t\tGenerates a separate html page for each execution of each query that was sampled in more than 1 ASH event\n")
      .append("\t3. allconcurrentondiskASHeventsformaxqueries.sql:\t\tGenerates a separate html page for the ASH events concurrent to the max execution of each query that was sampled\n")
      .append("\t4. aggregatedASHeventsforqueries.sql:\t\tGenerates a separate html page for the aggregated ASH events for all executions for each captured query\n");

    // The readme is written at the top of the context's target directory, beside the sqlscripts
    // directory it refers to.
    AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + READ_ME_TXT, contents.toString());
  }

  /**
   * Builds one SQL*Plus line per instance, then exit. @@ resolves a path relative to the calling
   * script, and ".." steps up out of sqlscripts. For example, an instance scripts directory
   * inst1/sqlscripts gives @@../inst1/sqlscripts/oraclescripts.sql.
   */
  public String getSQLScriptForCluster(AWRContext context) {
    StringBuilder sb = new StringBuilder();

    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      sb.append("@@..")
        .append(File.separator)
        .append(oracleInstance.getSQLScriptsDirectory())
        .append(File.separator)
        .append(ORACLE_SCRIPTS_SQL)
        .append("\n");
    }

    // Ends the SQL*Plus session once every instance script has run, instead of leaving it at the
    // prompt.
    sb.append("exit;\n");

    return sb.toString();
  }

  public String getSQLScriptsDirectory() {
    return SQL_SCRIPTS_SUBDIR;
  }

  /**
   * Groups instance objects by key: any SQL ID, action name or table name seen on several
   * instances gets one cluster object that holds each instance's copy. Calling this twice adds the
   * same instance objects again to the existing entries.
   */
  public void buildCrossInstanceObjects(AWRContext context,
                                        RACIntervalBasedOracleCluster racCluster) {

    for (OracleInstance oracleInstance : getAllOracleInstances()) {
      //
      // Build query objects which track every
      // instance's version of that query.
      //
      for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
        OracleClusterQuery oracleClusterQuery = null;

        String sqlid = oracleQuery.getSQLID();

        if (_clusterQueriesBySQLID.containsKey(sqlid)) {
          oracleClusterQuery = _clusterQueriesBySQLID.get(sqlid);
        }
        else {
          // Only cluster queries get a back reference to the cluster; cluster actions and tables
          // are built from their name alone.
          oracleClusterQuery = new OracleClusterQueryImpl(sqlid,
                                                          racCluster);
          _clusterQueriesBySQLID.put(sqlid, oracleClusterQuery);
        }

        // Runs for both new and existing entries, so the first instance's query is recorded as
        // well as every later one.
        oracleClusterQuery.addInstanceQuery(oracleQuery);
      }

      //
      // Build action objects which track every
      // instance's version of that action.
      //
      for (OracleAction oracleAction : oracleInstance.getActions()) {
        OracleClusterAction oracleClusterAction = null;

        String actionName = oracleAction.getName();

        oracleClusterAction = _clusterActionsByName.get(actionName);

        if (oracleClusterAction == null) {
          oracleClusterAction = new OracleClusterActionImpl(actionName);
          _clusterActionsByName.put(actionName, oracleClusterAction);
        }

        // Each instance's action is appended, even when an earlier instance created the entry.
        oracleClusterAction.addInstanceAction(oracleAction);
      }

      //
      // Build table objects which track every
      // instance's version of that table.
      //
      for (OracleTable oracleTable : oracleInstance.getTables()) {
        OracleClusterTable oracleClusterTable = null;

        String tableName = oracleTable.getName();
        oracleClusterTable = _clusterTablesByName.get(tableName);

        if (oracleClusterTable == null) {
          oracleClusterTable = new OracleClusterTableImpl(tableName);
          _clusterTablesByName.put(tableName, oracleClusterTable);
        }

        // Each instance's table is appended, so a table present on three instances ends up with
        // three instance tables.
        oracleClusterTable.addInstanceTable(oracleTable);

      }
    }
  }

}
