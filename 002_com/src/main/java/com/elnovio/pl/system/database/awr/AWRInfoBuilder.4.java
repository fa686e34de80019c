package com.elnovio.pl.system.database.awr;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.ObjectTypeAndName;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleCluster;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.InListQueryHelper;
import gw.datatype.JdbcType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that read AWR and ASH history views and load the results into the cluster,
 * instance, query and object model. They only add to or update that model.
 */
public class AWRInfoBuilder {
  private static String _moduleName;

  static {
    // The module name is read once, when the class loads, so the database support layer must be
    // reachable at that point.
    _moduleName = getDatabase().getDBSupport().getModuleName();
  }

  /**
   * Find queries that are in the end AWR/ASH snapshot, but aren't in the begin snapshot, i.e.
   * queries that were created during the interval being evaluated. We'll do this for both
   * AWR and ASH, since they might catch different queries.
   */
  static void getAllSQLNewToEndSnapshot(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // First, AWR
    String awrQuery = "SELECT s.instance_number, s.sql_id FROM DBA_HIST_SQLSTAT s " +
            "WHERE SNAP_ID = ? ";
    if (context.isRestrictOnModule())
      awrQuery += "AND module = ? ";

    awrQuery += "AND NOT EXISTS " +
            "(SELECT * FROM dba_hist_sqlstat s2 WHERE snap_id = ? ";

    if (context.isRestrictOnModule())
      awrQuery += "AND module = ? ";

    awrQuery += "AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";

    // Bind values must follow placeholder order: end snapshot and module for the outer query, then
    // begin snapshot and module for the NOT EXISTS subquery.
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);

