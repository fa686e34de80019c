package com.elnovio.pl.system.database.awr;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationError;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRBindVariable;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRHistoricQueryPlanInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROutline;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSessionUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorInMemoryCapturedExecution;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import gw.datatype.JdbcType;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AWRInfoBuilder {

  /**
   * This is resolved once, when the class loads, and is bound as the module filter by every
   * restricted query in this class.
   */
  private static String _moduleName = getDatabase().getDBSupport().getModuleName();
  
  /**
   * Attaches the AWR-sampled bind values of every query seen in the window to that query on its
   * instance.
   */
  static void getAllSQLBindVariablesWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // A captured TIMESTAMP bind is read from value_anydata as text, and every other bind uses
    // value_string. The snap window is begin < snap_id <= end, so the begin snapshot itself is
    // excluded.
    String awrQuery = "SELECT b.instance_number, b.sql_id, b.name, (case when datatype_string = 'TIMESTAMP' and was_captured = 'YES' " + 
                      "then to_char(anydata.accesstimestamp(value_anydata)) " + 
                      "else value_string end), b.position, TO_CHAR(b.last_captured,'MM-DD-YYYY hh24:mi:ss'), b.snap_id " +
                      "FROM dba_hist_sqlbind b " + 
                      "WHERE  EXISTS " +
                      "(SELECT * " + 
                      "FROM dba_hist_sqlstat s " + 
                      "WHERE s.SNAP_ID > ? AND s.SNAP_ID <= ? " + 
                      "AND s.snap_id = b.snap_id AND s.sql_id = b.sql_id AND s.dbid = b.dbid AND s.instance_number = b.instance_number ";
    if (context.isRestrictOnModule()) 
      awrQuery += "AND s.module = ? ";
    // Rows are sorted so that each query receives its bind values grouped by capture time and then
    // by position.
    awrQuery += ") ORDER BY b.instance_number,  b.sql_id, b.last_captured, b.snap_id, b.position";
    List<ADTValuePair> pairs = new ArrayList<>();
    // Pairs follow placeholder order: begin snap, end snap, then module only when the module
    // clause was appended.
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
    if (context.isRestrictOnModule()) 
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);
    List<Object []> awrResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR,
                                                              JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR,
                                                              JdbcType.INTEGER},
                                              pssh, "Get all sampled bind variable values from AWR for all queries captured by AWR during the interval",
                                              Arrays.asList(new String[] {"dba_hist_sqlstat", "dba_hist_sqlbind"}));
    for (Object [] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      String variableName = (String) row[2];
      String variableValue = (String) row[3];
      Integer variablePosition = (Integer) row[4];
      String lastCaptured = (String) row[5];
      Integer snapID = (Integer) row[6];
      AWRBindVariable awrBindVariable = new AWRBindVariable(variableName,
                                                            variableValue,
                                                            variablePosition,
                                                            lastCaptured,
                                                            snapID);
      oracleQuery.addAWRBindVariable(awrBindVariable);
    }
  }
  
  /**
   * Attaches to each query the stored outlines whose names appear in its historic plans during the
   * window.
   */
  static void getAllOutlinesForSQLInInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // An outline is linked to a statement only when its name appears anywhere in the historic
    // plan's other_xml.
    String outlineQuery = "SELECT s.instance_number, s.sql_id, o.category, o.name, s.snap_id " +
                          "FROM dba_hist_sqlstat s, user_outlines o, dba_hist_sql_plan p " + 
                          "WHERE s.snap_id > ? AND s.snap_id <= ? ";
      if (context.isRestrictOnModule()) 
        outlineQuery += "AND s.module = ? ";
      outlineQuery += "AND " + 
                      "s.sql_id = p.sql_id AND s.dbid = p.dbid AND s.plan_hash_value = p.plan_hash_value AND " +
                      "p.other_xml LIKE '%' || o.name || '%'";
    List<ADTValuePair> pairs = new ArrayList<>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
    if (context.isRestrictOnModule()) 
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(outlineQuery, pairs, 100);
    List<Object []> outlineResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR,
                                                                  JdbcType.VARCHAR, JdbcType.INTEGER},
                                                  pssh, "Get outlines from AWR for all queries executed during the interval",
                                                  Arrays.asList(new String[] {"dba_hist_sqlstat", "user_outlines", "dba_hist_sql_plan"}));
    for (Object [] row : outlineResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      String category = (String) row[2];
      String outlineName = (String) row[3];
      // A non-null category is prefixed to the name, so category C and name N give "C.N". A null
      // category leaves just the name.
      String outline = category != null ? category + "." + outlineName : outlineName;
      Integer snapID = (Integer) row[4];
      AWROutline awrOutline = new AWROutline(outline, snapID);
      oracleQuery.addAWROutline(awrOutline);
    }
  }
  
  /**
   * Records historic plan information for queries that ran in the window and have more than one
   * plan hash in AWR.
   */
  static void getAllQueriesWithMultiplePlans(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String awrQuery = "SELECT o.instance_number, o.SQL_ID, o.PLAN_HASH_VALUE, o.SNAP_ID, o.optimizer_cost, s.startup_time, s.begin_interval_time, s.end_interval_time " +
                      "FROM DBA_HIST_SQLSTAT o, dba_hist_snapshot s " + 
                      "WHERE ";
    // This branch restricts on the parsing schema name and binds the schema name, not the module.
    // Its placeholder comes before the snap placeholders, so its pair is added first.
    if (context.isRestrictOnModule()) 
      awrQuery += "o.parsing_schema_name = ? AND ";
    // Only the first subquery is limited to the snap window. The distinct plan count spans all AWR
    // history for the same dbid, instance and parsing schema. Every snapshot row of a qualifying
    // SQL id is returned, ordered by instance, SQL id and snap id.
    awrQuery += "      o.snap_id = s.snap_id AND o.dbid = s.dbid AND o.instance_number = s.instance_number AND o.instance_number = s.instance_number AND " +
                "      o.sql_id IN (SELECT SQL_ID " +
                "                   FROM DBA_HIST_SQLSTAT i " +
                "                   WHERE o.dbid = i.dbid AND o.instance_number = i.instance_number AND " +
                "o.parsing_schema_id = i.parsing_schema_id AND i.snap_id > ? AND i.snap_id <= ?) AND " + 
                "      o.SQL_ID IN (SELECT SQL_ID " +
                "                   FROM DBA_HIST_SQLSTAT i " +
                "                   WHERE o.dbid = i.dbid AND o.instance_number = i.instance_number AND o.parsing_schema_id = i.parsing_schema_id " +
                "                   GROUP BY SQL_ID " +
                "                   HAVING   COUNT(DISTINCT PLAN_HASH_VALUE) > 1) " +
                "ORDER BY 1, 2, 4";
    List<ADTValuePair> pairs = new ArrayList<>();
    // Bind order must follow placeholder order: the schema name if restricted, then the begin and
    // end snap ids.
    if (context.isRestrictOnModule()) {
      pairs.add(new ADTValuePair(getShortTextDataType(), getDatabase().getSchemaName()));
    }
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);
    List<Object []> awrResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.DECIMAL,
                                                              JdbcType.INTEGER, JdbcType.DECIMAL, 
                                                              JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP},
                                              pssh, "Find queries executed during the interval that have multiple historic query plans",
                                              Arrays.asList(new String[] {"DBA_HIST_SQLSTAT", "dba_hist_snapshot", "DBA_HIST_SQLSTAT", "DBA_HIST_SQLSTAT"}));
    for (Object [] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      // A SQL id with no query registered on this instance is ignored rather than created here.
      if (oracleQuery == null) {
        // Query not known to this instance; skip it.
        continue;
      }
      BigDecimal planHashValue = (BigDecimal) row[2];
      Integer snapID = (Integer) row[3];
      BigDecimal optimizerCost = (BigDecimal) row[4];
      Date startupTime = (Date) row[5];
      Date beginIntervalTime = (Date) row[6];
      Date endIntervalTime = (Date) row[7];
      AWRHistoricQueryPlanInfo planInfo = new AWRHistoricQueryPlanInfo(planHashValue, snapID, optimizerCost, startupTime, beginIntervalTime, endIntervalTime);
      oracleQuery.addAWRHistoricQueryPlanInfo(planInfo);
    }
  }
  
  /**
   * Copies SQL Monitor executions from gv$sql_monitor, with an active report for each, into the
   * matching queries of the cluster.
   */
  static void captureInMemoryInfoFromSQLMonitor(AWRContext context,
                                                IntervalBasedOracleCluster oracleCluster) {
    /**
     * Capture either all executions that SQL Monitor has captured, or only the longest ones
     * per instance, query and plan.
     */
    boolean getAll = context.isInMemorySQLMonitorIncludeAllExecutions();
    StringBuilder selectList = new StringBuilder();
    // Monitor times are in microseconds and are divided by 1000000 to give seconds, so 2500000
    // becomes 2.5. The trailing comma after binds_xml lets either the report expression or the
    // RANK column follow as the last item.
    selectList.append("SELECT inst_id, sql_id, sql_exec_id, action, client_identifier, ")
              .append("elapsed_time/1000000 elapsed_time_in_sec, cpu_time/1000000 cpu_time_in_sec, user_io_wait_time/1000000 user_io_wait_time_in_sec, queuing_time/1000000 queuing_time_in_sec, ")
              .append("fetches, buffer_gets, disk_reads, physical_read_requests, physical_read_bytes, ")
              .append("sql_exec_start, first_refresh_time, last_refresh_time, refresh_count, sql_plan_hash_value, ")
              .append("direct_writes, io_interconnect_bytes, physical_write_requests, physical_write_bytes, ")
              .append("application_wait_time/1000000 application_wait_time_in_sec, concurrency_wait_time/1000000 concurrency_wait_time_in_sec, ")
              .append("cluster_wait_time/1000000 cluster_wait_time_in_sec, plsql_exec_time/1000000 plsql_exec_time_in_sec, java_exec_time/1000000 java_exec_time_in_sec, ")
              .append("status, binds_xml, ");
    // The outer select for the ranked variant reads the inner query's aliases, so it must list the
    // same columns in the same order as selectList.
    StringBuilder selectList2 = new StringBuilder();
    selectList2.append("SELECT inst_id, sql_id, sql_exec_id, action, client_identifier, ")
              .append("elapsed_time_in_sec, cpu_time_in_sec, user_io_wait_time_in_sec, queuing_time_in_sec, ")
              .append("fetches, buffer_gets, disk_reads, physical_read_requests, physical_read_bytes, ")
              .append("sql_exec_start, first_refresh_time, last_refresh_time, refresh_count, sql_plan_hash_value, ")
              .append("direct_writes, io_interconnect_bytes, physical_write_requests, physical_write_bytes, ")
              .append("application_wait_time_in_sec, concurrency_wait_time_in_sec, cluster_wait_time_in_sec, plsql_exec_time_in_sec, java_exec_time_in_sec, ")
              .append("status, binds_xml, ");
    String sqlMonitorSql = "DBMS_SQLTUNE.REPORT_SQL_MONITOR(inst_id=>inst_id, sql_id=>sql_id, sql_exec_start=> sql_exec_start, sql_exec_id=>sql_exec_id, report_level=>'ALL -BINDS', type => 'ACTIVE') ";
    StringBuilder fromAndWhere = new StringBuilder();
    fromAndWhere.append("FROM gv$sql_monitor WHERE ");
    /**
     * Always restrict on snap_id.
     */
    if (context.isRestrictOnModule()) 
      fromAndWhere.append("module = ? AND ");
    // The monitor rows are limited to SQL ids that AWR recorded in the same (begin, end] snap
    // window. The module placeholder, when present, precedes the snap placeholders.
    fromAndWhere.append("sql_id IN (SELECT sql_id FROM dba_hist_sqlstat WHERE snap_id > ? AND snap_id <= ?)");
    StringBuilder sql = new StringBuilder();
    if (getAll) {
      // This appends onto selectList itself. That is harmless only because selectList is not used
      // again on this path.
      sql = selectList.append(sqlMonitorSql).append(fromAndWhere);
    } else {
      // RANK keeps the 20 longest executions per instance, SQL id and plan hash, ordered by
      // elapsed_time. Ties share a rank, so ranks 1..19 plus two rows at 20 keep 21 rows. The
      // report column sits in the outer select, so REPORT_SQL_MONITOR runs only for rows that
      // survive the R <= 20 filter.
      sql.append(selectList2).append(" ").append(sqlMonitorSql).append("FROM (").append(selectList).append("RANK() OVER (PARTITION BY inst_id, sql_id, sql_plan_hash_value ORDER BY elapsed_time DESC) R ").append(fromAndWhere).append(") M WHERE R <= 20");
    }
    JdbcType[] types = { JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
                        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
                        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
                        JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP,
                        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
                        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
                        JdbcType.VARCHAR, JdbcType.CLOB, JdbcType.CLOB };
    List<ADTValuePair> pairs = new ArrayList<>();
    if (context.isRestrictOnModule()) {
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    }
    // The snap ids here come from the context, whereas the other builders take them from the
    // cluster.
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql.toString(), pairs, 100);
    // Any failure while reading or building executions is logged and recorded on the context
    // instead of propagating. Queries and executions added before the failure stay in the model.
    try {
	    List<Object[]> results = context.read(types, pssh, "Get info on long running queries from in-memory SQL Monitor",
	                                          Arrays.asList(new String[] {"DBMS_SQLTUNE.REPORT_SQL_MONITOR", "gv$sql_monitor"}));
	    /**
	     * Now process all of the captured long running queries from in memory SQL Monitor and add them to the OracleCluster model object
	     */
	    for (Object[] result : results) {
	      Integer instID = (Integer) result[0];
	      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instID);
	      String sqlID = (String) result[1];
	      // Unlike the other builders, this registers the query under our module if the instance
	      // does not already hold it, so every monitored execution has an owner.
	      OracleQuery oracleQuery = oracleInstance.addQuery(sqlID, null, oracleInstance.getOurModule(), null);
	      String sqlExecID = (String) result[2];
	      String action = (String) result[3];
	      String clientIdentifier = (String) result[4];
	      BigDecimal elapsedTimeInSeconds = (BigDecimal) result[5];
	      BigDecimal cpuTimeInSeconds = (BigDecimal) result[6];
	      BigDecimal userIOWaitTimeInSeconds = (BigDecimal) result[7];
	      BigDecimal queuingTimeInSeconds = (BigDecimal) result[8];
	      BigDecimal fetches = (BigDecimal) result[9];
	      BigDecimal bufferGets = (BigDecimal) result[10];
	      BigDecimal diskReads = (BigDecimal) result[11];
	      BigDecimal physicalReadRequests = (BigDecimal) result[12];
	      BigDecimal physicalReadBytes = (BigDecimal) result[13];
	      Date sqlExecStart = (Date) result[14];
	      Date firstRefreshTime = (Date) result[15];
	      Date lastRefreshTime = (Date) result[16];
	      BigDecimal refreshCount = (BigDecimal) result[17];
	      BigDecimal sqlPlanHashValue = (BigDecimal) result[18];
	      BigDecimal directWrites = (BigDecimal) result[19];
	      BigDecimal ioInterconnectBytes = (BigDecimal) result[20];
	      BigDecimal physicalWriteRequests = (BigDecimal) result[21];
	      BigDecimal physicalWriteBytes = (BigDecimal) result[22];
	      BigDecimal applicationWaitTimeInSeconds = (BigDecimal) result[23];
	      BigDecimal concurrencyWaitTimeInSeconds = (BigDecimal) result[24];
	      BigDecimal clusterWaitTimeInSeconds = (BigDecimal) result[25];
	      BigDecimal plsqlExecTimeInSeconds = (BigDecimal) result[26];
	      BigDecimal javaExecTimeInSeconds = (BigDecimal) result[27];
	      String status = (String) result[28];
	      String bindsXML = (String) result[29];
	      String report = (String) result[30];
	      SQLMonitorInMemoryCapturedExecution execution = new SQLMonitorInMemoryCapturedExecution(oracleQuery, sqlExecID, action,
	                                                                                              clientIdentifier, elapsedTimeInSeconds,
	                                                                                              cpuTimeInSeconds, userIOWaitTimeInSeconds,
	                                                                                              queuingTimeInSeconds, fetches,
	                                                                                              bufferGets, diskReads, physicalReadRequests,
	                                                                                              physicalReadBytes, sqlExecStart, firstRefreshTime,
	                                                                                              lastRefreshTime, refreshCount, sqlPlanHashValue,
	                                                                                              directWrites, ioInterconnectBytes,
	                                                                                              physicalWriteRequests, physicalWriteBytes,
	                                                                                              applicationWaitTimeInSeconds,
	                                                                                              concurrencyWaitTimeInSeconds,
	                                                                                              clusterWaitTimeInSeconds,
	                                                                                              plsqlExecTimeInSeconds,
	                                                                                              javaExecTimeInSeconds, status, bindsXML, report);
	      oracleQuery.addSQLMonitorInMemoryCapturedExecution(execution);
	    }
    } catch (Exception e) {
      String errorString = "Error thrown while getting info on long running queries from in-memory SQL Monitor";
      PLLoggerCategory.SERVER_DATABASE.error(errorString);
      PLLoggerCategory.SERVER_DATABASE.error(e.toString());
      // The recorded error carries the system clock time and the exception text appended to the
      // message.
      context.addError(new DBMSInstrumentationError(PLDependencies.getSystemClock().getDateTime(), errorString + e.toString()));
    }
  }
  
  /**
   * Runs the gv$/v$ based captures in a fixed order: full row source plans, peeked binds, raw IO
   * statistics, session usage, then the in-memory ASH export.
   */
  static void captureInfoFromGV$Tables(OracleCommonInstrumentationSupport ocis, AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    
    oracleCluster.buildFullRowSourcePlans(context);
    
    // Peeked bind plans are gathered through instance 1 only.
    OracleInstance oracleInstance1 = oracleCluster.getOracleInstance(1);
    getPeekedBindVariablesPlansFromV$Tables(context, oracleInstance1.asIntervalBasedInstance());
    
    getRawIOStatisticsFromGV$Tables(context, oracleCluster);
    
    String sql = "SELECT inst_id, sessions_max, sessions_warning, sessions_current, sessions_highwater FROM gv$license";
    List<Object []> results = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER}, sql,
                                           "Get session usage information from gv$license", Arrays.asList(new String[] {"gv$license"}));
    // Each gv$license row sets session usage on the instance whose inst_id it carries.
    for (Object [] row : results) {
      Integer instID = (Integer) row[0];
      Integer sessionsMax = (Integer) row[1];
      Integer sessionsWarning = (Integer) row[2];
      Integer sessionsCurrent = (Integer) row[3];
      Integer sessionsHighwater = (Integer) row[4];
      OracleSessionUsage usage = new OracleSessionUsage(sessionsMax, sessionsWarning, sessionsCurrent, sessionsHighwater);
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instID);
      oracleInstance.setOracleSessionUsage(usage);
    }
    // The ASH select list is built before the CSV export runs.
    buildSelectListForInMemoryASHEventQueries(context);
    try {
		// A failed CSV write is only printed. It is not added to the context errors, so the
		// capture still completes.
		AWRInfoPrinter.printAllInMemoryASHEventsToCSVFile(ocis, context, oracleCluster);
	} catch (IOException e) {
		e.printStackTrace();
	}
  }
}
