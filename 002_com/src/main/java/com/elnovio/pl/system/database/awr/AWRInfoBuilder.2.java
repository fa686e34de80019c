package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.dbmsinstrumentation.SystemTableColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.SystemTableMetadata;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorOnDiskCapturedExecution;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLPlanDirective;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import gw.datatype.JdbcType;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AWRInfoBuilder {
  /**
   * This is read once when the class is initialised. It is bound as the module value whenever
   * isRestrictOnModule() is set.
   */
  private static String _moduleName = getDatabase().getDBSupport().getModuleName();

  /**
   * For each system table name, get the metadata for all columns in that table.
   * Also records, for each Oracle table, which of the columns of interest it contains.
   */
  protected static void getMetadataForInstrumentationTables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    SystemTableMetadata systemTableMetadata = oracleCluster.getSystemTableMetadata();

    List<String> ourTableNames = new ArrayList<String>();
    List<String> oracleTableNames = new ArrayList<String>();
    for (String tableName : context.getAccessedSystemTableNames()) {
      // Names found in context.getAllTableNames(), compared upper-cased, are application tables
      // read from user_tab_columns. All others are read from dba_tab_columns.
      if (context.getAllTableNames().contains(tableName.toUpperCase())) {
        ourTableNames.add(tableName);
      } else {
        oracleTableNames.add(tableName);
      }
    }

    StringBuilder sb = new StringBuilder();
    StringBuilder oracleTableNamesINListSB = new StringBuilder();
    List<String> tableNames;
    // The user_tab_columns branch is prepended with UNION ALL only when application tables exist.
    // tableNames lists the views the query touches and is passed to context.read.
    if (ourTableNames.size() > 0) {
      tableNames = Arrays.asList(new String[] {"dba_tab_columns", "user_tab_columns"});
      sb
        .append("SELECT table_name, column_name, data_type, data_length, data_precision, data_scale, nullable, column_id FROM user_tab_columns ")
        .append("WHERE table_name IN (");
      boolean first = true;
      for (String tableName : ourTableNames) {
        if (!first) sb.append(", ");
        else first = false;

        sb.append("'").append(tableName.toUpperCase()).append("'");
      }
      sb.append(") UNION ALL ");
    } else {
      tableNames = Arrays.asList(new String[] {"dba_tab_columns"});
    }
    sb.append("SELECT table_name, column_name, data_type, data_length, data_precision, data_scale, nullable, column_id FROM dba_tab_columns ")
      .append("WHERE table_name IN ");
    oracleTableNamesINListSB.append("(");
    boolean first = true;
    for (String tableName : oracleTableNames) {
      if (!first) oracleTableNamesINListSB.append(", ");
      else first = false;

      String upperCaseTableName = tableName.toUpperCase();
      // dba_tab_columns lists GV$ views under their underlying GV_$ names, so the lookup name is
      // rewritten. Other names are only upper-cased.
      if (upperCaseTableName.startsWith("GV$")) {
        upperCaseTableName = "GV_$" + upperCaseTableName.substring(3);
      }
      oracleTableNamesINListSB.append("'").append(upperCaseTableName).append("' ");
    }
    oracleTableNamesINListSB.append(")");
    // The final ORDER BY sorts the whole UNION ALL result, so each table's rows are appended in
    // column-name order.
    sb.append(oracleTableNamesINListSB)
      .append(" ORDER BY table_name, column_name");
    // These types match the eight selected columns in order.
    JdbcType[] classes = new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER};
    List<Object[]> results = context.read(classes, sb.toString(), "Get metadata for all Oracle and Elnovio tables accessed in AWR download", tableNames);

    Map<String, List<SystemTableColumnMetadata>> columnMetadataBySystemTable = systemTableMetadata.getColumnMetadataBySystemTable();
    for (Object[] row : results) {
      String tableName = (String) row[0];
      // Map GV_$ back to GV$ so the metadata map is keyed by the GV$ form.
      if (tableName.startsWith("GV_$")) {
        tableName = "GV$" + tableName.substring(4);
      }
      String columnName = (String) row[1];
      String dataType = (String) row[2];
      Integer dataLength = (Integer) row[3];
      Integer precision = (Integer) row[4];
      Integer scale = (Integer) row[5];
      String nullable = (String) row[6];
      Integer columnID = (Integer) row[7];
      List<SystemTableColumnMetadata> columnMetadata = columnMetadataBySystemTable.get(tableName);
      if (columnMetadata == null) {
        columnMetadata = new ArrayList<SystemTableColumnMetadata>();
        columnMetadataBySystemTable.put(tableName, columnMetadata);
      }
      columnMetadata.add(new SystemTableColumnMetadata(columnName, dataType, dataLength, precision, scale, nullable, columnID));
    }

    // These names are registered with the metadata and also quoted into the IN list of the second
    // query.
    List<String> columnsOfInterest = Arrays.asList(new String[] {"INSTANCE_NUMBER", "PLAN_HASH_VALUE", "SNAP_ID", "SQL_ID", "SQL_EXEC_ID"});

    systemTableMetadata.addColumnNamesOfInterest(columnsOfInterest);

    StringBuilder columnsOfInterestINList = new StringBuilder();
    // first was left false by the table-name loop, so it must be reset here.
    first = true;
    columnsOfInterestINList.append("(");
    for (String column : columnsOfInterest) {
      if (!first) columnsOfInterestINList.append(", ");
      else first = false;

      columnsOfInterestINList.append("'").append(column).append("'");
    }
    columnsOfInterestINList.append(")");

    // find all the Oracle tables containing these columns:
    classes = new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR};
    sb = new StringBuilder();
    // This skips tables already read by the first query. The NOT IN list holds their GV_$ forms.
    // It keeps names starting with GV or V or containing no '$', and drops names starting with ALL
    // or USER.
    sb.append("SELECT table_name, column_name FROM dba_tab_columns WHERE column_name IN ")
      .append(columnsOfInterestINList.toString())
      .append(" AND (table_name LIKE 'GV%' OR table_name LIKE 'V%' OR table_name NOT LIKE '%$%') AND table_name NOT LIKE 'ALL%' AND table_name NOT LIKE 'USER%' AND table_name NOT IN ")
      .append(oracleTableNamesINListSB)
      .append(" ORDER BY table_name, column_name");

    results = context.read(classes, sb.toString(), "Find all Oracle tables having any columns in " + columnsOfInterestINList, Arrays.asList(new String[] {"dba_tab_columns"}));

    for (Object[] row : results) {
      String tableName = (String) row[0];
      String columnName = (String) row[1];
      systemTableMetadata.addColumnOfInterest(tableName, columnName);
    }
  }

  /**
   * Capture the on-disk SQL Monitor reports (from dba_hist_reports) for the queries in the snapshot interval,
   * calling DBMS_SQLTUNE.REPORT_SQL_MONITOR to get the full report for each execution, and attach them
   * to the matching queries.
   */
  static void captureOnDiskInfoFromSQLMonitor(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String selectList = "SELECT sql.instance_number, sql.sql_id, rep.key2 AS sql_exec_id, rep.key3, rep.report_id, rep.session_id, rep.period_start_time, rep.period_end_time, rep.generation_time, rep.report_parameters, ";
    // The second-form select list and REPORT_SQL_MONITOR call use bare column names because they
    // read from the ranked subquery M, where the sql. and rep. aliases are out of scope.
    String selectList2 = "SELECT instance_number, sql_id, sql_exec_id, key3, report_id, session_id, period_start_time, period_end_time, generation_time, report_parameters, ";
    String dbmsSqltune = "DBMS_SQLTUNE.REPORT_SQL_MONITOR(inst_id=>sql.instance_number, sql_id=>sql.sql_id, sql_exec_id=>rep.key2, report_level=> 'ALL -BINDS', type => 'ACTIVE', report_id =>rep.report_id) ";
    String dbmsSqltune2 = "DBMS_SQLTUNE.REPORT_SQL_MONITOR(inst_id=>instance_number, sql_id=>sql_id, sql_exec_id=>sql_exec_id, report_level=> 'ALL -BINDS', type => 'ACTIVE', report_id=>report_id) ";
    // R is computed per instance, sql_id and plan_hash_value, ordered by each report's period
    // length. RANK gives equal lengths the same R, so more than 20 rows of a partition can pass R
    // <= 20.
    String rankOver = "RANK() OVER (PARTITION BY sql.instance_number, sql.sql_id,  sql.plan_hash_value ORDER BY rep.period_end_time-rep.period_start_time) R ";
    String fromWhere = "FROM dba_hist_sqlstat sql INNER JOIN dba_hist_reports rep ON sql.snap_id = rep.snap_id AND sql.dbid = rep.dbid AND sql.instance_number = rep.instance_number AND sql.sql_id = rep.key1 WHERE ";
    // The module placeholder, when present, comes before the two snap placeholders. The pairs
    // below must be added in the same order.
    fromWhere += context.isRestrictOnModule() ? "sql.module = ? AND " : "";
    // This reads snapshots strictly after begin, up to and including end. The ASH histogram query
    // uses an inclusive BETWEEN on both ends.
    fromWhere += "sql.snap_id > ? AND sql.snap_id <= ? AND component_name = 'sqlmonitor'";
    String sql;
    if (context.isOnDiskSQLMonitorIncludeAllExecutions()) {
      // version that includes all executions
      sql = selectList + dbmsSqltune + fromWhere;
    } else {
      // version that keeps at most 20 ranked reports per instance, query and plan
      sql = selectList2 + dbmsSqltune2 + " FROM (" + selectList + rankOver + fromWhere + ") M WHERE R <= 20";
    }
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if (context.isRestrictOnModule()) pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    pairs.add(new ADTValuePair(getIntegerDataType(), (Integer) context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), (Integer) context.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 100);
    // These types follow the select list order. The eleventh column is the REPORT_SQL_MONITOR
    // CLOB, read as the report text.
    JdbcType[] types = new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.INTEGER, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.CLOB};
    List<Object[]> results = context.read(types, pssh, "Get info on long running queries from on disk SQL Monitor",
      Arrays.asList(new String[] {"dba_hist_sqlstat", "dba_hist_reports", "DBMS_SQLTUNE.REPORT_SQL_MONITOR"}));

    for (Object[] row : results) {
      Integer instanceNumber = (Integer) row[0];
      OracleInstance instance = oracleCluster.getOracleInstance(instanceNumber);
      String sqlID = (String) row[1];
      OracleQuery oracleQuery = instance.getQuery(sqlID);
      String sqlExecID = (String) row[2];
      String key3 = (String) row[3];
      BigDecimal reportID = (BigDecimal) row[4];
      Integer sessionID = (Integer) row[5];
      Date periodStartTime = (Date) row[6];
      Date periodEndTime = (Date) row[7];
      Date generationTime = (Date) row[8];
      String reportParameters = (String) row[9];
      String report = (String) row[10];
      SQLMonitorOnDiskCapturedExecution exec = new SQLMonitorOnDiskCapturedExecution(oracleQuery, report, sqlExecID, key3, reportID, sessionID, periodStartTime, periodEndTime, generationTime, reportParameters);
      oracleQuery.addSQLMonitorOnDiskCapturedExecution(exec);
    }
  }

  /**
   * Loads the plan directives on objects owned by the schema and created no later than the end
   * snapshot time. The join yields one row per directive and object, so a directive on several
   * objects is built and added once per object.
   */
  static void captureSQLPlanDirectives(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    StringBuilder sb = new StringBuilder();
    // xmltype.getclobval turns the XML notes into a CLOB so they can be read as text.
    sb.append("SELECT o.object_name, o.subobject_name, o.object_type, xmltype.getclobval(o.notes), ")
      .append("d.type, d.state, d.reason, d.created, d.last_modified, d.last_used, d.auto_drop, d.directive_id ")
      .append("FROM dba_sql_plan_directives d, dba_sql_plan_dir_objects o ")
      .append("WHERE d.directive_id = o.directive_id AND o.owner = ? AND d.created <= ?");
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getShortTextDataType(), context.getDatabase().getSchemaName()));
    pairs.add(new ADTValuePair(getTimestampDataType(), context.getEndSnap().getSnapTime()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);
    JdbcType[] types = new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.CLOB, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.VARCHAR};
    List<Object[]> results = context.read(types, pssh, "Get sql plan directives",
      Arrays.asList(new String[] {"dba_sql_plan_directives", "dba_sql_plan_dir_objects"}));

    for (Object[] row : results) {
      String tableName = (String) row[0];
      String subobjectName = (String) row[1];
      String objectType = (String) row[2];
      String notes = (String) row[3];
      String type = (String) row[4];
      String state = (String) row[5];
      String reason = (String) row[6];
      Date created = (Date) row[7];
      Date lastModified = (Date) row[8];
      Date lastUsed = (Date) row[9];
      String autoDrop = (String) row[10];
      String directiveID = (String) row[11];
      SQLPlanDirective directive = new SQLPlanDirective(tableName, directiveID, subobjectName, objectType, notes, type, state, reason, created, lastModified, lastUsed, autoDrop);
      oracleCluster.addSQLPlanDirective(directive);

      // The directive is attached to the table named by object_name on every instance of the
      // cluster.
      for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
        OraclePersistedTable opt = instance.getTable(tableName);
        opt.addSQLPlanDirective(directive);
      }
    }
  }

  /**
   * Get ASH history aggregated by SQL_ID and instance. This includes max, min and avg query run times, as well as bucketed counts over several
   * run times
   */
  protected static void getQueryHistogramsFromASH(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Each execution's duration is the largest gap between an ASH sample time and its exec start,
    // in seconds: DATE minus DATE gives days, times 3600*24. An execution started at 10:00:00 with
    // its last sample at 10:00:42 counts as 42. The times, longest_sql_exec_id, action and
    // client_id strings are prefixed with that duration via LPAD(...,10) and a space, so a string
    // MAX over the partition picks the longest execution's values. SUBSTR(...,12) then strips the
    // 11-character prefix.
    StringBuilder sb = new StringBuilder();
    sb.append("WITH pivot_data AS (\n")
      .append("SELECT sql_id, instance_number, ct, mxdelta mx, mndelta mn, avdelta av,\n")
      .append("      width_bucket(delta_in_seconds,mndelta-.1,mxdelta+.1,5) AS bucket  ,\n")
      .append("      SUBSTR(times,12) max_run_time,\n")
      .append("      SUBSTR(longest_sql_exec_id, 12) longest_sql_exec_id,\n")
      .append("      SUBSTR(longest_sql_exec_id_action, 12) longest_sql_exec_id_action,\n")
      .append("      SUBSTR(longest_sql_exec_id_client_id, 12) longest_sql_exec_id_client_id\n")
      .append("FROM (\n")
      .append("SELECT sql_id, instance_number, delta_in_seconds, COUNT(*) OVER (PARTITION BY sql_id, instance_number) ct,\n")
      .append("   MAX(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) mxdelta,\n")
      .append("   MIN(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) mndelta,\n")
      .append("   AVG(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) avdelta,\n")
      .append("   MAX(times) OVER (PARTITION BY sql_id, instance_number) times,\n")
      .append("   MAX(longest_sql_exec_id) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id,\n")
      .append("   MAX(longest_sql_exec_id_action) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id_action,\n")
      .append("   MAX(longest_sql_exec_id_client_id) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id_client_id\n")
      .append("FROM (\n")
      .append("   SELECT sql_id, sql_exec_id, instance_number,\n")
      .append("        MAX(delta_in_seconds) delta_in_seconds ,\n")
      .append("        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n")
      .append("       TO_CHAR(MIN(start_time),'YYYY-MM-DD HH24:MI:SS')  || '$' ||\n")
      .append("        TO_CHAR(MAX(end_time),'YYYY-MM-DD HH24:MI:SS')  times,\n")
      .append("        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n")
      .append("        TO_CHAR(MAX(sql_exec_id)) longest_sql_exec_id,\n")
      .append("        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n")
      .append("        TO_CHAR(MAX(action)) longest_sql_exec_id_action,\n")
      .append("        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n")
      .append("        TO_CHAR(MAX(client_id)) longest_sql_exec_id_client_id\n")
      .append("   FROM ( SELECT sql_id, sql_exec_id, instance_number, action, client_id,\n")
      .append("              CAST(sample_time AS DATE)     end_time,\n")
      .append("              CAST(sql_exec_start AS DATE)  start_time,\n")
      .append("              ((CAST(sample_time    AS DATE)) -\n")
      .append("               (CAST(sql_exec_start AS DATE))) * (3600*24) delta_in_seconds\n")
      .append("           FROM dba_hist_active_sess_history\n")
      .append("           WHERE sql_exec_id IS NOT NULL AND ");
    if (context.isRestrictOnModule()) {
      sb.append("module = ? AND ");
    }
    sb.append("snap_id BETWEEN ? AND ?\n")
      .append("        )\n")
      .append("   GROUP BY sql_id, sql_exec_id, instance_number\n")
      .append(")\n")
      .append(")\n")
      .append(")\n")
      .append("SELECT sql_id, instance_number, ct, mx, mn, av, max_run_time, longest_sql_exec_id, longest_sql_exec_id_action, longest_sql_exec_id_client_id, \"1\", \"2\", \"3\", \"4\", \"5\" FROM pivot_data\n")
      .append("PIVOT ( COUNT(*) FOR bucket IN (1,2,3,4,5))\n")
      .append("ORDER BY mx DESC,av DESC");

    List<String> tablenames = Arrays.asList(new String[] {"dba_hist_active_sess_history"});
    // Columns 11 to 15 are the PIVOT counts of executions per width_bucket bucket. The range mn-.1
    // to mx+.1 keeps the slowest execution in bucket 5 rather than the overflow bucket 6. With mn
    // 2 and mx 12 each bucket is 2.04 wide and 12 falls in bucket 5. When mn equals mx, every
    // execution falls in bucket 3.
    JdbcType[] classes = new JdbcType[] {JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER};
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if (context.isRestrictOnModule()) {
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    }
    // This binds oracleCluster's begin and end snap IDs, whereas captureOnDiskInfoFromSQLMonitor
    // binds those from the context.
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);

    List<Object[]> results = context.read(classes, pssh,
      "Get query execution time histograms from ASH for queries executed in the interval", tablenames);

    for (Object[] row : results) {
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[1]);
      String sqlid = (String) row[0];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      Integer count = (Integer) row[2];
      BigDecimal rawMax = (BigDecimal) row[3];
      BigDecimal rawMin = (BigDecimal) row[4];
      BigDecimal rawAvg = (BigDecimal) row[5];
      String maxRunTime = (String) row[6];
      // max_run_time holds 'YYYY-MM-DD HH24:MI:SS$YYYY-MM-DD HH24:MI:SS', start then end. Without
      // a '$' the whole string is taken as start and end stays null.
      int delimiterIndex = maxRunTime.indexOf("$");
      String maxStartTime = delimiterIndex != -1 ? maxRunTime.substring(0, delimiterIndex) : maxRunTime;
      String maxEndTime = delimiterIndex != -1 ? maxRunTime.substring(delimiterIndex + 1) : null;
      String maxSQLExecID = (String) row[7];
      String maxSQLExecIDAction = (String) row[8];
      String maxSQLExecIDClientID = (String) row[9];
      Integer bucket1 = (Integer) row[10];
      Integer bucket2 = (Integer) row[11];
      Integer bucket3 = (Integer) row[12];
      Integer bucket4 = (Integer) row[13];
      Integer bucket5 = (Integer) row[14];

      // A start or end that Timestamp.valueOf cannot parse is logged and left null. The histogram
      // is still built.
      Timestamp maxStartTimestamp = null;
      if (maxStartTime != null && maxStartTime.length() > 0) {
        try {
          maxStartTimestamp = Timestamp.valueOf(maxStartTime);
        } catch (Exception e) {
          PLLoggerCategory.SERVER_DATABASE.error("Error extracting maxStartTime as Timestamp from ASH histogram query, maxRunTime = #" + maxRunTime + "#", e);
        }
      }

      Timestamp maxEndTimestamp = null;
      if (maxEndTime != null && maxEndTime.length() > 0) {
        try {
          maxEndTimestamp = Timestamp.valueOf(maxEndTime);
        } catch (Exception e) {
          PLLoggerCategory.SERVER_DATABASE.error("Error extracting maxEndTime as Timestamp from ASH histogram query, maxRunTime = #" + maxRunTime + "#", e);
        }
      }
      ASHQueryExecutionHistogram ashHistogram = new ASHQueryExecutionHistogram(sqlid,
          count,
          rawMin,
          rawMax,
          rawAvg,
          maxStartTimestamp,
          maxEndTimestamp,
          maxSQLExecID,
          maxSQLExecIDAction,
          maxSQLExecIDClientID,
          bucket1,
          bucket2,
          bucket3,
          bucket4,
          bucket5);
      ashHistogram.calculateSurroundingAWRIntervalForMaxExecutionTime(context);
      // The histogram is added to the instance even when no OracleQuery exists for the sql_id.
      // Rows arrive longest first, per ORDER BY mx DESC, av DESC.
      if (oracleQuery != null) {
        oracleQuery.setAshHistogram(ashHistogram);
      }
      oracleInstance.addASHQueryExecutionHistogram(ashHistogram);
    }
  }
}