    String desc = "Find the queries captured by AWR in end, but not begin snapshots"
                  + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "");
    // The JdbcType array must list the types in the same order as the SELECT columns, here
    // instance_number then sql_id.
    List<Object[]> awrResults = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR}, pssh, desc, Arrays.asList("DBA_HIST_SQLSTAT"));

    for (Object[] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
      String sqlid = (String) row[1];

      oracleInstance.addQueryNewToAWREndSnapshot(oracleInstance.getQuery(sqlid));
    }

    // Second, ASH
    String ashQuery = "SELECT DISTINCT s.instance_number, s.sql_id FROM dba_hist_active_sess_history s " +
            "WHERE SNAP_ID = ? ";
    if (context.isRestrictOnModule())
      ashQuery += "AND module = ? ";

    // Samples not tied to a statement have a null sql_id and would have no query to attach to.
    ashQuery += "AND sql_id IS NOT NULL AND NOT EXISTS " +
            "(SELECT * FROM dba_hist_active_sess_history s2 WHERE snap_id = ? ";

    if (context.isRestrictOnModule())
      ashQuery += "AND module = ? ";

    ashQuery += "AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";

    pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    pssh = new PreparedSelectByADTValuePairListHandler(ashQuery, pairs, 100);

    desc = "Find the queries captured by ASH in end, but not begin snapshots"
           + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "");
    List<Object[]> ashResults = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR}, pssh, desc, Arrays.asList("dba_hist_active_sess_history"));

    for (Object[] row : ashResults) {
      Integer instanceID = (Integer) row[0];
      IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
      String sqlid = (String) row[1];

      oracleInstance.addQueryNewToASHEndSnapshot(oracleInstance.getQuery(sqlid));
    }
  }

  /**
   * Get sql text from AWR for all queries captured by AWR during the interval. Also get the
   * parsing action and the force matching signature of each query.
   */
  static void getAllSQLTextWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    /*
    The following query gets the action and force matching signature for any query matching
    these parameters, regardless of its plan_hash_value.
     */
    String awrQuery = "SELECT s.instance_number, s.sql_id, s.action, s.force_matching_signature, t.sql_text " +
            "FROM DBA_HIST_SQLSTAT S " +
            "LEFT OUTER JOIN DBA_HIST_SQLTEXT T ON s.sql_id = t.sql_id " +
            "WHERE SNAP_ID > ? AND SNAP_ID <= ?";

    if (context.isRestrictOnModule())
      awrQuery += " AND module = ?";

    // The interval excludes the begin snapshot and includes the end snapshot. With begin 100 and
    // end 103, snapshots 101, 102 and 103 are read.
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);

    String desc = "Get sql text from AWR for all queries"
                  + (context.isRestrictOnModule() ? " from module '" + _moduleName + "'" : "")
                  + " captured by AWR during the interval";
    List<Object[]> awrResults = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.VARCHAR}, pssh, desc,
                                             Arrays.asList("DBA_HIST_SQLSTAT", "DBA_HIST_SQLTEXT"));

    for (Object[] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      String sqlid = (String) row[1];
      String parsingActionName = (String) row[2];
      BigDecimal forceMatchingSignature = (BigDecimal) row[3];
      String sqlText = (String) row[4];

      // An action is registered only when AWR recorded a parsing action name. Otherwise the query
      // is added with a null action.
      OracleAction action = (parsingActionName != null ? oracleInstance.addActionForOurModule(parsingActionName) : null);
      if (action != null)
        action.markFoundInAWR();

      // A query in several snapshots of the interval comes back once per row, so addQuery is
      // reached repeatedly for the same sql_id. The LEFT OUTER JOIN leaves sql_text null when
      // DBA_HIST_SQLTEXT has no row, and findMissingSQLText later picks up exactly those null-text
      // queries.
      OracleQuery oracleQuery = oracleInstance.addQuery(sqlid, sqlText, oracleInstance.getOurModule(), action);

      oracleQuery.setForceMatchingSignature(forceMatchingSignature);
      oracleQuery.markFoundInAWR();
    }
  }

  /**
   * There may be queries captured by ASH but not by AWR. Try to get the query text for those
   * queries from DBA_HIST_SQLTEXT.
   */
  static void findMissingSQLText(final AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    if (!oracleCluster.isRACCluster()) {
      // A non-RAC cluster is treated as holding a single instance, and only the first instance
      // returned is examined.
      OracleInstance oracleInstance = oracleCluster.getAllOracleInstances().iterator().next();

      final Map<String, OracleQuery> queriesBySQLID = new HashMap<String, OracleQuery>();

      // Aggregated queries are skipped, so they never receive text from this lookup.
      for (OracleQuery query : oracleInstance.getQueries())
        if (query.getQueryText() == null && !query.isAggregatedQuery())  // If the query text isn't null, it was found in DBA_HIST_SQLTEXT
          queriesBySQLID.put(query.getSQLID(), query);

      if (!queriesBySQLID.isEmpty()) {
        // The sql ids are split into chunks so each IN list stays bounded. They are written into
        // the statement as quoted literals rather than bound.
        InListQueryHelper.operateOnPotentiallyLargeINList(new ArrayList<String>(queriesBySQLID.keySet()), new InListQueryHelper.InListOperation<String>() {
          @Override
          public void operate(List<String> chunkedSqlIds) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT sql_id, sql_text ")
                    .append("FROM dba_hist_sqltext ")
                    .append("WHERE sql_id IN ('");

            Joiner.on("', '").appendTo(sb, chunkedSqlIds);
            sb.append("')");

            String desc = "Try to get sql text for all queries captured by ASH, but not by AWR";

            List<Object[]> ashResults = context.read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR}, sb.toString(), desc, Arrays.asList("dba_hist_sqltext"));

            for (Object[] row : ashResults) {
              String sqlid = (String) row[0];
              String text = (String) row[1];

              // Every returned sql_id was in this chunk's IN list, which came from the map's keys,
              // so the lookup finds a query. If several text rows share a sql_id, the last one
              // read wins.
              OracleQuery query = queriesBySQLID.get(sqlid);
              query.setQueryText(text);
            }
          }});
      }
    } else {
      final Map<String, OracleClusterQuery> queriesBySQLID = new HashMap<String, OracleClusterQuery>();

      for (OracleClusterQuery oracleClusterQuery : ((RACIntervalBasedOracleCluster) oracleCluster).getAllOracleClusterQueries()) {
        if (oracleClusterQuery.getQueryText() == null) {
          queriesBySQLID.put(oracleClusterQuery.getSQLID(), oracleClusterQuery);
        }
      }

      if (!queriesBySQLID.isEmpty()) {
        InListQueryHelper.operateOnPotentiallyLargeINList(new ArrayList<String>(queriesBySQLID.keySet()), new InListQueryHelper.InListOperation<String>() {
          @Override
          public void operate(List<String> chunkedSqlIds) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT sql_id, sql_text ")
                    .append("FROM dba_hist_sqltext ")
                    .append("WHERE sql_id IN ('");

            Joiner.on("', '").appendTo(sb, chunkedSqlIds);
            sb.append("')");

            String desc = "Try to get sql text for all queries captured by ASH, but not by AWR";

            List<Object[]> ashResults = context.read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR}, sb.toString(), desc, Arrays.asList("dba_hist_sqltext"));

            for (Object[] row : ashResults) {
              String sqlid = (String) row[0];
              String text = (String) row[1];

              // Same rule as the single-instance branch: returned ids come from the map's keys,
              // and the last text row per sql_id wins.
              OracleClusterQuery query = queriesBySQLID.get(sqlid);
              query.setQueryText(text);
            }
          }});
      }
    }
  }

  /**
   * Loads AWR plan text with peeked binds for one instance and attaches one row source plan to
   * each query.
   */
  static void getPeekedBindVariablesPlansFromAWR(AWRContext context, OracleInstance oracleInstance) {
    // We may be getting the body of a query plan & peeked bind variables twice for some queries,
    // and we may also be getting it even when we don't have query text.

    String sql = "SELECT s.sql_id, t.* FROM (SELECT DISTINCT sql_id FROM dba_hist_sqlstat  WHERE ";
    if (context.isRestrictOnModule())
      sql += "module = ? AND ";
    sql +=
            "snap_id > ? AND snap_id <= ? AND instance_number = ? ) s, " +
            "TABLE(DBMS_XPLAN.DISPLAY_AWR(s.sql_id,null,null,'ALL PEEKED_BINDS OUTLINE')) t ";

    // The module placeholder comes first in this statement, so its bind value goes first here,
    // unlike the other queries in this class.
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getEndSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleInstance.getInstanceId()));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 100);

    String desc = "Get peeked bind variables from AWR for all query plans"
                  + (context.isRestrictOnModule() ? " from module '" + _moduleName + "'" : "")
                  + " captured by AWR during the interval";
    List<Object[]> results = context.read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR}, pssh, desc,
                                          Arrays.asList("dba_hist_sqlstat", "DBMS_XPLAN.DISPLAY_AWR"));

    // Rows are assumed to arrive grouped by sql_id. Each change of sql_id completes the current
    // plan and starts a new one, so a sql_id that reappears after another gets a second plan
    // object rather than extending the first.
    OracleQuery oracleQuery = null;
    AWRPeekedBindRowSourcePlan rsp = null;

    // Whenever the sql id differs from the one in our oracleQuery object, complete the current
    // row source plan and start a new one for the new query
    for (Object[] row : results) {
      String sqlid = (String) row[0];
      String plan = (String) row[1];

      if (oracleQuery == null) {
        oracleQuery = oracleInstance.getQuery(sqlid);
        rsp = new AWRPeekedBindRowSourcePlan(oracleQuery);
        oracleQuery.addRowSourcePlan(rsp);
      } else {
        if (!oracleQuery.getSQLID().equals(sqlid)) {
          // done with previous query. complete it, and build a new query and row source plan objects
          rsp.complete();

          oracleQuery = oracleInstance.getQuery(sqlid);
          rsp = new AWRPeekedBindRowSourcePlan(oracleQuery);
          oracleQuery.addRowSourcePlan(rsp);
        }
      }

      rsp.addLine(plan);
    }

    // If no AWR data came back for any query, rsp is null
    if (rsp != null)
      rsp.complete();
  }

  /**
   * Get all tables and indexes that were used by queries during the interval.
   */
  static void getAllAccessedTablesAndIndexesWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // DISTINCT collapses repeats from the same query appearing in several snapshots and from the
    // same object appearing on several plan lines.
    String awrQuery = "SELECT DISTINCT s.instance_number, s.sql_id, p.object_name " +
            "FROM DBA_HIST_SQLSTAT S, dba_hist_sql_plan p " +
            "WHERE s.SNAP_ID > ? AND s.SNAP_ID <= ? ";

    if (context.isRestrictOnModule())
      awrQuery += " AND s.module = ? ";

    // Matching dbid and plan_hash_value limits the plan lines to the plan the statistics row
    // actually recorded, not every plan stored for the sql_id.
    awrQuery += "AND s.sql_id = p.sql_id AND s.dbid = p.dbid AND s.plan_hash_value = p.plan_hash_value AND p.object_name IS NOT NULL " +
            "ORDER BY s.instance_number, s.sql_id, p.object_name";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);

    String desc = "Get all tables and indexes, from AWR, accessed by queries"
                  + ((context.isRestrictOnModule()) ? " from module '" + _moduleName + "'" : "") + " during interval";
    List<Object[]> tableResults = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR}, pssh, desc, Arrays.asList("DBA_HIST_SQLSTAT", "dba_hist_sql_plan"));

    for (Object[] row : tableResults) {
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[0]);
      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      String object = (String) row[2];

      // An object name is tried in order as a known table, an index of a table, a materialized
      // view, and a materialized view index. A name matching none of these is ignored.
      OracleTable oracleTable = oracleInstance.returnExistingOracleTable(object);
      if (oracleTable != null) {
        // It's an oracle table
        oracleInstance.addAccessedTable(oracleTable);
        oracleQuery.addAccessedTable(oracleTable);
        oracleTable.addAccessingQuery(oracleQuery);
      } else {
        // This may be the index of an Oracle table.

        if (context.getAllIndexNames().contains(object)) {
          String tableName = context.getIndexNameToTableNameMap().get(object);

          // The index may no longer be in the table definition, so force its creation if it's not already present.
          oracleTable = oracleInstance.getTable(tableName);
          OracleIndex oracleIndex = oracleTable.getIndexOrForceCreation(object);
          oracleQuery.addAccessedIndex(oracleIndex);
          oracleIndex.addAccessingQuery(oracleQuery);
          // Using an index also marks its owning table as accessed on the instance.
          oracleInstance.addAccessedTable(oracleIndex.getTable());
        } else {
          // if the query touches a materialized view (or an index on it) make sure we've got
          // its view as an entry as well

          OracleMViewImpl mView = context.getMaterializedView(object);
          if (mView != null) {
            oracleInstance.addAccessedMView(mView);
            oracleQuery.addAccessedMView(mView);
            mView.addAccessingQuery(oracleQuery);
          } else {
            OracleMViewIndexImpl mViewIndex = context.getMaterializedViewIndex(object);
            if (mViewIndex != null) {
              mView = mViewIndex.getOracleMView();
              oracleQuery.addAccessedMViewIndex(mViewIndex);
              mViewIndex.addAccessingQuery(oracleQuery);
              // Using a materialized view index also marks its view as accessed on the instance.
              oracleInstance.addAccessedMView(mView);
            }
          }
        }
      }
    }
  }
  /**
   * Fills the context's object id map. Non-LOB objects are stored under their own type and name.
   * LOB segments are left out of the first query and added in the second pass under type "LOB",
   * named by their owning table.
   */
  static void buildObjectIDToTypeAndNameMap(AWRContextBase context) {
    String sql = "SELECT object_id, object_type, object_name FROM user_objects WHERE object_type <> 'LOB'";
    String desc = "Get (object_id, object_type, object_name) for every non-LOB object";
    List<Object[]> results = context.read(new JdbcType[]{JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR}, sql, desc, Collections.singletonList("user_objects"));

    for (Object[] row : results) {
      BigDecimal object_id = (BigDecimal) row[0];
      String object_type = (String) row[1];
      String object_name = (String) row[2];

      ObjectTypeAndName pair = new ObjectTypeAndName(object_type, object_name);
      context.addObjectTypeAndName(object_id, pair);
    }

    // LOB segments are matched to user_objects by segment name to obtain their object ids.
    sql = "SELECT object_id, table_name FROM user_lobs l, user_objects o WHERE o.object_name = l.segment_name";
    desc = "Get (object_id, table_name) for LOBs";
    results = context.read(new JdbcType[]{JdbcType.DECIMAL, JdbcType.VARCHAR}, sql, desc, Arrays.asList("user_lobs", "user_objects"));

    for (Object[] row : results) {
      BigDecimal object_id = (BigDecimal) row[0];
      String object_name = (String) row[1];

      ObjectTypeAndName pair = new ObjectTypeAndName("LOB", object_name);
      context.addObjectTypeAndName(object_id, pair);
    }
  }

}
