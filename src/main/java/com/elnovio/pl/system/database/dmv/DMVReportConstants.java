/*
 * Holds the SQL Server dynamic management view queries behind a multi-page HTML performance
 * report, along with the report's stylesheet, page file names and default row counts. Most reports
 * are described by three constants: the query text, a GWJdbcType array giving the expected type of
 * each result column in select order, and a list of the system views and tables the query reads. A
 * few queries are split into a prefix and a suffix so a caller can insert a row count or a name
 * between them. The only logic is getTopQueriesQuery, which builds the top-queries statement from
 * fixed pieces plus a WHERE clause. That clause comes from an optional product code and time
 * window, and its dates are turned into SQL literals through the database support layer.
 */
package com.elnovio.pl.system.database.dmv;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.datatype.GWJdbcType;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every member is static, so callers read the constants and call getTopQueriesQuery through the
 * class name.
 */
public class DMVReportConstants {

   // Fonted from oracle AWRReport
   public static final String DMV_REPORT_STYLE =
      "body.awr {font:bold 10pt Arial,Helvetica,Geneva,sans-serif;color:black; background:White;}\n" +
      "pre.awr  {font:8pt Arial,Helvetica,Geneva,sans-serif;color:black; background:White;}\n" +
      "h1.awr   {font:bold 16pt Arial,Helvetica,Geneva,sans-serif;color:#336699;background-color:White;border-bottom:1px solid #cccc99;margin-top:0pt; margin-bottom:0pt;padding:0px 0px 0px 0px;}\n" +
      "h2.awr   {font:bold 14pt Arial,Helvetica,Geneva,sans-serif;color:#336699;background-color:White;margin-top:4pt; margin-bottom:0pt;}\n" +
      "h3.awr {font:bold 12pt Arial,Helvetica,Geneva,sans-serif;color:#336699;background-color:White;margin-top:4pt; margin-bottom:0pt;}\n" +
      "h4.awr {font:bold 10pt Arial,Helvetica,Geneva,sans-serif;color:#336699;background-color:White;margin-top:4pt; margin-bottom:0pt;}\n" +
      "h5.awr {font:bold 8pt Arial,Helvetica,Geneva,sans-serif;color:#336699;background-color:White;margin-top:4pt; margin-bottom:0pt;}\n" +
      "li.awr {font: 8pt Arial,Helvetica,Geneva,sans-serif; color:black; background:White;}\n" +
      "th.awrnobg {font:bold 8pt Arial,Helvetica,Geneva,sans-serif; color:black; background:White;padding-left:4px; padding-right:4px;padding-bottom:2px}\n" +
      "th.awrbg {font:bold 8pt Arial,Helvetica,Geneva,sans-serif; color:White; background:#0066CC;padding-left:4px; padding-right:4px;padding-bottom:2px}\n" +
      "td.awrnc {font:8pt Arial,Helvetica,Geneva,sans-serif;color:black;background:White;vertical-align:top;white-space:nowrap;}\n" +
      "td.awrc    {font:8pt Arial,Helvetica,Geneva,sans-serif;color:black;background:#FFFFCC; vertical-align:top;white-space:nowrap;}\n" +
         "a.awr {font:bold 8pt Arial,Helvetica,sans-serif;color:#663300; vertical-align:top;margin-top:0pt; margin-bottom:0pt;}";

   /**
    * Bare declarations with no selector, suitable for a style attribute; they are the same
    * declarations as the a.awr rule above.
    */
   public static final String SQLPRINTSTYLE =  "font:bold 8pt Arial,Helvetica,sans-serif;color:#663300; vertical-align:top;margin-top:0pt; margin-bottom:0pt;";

   public static final String DMV_REPORT_TITLE = "SQL Server Performance Snapshot";
   /**
    * Date pattern with month, day and two-digit year, then the time on a 24-hour clock down to
    * seconds.
    */
   public static final String DMV_INFO_DATE_FORMAT = "MM/dd/yy HH:mm:ss";

   /**
    * File names given to the generated HTML pages of the report.
    */
   public static final String QUERY_HASHES_WITH_MULTIPLE_QUERIES_PAGE = "QueryHashesWithMultipleQueries.html";
   public static final String QUERY_PLAN_HASHES_WITH_MULTIPLE_QUERIES_PAGE = "QueryPlanHashesWithMultipleQueries.html";
   public static final String TOP_QUERIES_PAGE = "TopQueries.html";
   /**
    * Default limits: 400 rows for top queries and for hot objects, and 256 for CPU utilization.
    * getTopQueriesQuery takes its limit as the topN argument rather than reading these constants.
    */
   public static final int NUM_TOP_QUERIES_DEFAULT = 400;
   public static final int NUM_HOT_OBJECTS_DEFAULT = 400;
   public static final int NUM_MINUTES_FOR_CPU_UTILIZATION_DEFAULT = 256;
   public static final String HOT_OBJECTS_PAGE = "HotObjects.html";
   public static final String PERFORMANCE_COUNTERS_PAGE = "PerformanceCounters.html";
   public static final String TOP_WAIT_EVENTS_PAGE = "TopWaitEvents.html";
   public static final String WAIT_STATS_PAGE = "WaitStats.html";
   public static final String LATCH_STATS_PAGE = "LatchStats.html";
   public static final String VERSION_INFO_PAGE = "VersionInfo.html";
   public static final String QUERIES_AGAINST_DMVS_PAGE = "QueriesAgainstDMVs.html";
   public static final String TABLE_OPERATIONAL_LOCK_STATS_ALL_TABLES_PAGE = "TableOperationalLockStatsAllTables.html";
   public static final String TABLE_OPERATIONAL_IO_STATS_ALL_TABLES_PAGE = "TableOperationalIOStatsAllTables.html";
   public static final String SESSION_SPACE_USAGE_PAGE = "SessionSpaceUsage.html";
   public static final String VIRTUAL_FILE_STATS_PAGE = "VirtualFileStats.html";
   public static final String QUERY_OPTIMIZER_INFO_PAGE = "QueryOptimizerInfo.html";
   public static final String CACHED_PAGES_INFO_PAGE = "CachedPagesInfo.html";
   public static final String PROCEDURE_CACHE_ANALYSIS_PAGE = "ProcedureCacheAnalysis.html";
   public static final String APP_SERVER_AGGREGATED_ACTIVE_SESSIONS_INFO_PAGE = "AppServerAggregatedActiveSessionsInfo.html";
   public static final String CPU_UTILIZATION_INFO_PAGE = "CPUUtilizationInfo.html";
   public static final String DMV_OS_SYS_INFO_PAGE = "DMVOSSysInfo.html";
   public static final String UNUSED_INDEXES_INFO_PAGE = "UnusedIndexesInfo.html";
   public static final String ENTERPRISE_ONLY_FEATURES_PAGE = "EnterpriseOnlyFeatures.html";
   /**
    * TABLES_DIR names a subdirectory and ROOT_PAGE the index page.
    */
   public static final String TABLES_DIR = "tables";
   public static final String ROOT_PAGE = "index.html";


   /**
    * Callers append a row count and then CPU_UTILIZATION_QUERY_SUFFIX, so prefix + 256 + suffix
    * yields SELECT TOP(256) followed by the column list. The DECLARE divides cpu_ticks by the
    * ticks per millisecond to get the current time in milliseconds, the same unit as the ring
    * buffer timestamps.
    */
   public static final String CPU_UTILIZATION_QUERY_PREFIX =
      "DECLARE @ts_now bigint = (SELECT cpu_ticks/(cpu_ticks/ms_ticks)" +
      "FROM sys.dm_os_sys_info); \n" +
      "SELECT TOP(";

   public static final String CPU_UTILIZATION_QUERY_SUFFIX =
      ") record.value('(./Record/@id)[1]', 'int') AS record_id, \n" +
      "            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/SystemIdle)[1]', 'bigint') \n" +
      "            AS [SystemIdle], \n" +
      "            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/ProcessUtilization)[1]', \n" +
      "            'bigint') \n" +
      "            AS [SQLProcessUtilization], \n" +
      "            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/UserModeTime)[1]', 'bigint') \n" +
      "            AS UserModeTime, \n" +
      "            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/KernelModeTime)[1]', 'bigint') \n" +
      "            AS KernelModeTime, \n" +
      "            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/PageFaults)[1]', 'bigint') \n" +
      "            AS PageFaults, \n" +
      "            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/WorkingSetDelta)[1]', 'bigint') \n" +
      "            AS WorkingSetDelta, \n" +
      "            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/MemoryUtilization)[1]', 'decimal') \n" +
      "            AS MemoryUtilization, \n" +
      "            DATEADD(ms, -1 * (@ts_now - [timestamp]), GETDATE()) AS [Event Time], record\n" +
      "      FROM ( \n" +
      "            SELECT [timestamp], CONVERT(xml, record) AS [record] \n" +
      "            FROM sys.dm_os_ring_buffers \n" +
      "            WHERE ring_buffer_type = N'RING_BUFFER_SCHEDULER_MONITOR' \n" +
      "            AND record LIKE '%<SystemHealth>%') AS x \n" +
      "ORDER BY record_id DESC";


   /**
    * One type per column of the CPU query in select order, ten in all, ending with TIMESTAMP for
    * Event Time and VARCHAR for the raw XML record. Changing the query's column list means
    * changing this array in step.
    */
   public static final GWJdbcType[] CPU_UTILIZATION_QUERY_CLASSES =
   {
      GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
      GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.DECIMAL, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR
   };


   /**
    * System view read by the CPU query; each *_TABLENAMES list names the sources of its query the
    * same way.
    */
   public static final List<String> CPU_UTILIZATION_QUERY_TABLENAMES =  Arrays.asList(new String[] {"sys.dm_os_ring_buffers"});


   /**
    * Counts buffer pool pages per database, modified flag and page type, largest count first.
    * Database id 32767 is labelled ResourceDb, and every other id is resolved with db_name.
    */
   public static final String CACHED_PAGES_BY_DATABASE_QUERY =
         "SELECT COUNT(*) AS cached_pages, " +
            "       CASE database_id WHEN 32767 THEN 'ResourceDb' ELSE db_name(database_id) END AS dbname, " +
            "       is_modified, page_type " +
         "FROM sys.dm_os_buffer_descriptors " +
         "GROUP by db_name(database_id), database_id, is_modified, page_type " +
         "ORDER BY cached_pages DESC";
    //TODO: Check that 32767 is correct number for ResourceDB.

   public static final GWJdbcType[] CACHED_PAGES_BY_DATABASE_CLASSES =
   {
      GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR
   };


   public static final List<String> CACHED_PAGES_BY_DATABASE_TABLENAMES =  Arrays.asList(new String[] {"sys.dm_os_buffer_descriptors"});


   /**
    * Sessions joined to their connections and aggregated per client address, program, host and
    * login. The text ends inside an open LIKE literal. Callers place a program name prefix between
    * this and the suffix, which closes it with %', so programs whose name starts with that text
    * match. The inserted text goes into the SQL exactly as given.
    */
   public static final String ACTIVE_APP_SERVERS_QUERY_PREFIX =
      "SELECT ec.client_net_address, es.[program_name],  es.[host_name], es.login_name,  \n" +
      "       COUNT(ec.session_id) AS [session count], \n" +
      "-- Next 6 aggregate info from sessions that still exist\n" +
      "       SUM(es.reads) AS [reads],\n" +
      "       SUM(es.logical_reads) AS [logical_reads],\n" +
      "       SUM(es.writes) AS [writes],\n" +
      "       SUM(es.cpu_time) AS [cpu_time_in_milliseconds],\n" +
      "       SUM(es.total_scheduled_time) AS [total_scheduled_time_in_milliseconds],\n" +
      "       SUM(es.total_elapsed_time) AS [total_elapsed_time_in_milliseconds],\n" +
      "       SUM(es.row_count) AS [row_count],\n" +
      "       SUM(es.memory_usage) AS [memory_usage_in_8k_pages],\n" +
      "-- Next 2 show packet traffic for connection\n" +
      "       SUM(ec.num_reads) AS [num_packets_read],\n" +
      "       SUM(ec.num_writes) AS [num_packets_written],\n" +
      "       MIN(es.login_time), MAX(es.login_time),\n" +
      "       MIN(es.last_request_start_time), MAX(es.last_request_start_time),\n" +
      "       MIN(es.last_request_end_time), MAX(es.last_request_end_time),\n" +
      "       MIN(ec.connect_time), MAX(ec.connect_time),\n" +
      "       MIN(ec.last_read), MAX(ec.last_read),\n" +
      "       MIN(ec.last_write), MAX(ec.last_write)\n" +
      "FROM sys.dm_exec_sessions AS es INNER JOIN sys.dm_exec_connections AS ec ON es.session_id = ec.session_id \n" +
      "WHERE program_name LIKE '";
   /**
    * ORDER BY 10 sorts on the tenth select column, total_scheduled_time_in_milliseconds, largest
    * first. The SQL comment after %' ends at its newline, so the GROUP BY on the next line still
    * runs.
    */
   public static final String ACTIVE_APP_SERVERS_QUERY_SUFFIX =
      "%' -- application name \n" +
      "GROUP BY ec.client_net_address, es.[program_name], es.[host_name], es.login_name   \n" +
      "ORDER BY 10 desc";


   /**
    * 27 types: four VARCHAR name columns, eleven BIGINT counts and sums, then twelve TIMESTAMPs
    * for the six MIN/MAX pairs.
    */
   public static final GWJdbcType[] ACTIVE_APP_SERVERS_CLASSES =
   {
      GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.BIGINT,
      GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
      GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
      GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP,
      GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP,
      GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP
   };


   public static final List<String> ACTIVE_APP_SERVERS_TABLENAMES =  Arrays.asList(
      new String[] {"sys.dm_exec_sessions", "sys.dm_exec_connections"}
   );



    /**
     * Summarises every cached plan: the count, and the creation and last-execution time ranges. In
     * seconds, it gives the longest span between creation and last execution, the age of the
     * oldest entry and the longest time since a last execution. It ends with total executions.
     */
    public static final String PROCEDURE_CACHE_AGGREGATED_ANALYSIS_QUERY =
       "SELECT COUNT(*), MIN(creation_time), MAX(creation_time), MIN(last_execution_time), MAX(last_execution_time), \n" +
       "MAX(DATEDIFF(s, creation_time, last_execution_time)), MAX(DATEDIFF(s, creation_time, SYSDATETIME())), MAX(DATEDIFF(s, last_execution_time, SYSDATETIME())), SUM(execution_count) \n" +
       "FROM sys.dm_exec_query_stats";

    /**
     * Nine types; the three DATEDIFF maxima and the execution count sum come back as BIGINT.
     */
    public static final GWJdbcType[] PROCEDURE_CACHE_AGGREGATED_ANALYSIS_CLASSES =
    {
       GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP,
       GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT
    };

    public static final List<String> PROCEDURE_CACHE_AGGREGATED_ANALYSIS_TABLENAMES =  Arrays.asList(new String[] {"sys.dm_exec_query_stats"});


    /**
     * The same kind of summary, restricted to plans executed exactly once. Times in
     * sys.dm_exec_query_stats are in microseconds, so dividing by 1000 gives milliseconds. The
     * integer division truncates per row, so 2,500 microseconds becomes 2 ms before summing.
     */
    public static final String PROCEDURE_CACHE_SINGLE_EXECUTION_AGGREGATED_ANALYSIS_QUERY =
       "SELECT COUNT(*), MIN(creation_time) AS min_creation_time, MAX(creation_time) AS max_creation_time, MAX(DATEDIFF(s, creation_time, SYSDATETIME())) AS residence_time_of_oldest,  \n" +
       "SUM(total_elapsed_time/1000) AS total_elapsed_time_in_milliseconds, MAX(total_elapsed_time/1000) AS max_elapsed_time_in_milliseconds, \n" +
       "SUM(total_worker_time/1000) AS total_worker_time_in_milliseconds, MAX(total_worker_time/1000) AS max_worker_time_in_milliseconds, \n" +
       "SUM(total_logical_reads) AS total_logical_reads, MAX(total_logical_reads) AS max_logical_reads, \n" +
       "SUM(total_physical_reads)AS total_physical_reads, MAX(total_physical_reads)AS max_physical_reads \n" +
       "FROM sys.dm_exec_query_stats \n" +
       "WHERE execution_count = 1";

    /**
     * Twelve types; the four millisecond sums and maxima are read as DECIMAL.
     */
    public static final GWJdbcType[] PROCEDURE_CACHE_SINGLE_EXECUTION_AGGREGATED_ANALYSIS_CLASSES =
    {
    	GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.BIGINT, GWJdbcType.DECIMAL,
    	GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
        GWJdbcType.BIGINT
     };

    public static final List<String> PROCEDURE_CACHE_SINGLE_EXECUTION_AGGREGATED_ANALYSIS_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_exec_query_stats"});


    /**
     * Buffer pool pages of the current database grouped by object and index. Pages are 8 KB, so
     * COUNT(*)/128 gives megabytes by integer division: 640 pages give 5 and 100 pages give 0.
     * Objects with id 100 or below are left out.
     */
    public static final String CACHED_PAGES_BY_OBJECT_QUERY =
       "SELECT OBJECT_NAME(p.[object_id]) AS [ObjectName], p.[object_id], \n" +
       "p.index_id, COUNT(*)/128 AS [buffer size(MB)],  COUNT(*) AS [buffer_count] \n" +
       "FROM sys.allocation_units AS a\n" +
       "INNER JOIN sys.dm_os_buffer_descriptors AS b\n" +
       "ON a.allocation_unit_id = b.allocation_unit_id\n" +
       "INNER JOIN sys.partitions AS p\n" +
       "ON a.container_id = p.hobt_id\n" +
       "WHERE b.database_id = DB_ID()\n" +
       "AND p.[object_id] > 100\n" +
       "GROUP BY p.[object_id], p.index_id\n" +
       "ORDER BY buffer_count DESC";

    /**
     * Five types; the trailing comma in the initializer adds no element.
     */
    public static final GWJdbcType[] CACHED_PAGES_BY_OBJECT_CLASSES =
    {
       GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
       GWJdbcType.INTEGER,
    };

    public static final List<String> CACHED_PAGES_BY_OBJECT_TABLENAMES =
       Arrays.asList(new String[] {"sys.allocation_units", "sys.dm_os_buffer_descriptors", "sys.partitions"});


    /**
     * Reads every optimizer counter with how often it occurred and its value, which is read as
     * DECIMAL below.
     */
    public static final String QUERY_OPTIMIZER_INFO_QUERY =
         "SELECT counter, occurrence, value FROM sys.dm_exec_query_optimizer_info";

    public static final GWJdbcType[] QUERY_OPTIMIZER_INFO_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.BIGINT, GWJdbcType.DECIMAL
     };

    public static final List<String> QUERY_OPTIMIZER_INFO_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_exec_query_optimizer_info"});



    /**
     * File-level I/O figures for the current database, then UNION ALL the same figures for
     * database id 2, joined to tempdb's own file list. The second branch takes the name from
     * df.name because FILE_NAME resolves ids only in the current database. Rows sort by database
     * name, then file name.
     */
    public static final String VIRTUAL_FILE_STATS_QUERY =
         " SELECT   DB_NAME(database_id)  ,\n" +
         "          FILE_NAME(vfs.file_id),\n" +
         "          fg.name               ,\n" +
         "          num_of_reads          ,\n" +
         "          io_stall_read_ms      ,\n" +
         "          num_of_writes         ,\n" +
         "          io_stall_write_ms     ,\n" +
         "          size_on_disk_bytes    ,\n" +
         "          num_of_bytes_read     ,\n" +
         "          num_of_bytes_written   \n" +
         " FROM     sys.dm_io_virtual_file_stats(db_id(),NULL) vfs\n" +
         "          INNER JOIN sys.database_files df\n" +
         "          ON       vfs.file_id = df.file_id\n" +
         "          LEFT OUTER JOIN sys.filegroups fg\n" +
         "          ON       df.data_space_id = fg.data_space_id\n" +
         "UNION ALL\n" +
         " SELECT   DB_NAME(database_id)  ,\n" +
         "          df.name,\n" +
         "          fg.name               ,\n" +
         "          num_of_reads          ,\n" +
         "          io_stall_read_ms      ,\n" +
         "          num_of_writes         ,\n" +
         "          io_stall_write_ms     ,\n" +
         "          size_on_disk_bytes    ,\n" +
         "          num_of_bytes_read     ,\n" +
         "          num_of_bytes_written   \n" +
         " FROM     sys.dm_io_virtual_file_stats(2,NULL) vfs\n" +
         "          INNER JOIN tempdb.sys.database_files df\n" +
         "          ON       vfs.file_id = df.file_id\n" +
         "          LEFT OUTER JOIN sys.filegroups fg\n" +
         "          ON       df.data_space_id = fg.data_space_id\n" +
         " ORDER BY 1,\n" +
         "          2";

    /**
     * Ten types; the read and write counts and stalls are BIGINT, and the three byte totals are
     * DECIMAL.
     */
    public static final GWJdbcType[] VIRTUAL_FILE_STATS_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.BIGINT,
    	GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.DECIMAL,
    	GWJdbcType.DECIMAL, GWJdbcType.DECIMAL
     };

    public static final List<String> VIRTUAL_FILE_STATS_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_io_virtual_file_stats", "sys.database_files", "sys.filegroups"});


    /**
     * Per session, adds the session's internal-object page allocations and deallocations to the
     * sums over its tasks. Only sessions with id above 50 are included, highest id first. The
     * comma join keeps only sessions that have at least one task row.
     */
    public static final String SESSION_SPACE_USAGE_QUERY =
         "SELECT t1.session_id, (t1.internal_objects_alloc_page_count + task_alloc),     (t1.internal_objects_dealloc_page_count + task_dealloc) FROM sys.dm_db_session_space_usage AS t1,     (SELECT session_id,         SUM(internal_objects_alloc_page_count) AS task_alloc,         SUM (internal_objects_dealloc_page_count) AS task_dealloc     FROM sys.dm_db_task_space_usage     GROUP BY session_id) AS t2 WHERE t1.session_id = t2.session_id AND t1.session_id > 50 ORDER BY 1 DESC";

    public static final GWJdbcType[] SESSION_SPACE_USAGE_CLASSES =
    {
    	GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT
     };

    public static final List<String> SESSION_SPACE_USAGE_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_db_session_space_usage", "sys.dm_db_task_space_usage"});


    /**
     * Opening of the top-queries statement; getTopQueriesQuery appends the limit right after it.
     */
    private static final String SELECT_TOP_START = "SELECT TOP ";


    /**
     * Totals over the whole plan cache: entries, executions, elapsed and worker time, elapsed
     * minus worker time, physical reads, logical reads and logical writes.
     */
    public static final String SELECT_ALL_QUERIES_AGGREGATION =
          "SELECT COUNT(*), SUM(execution_count), SUM(total_elapsed_time), SUM(total_worker_time), SUM(total_elapsed_time - total_worker_time), SUM(total_physical_reads), SUM(total_logical_reads), SUM(total_logical_writes) FROM sys.dm_exec_query_stats";

     /**
      * Eight BIGINTs, one per aggregate column.
      */
     public static final GWJdbcType[] ALL_QUERIES_AGGREGATION_CLASSES =
    {
     	GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
        GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT
    };

    public static final List<String> ALL_QUERIES_AGGREGATION_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_exec_query_stats"});



    /**
     * Column list and FROM clause of the top-queries statement; it starts with spaces so it stays
     * apart from the TOP number. The inner query c adds the XML plan, args and querytext to each
     * stats row. Offsets are byte positions in Unicode text, so halving gives characters and +1
     * fits 1-based SUBSTRING: start 100 and end 300 yield SUBSTRING(text, 51, 101). End offset -1
     * means the end of the text, taken as LEN*2. For start offsets of 10 or more, args is DECLARE
     * plus the text from position 2, 48 characters for start 100; otherwise it is empty.
     */
    private static final String TOP_QUERIES_PART2 =
       "         plan_handle," +
       "         sql_handle," +
       "         execution_count," +
       "         total_worker_time," +
       "         last_worker_time," +
       "         min_worker_time," +
       "         max_worker_time," +
       "         total_elapsed_time," +
       "         last_elapsed_time," +
       "         min_elapsed_time," +
       "         max_elapsed_time," +
       "         total_physical_reads," +
       "         last_physical_reads," +
       "         min_physical_reads," +
       "         max_physical_reads," +
       "         total_logical_reads," +
       "         last_logical_reads," +
       "         min_logical_reads," +
       "         max_logical_reads," +
       "         total_logical_writes," +
       "         last_logical_writes," +
       "         min_logical_writes," +
       "         max_logical_writes," +
       "         args," +
       "         querytext," +
       "         creation_time," +
       "         last_execution_time," +
       "         queryplan," +
       "         query_hash," +
       "         query_plan_hash," +
       "         plan_generation_num" +
       " FROM" +
       "         (SELECT eqs.*," +
       "                 (SELECT query_plan FROM sys.dm_exec_query_plan(eqs.plan_handle)) AS QueryPlan," +
       "                         (CASE WHEN statement_start_offset < 10 \n" +
       "                         THEN ''" +
       "                          ELSE 'DECLARE ' + SUBSTRING(s2.text, 2, statement_start_offset/2 - 2)" +
       "                           END) AS  args," +
       "                 (SELECT TOP 1 SUBSTRING(s2.text,statement_start_offset / 2 + 1 , ((" +
        "                        CASE" +
        "                                 WHEN    statement_end_offset = -1" +
        "                                 THEN (LEN(CONVERT(nvarchar(max),s2.text)) * 2)" +
        "                                 ELSE    statement_end_offset" +
        "                         END) - statement_start_offset) / 2 + 1)" +
       "                ) AS querytext" +
        "         FROM    sys.dm_exec_query_stats eqs CROSS APPLY sys.dm_exec_sql_text(sql_handle) AS s2" +
        "         )" +
        "         c ";


    public static final List<String> TOP_QUERIES_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_exec_query_plan", "sys.dm_exec_query_stats", "sys.dm_exec_sql_text"});


    /**
     * Condition matching query text that contains a space followed by the product code. The Java
     * literal's doubled backslash becomes one backslash, declared as the LIKE escape character.
     * The trailing newline separates the condition from the ORDER BY that follows.
     */
    private static final String TOP_QUERIES_WHERE_LIKE_PREFIX = " querytext LIKE '% ";
    private static final String TOP_QUERIES_WHERE_CLAUSE_LIKE_SUFFIX = "%' escape '\\'\n";

    /**
     * Largest total elapsed time first, so TOP n keeps the n most time-consuming cached
     * statements.
     */
    private static final String TOP_QUERIES_ORDER_BY_CLAUSE = "ORDER BY total_elapsed_time DESC";


    /**
     * 31 types in the column order of TOP_QUERIES_PART2; the plan XML is read as VARCHAR, and the
     * handles and hashes as VARBINARY.
     */
    public static final GWJdbcType[] TOP_QUERIES_CLASSES =
    {
    	GWJdbcType.VARBINARY, GWJdbcType.VARBINARY,  // plan_handle, sql_handle
        GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,  // exec_cnt, total_worker_,
        // last_, min_, max_
        GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,  // total_elapsed, last_, min_, max_
        GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,  // total_physical_reads, last_, min_,
        // max_
        GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,  // total_logical_reads, last_, min_,
        // max_
        GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,  // total_logical_writes, last_, min_,
        // max_
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP,
        GWJdbcType.VARCHAR, GWJdbcType.VARBINARY, GWJdbcType.VARBINARY, GWJdbcType.INTEGER
        // args, querytext, creation_time, last_execution_time, queryplan, query_hash, query_plan_hash, plan_generation_num
   };

    
  /**
   * Cached statements whose query_plan_hash appears on more than one stats row. Results are
   * grouped per plan hash, sql_handle and text, with summed executions, elapsed milliseconds,
   * reads and writes, plus a row count. ORDER BY 5 sorts on the summed elapsed time, largest
   * first.
   */
  public static final String ALL_QUERIES_SHARING_QUERY_PLAN_HASH_VALUES =
     "SELECT query_plan_hash, qs.sql_handle, text, SUM(qs.execution_count), SUM(qs.total_elapsed_time/1000), SUM(qs.total_logical_reads), SUM(qs.total_physical_reads), SUM(qs.total_logical_writes), COUNT(*) " + 
     "FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) " +
     "WHERE query_plan_hash " + 
     "IN " + 
     "( SELECT query_plan_hash " + 
          "FROM sys.dm_exec_query_stats " + 
     "GROUP BY query_plan_hash " + 
     "HAVING COUNT(*) > 1) " +
     "GROUP BY query_plan_hash, qs.sql_handle, text " +
     "ORDER BY 5 DESC";   
     
     public static final List<String> ALL_QUERIES_SHARING_QUERY_PLAN_HASH_VALUES_TABLENAMES =
     Arrays.asList(new String[] {"sys.dm_exec_query_stats", "sys.dm_exec_sql_text"});
     
     /**
      * Nine types; the trailing comma adds no element.
      */
     public static final GWJdbcType[] ALL_QUERIES_SHARING_QUERY_PLAN_HASH_VALUES_CLASSES =
   {
    	GWJdbcType.VARBINARY, GWJdbcType.VARBINARY, GWJdbcType.VARCHAR,
       GWJdbcType.INTEGER, GWJdbcType.DECIMAL,
       GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.INTEGER, 
   };

     /**
      * Key columns of every index on user tables, excluding heaps (index_id 0) and included
      * non-key columns (key_ordinal 0). Column names are lowercased and listed in key order per
      * table and index.
      */
     public static final String USER_INDEXES_KEY_COLUMNS_QUERY =
         "SELECT OBJECT_NAME(i.object_id) AS 'TableName', i.index_id, LOWER(c.name) " +
                "FROM sys.index_columns i, sys.columns c " +
                "WHERE i.object_id = c.object_id " +
                "AND i.column_id = c.column_id " +
                "AND       objectproperty(i.object_id, 'IsUserTable') = 1 " +
                "AND i.index_id > 0 " +
                "AND key_ordinal > 0 " +
                "ORDER BY TableName, i.index_id, key_ordinal";


    public static final List<String> USER_INDEXES_KEY_COLUMNS_TABLENAMES =
       Arrays.asList(new String[] {"sys.indexes_columns", "sys.columns"});


    /**
     * Three types: table name, index id and column name.
     */
    public static final GWJdbcType[] USER_INDEXES_KEY_COLUMNS_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR
     };


    /**
     * Every index row of user tables, heap rows included, with the date of its statistics, ordered
     * by object id and index id.
     */
    public static final String USER_TABLES_AND_INDEXES_QUERY =
        "SELECT OBJECT_NAME(i.object_id) AS 'TableName', i.object_id, " +
        "       i.name AS 'IndexName', i.index_id, STATS_DATE(i.object_id, i.index_id) " +
        "FROM sys.indexes i " +
        "WHERE objectproperty(i.object_id, 'IsUserTable') = 1 " +
        "ORDER BY i.object_id, i.index_id";


    public static final List<String> USER_TABLES_AND_INDEXES_TABLENAMES =
       Arrays.asList(new String[] {"sys.indexes"});


    public static final GWJdbcType[] USER_TABLES_AND_INDEXES_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER,
    	GWJdbcType.TIMESTAMP
     };


    /**
     * Index usage for user tables. The database filter sits in the ON clause, so indexes with no
     * usage row for the current database stay in the result with NULL counts and a NULL total,
     * which DESC order places after all numbers. The total adds seeks, scans, lookups and updates:
     * 5 + 3 + 0 + 2 gives 10.
     */
    public static final String USAGE_STATS_QUERY =
       "SELECT OBJECT_NAME(i.object_id) AS 'TableName', " +
       "       i.object_id, " +
       "       i.name as 'idx_name', " +
       "       i.index_id, " +
       "       STATS_DATE(i.object_id, i.index_id), " +
       "       (user_seeks + user_scans + user_lookups + user_updates) AS 'total_usage_count', " +
       "       user_seeks, " +
       "       user_scans, " +
       "       user_lookups, " +
       "       user_updates " +
       "FROM sys.indexes i " +
       "LEFT OUTER JOIN sys.dm_db_index_usage_stats ios " +
       "ON database_id = db_id() AND " +
       "      i.object_id = ios.object_id AND " +
       "i.index_id = ios.index_id " +
       "WHERE objectproperty(i.object_id, 'IsUserTable') = 1 " +
       "ORDER BY total_usage_count DESC";

    public static final List<String> USAGE_STATS_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_db_index_usage_stats", "sys.indexes"});

    /**
     * Types for the ten columns of USAGE_STATS_QUERY, in select order.
     */
    public static final GWJdbcType[] HOT_OBJECTS_CLASSES =
    {
       GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP,
       GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT
     };


    /**
     * Every performance counter row; the value comes back as BIGINT and cntr_type as INTEGER.
     */
    public static final String PERFORMANCE_COUNTERS_QUERY =
        "SELECT object_name, counter_name, instance_name, cntr_value, cntr_type " +
        "FROM sys.dm_os_performance_counters";


    public static final List<String> PERFORMANCE_COUNTERS_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_os_performance_counters"});


    public static final GWJdbcType[] PERFORMANCE_COUNTERS_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.BIGINT,
    	GWJdbcType.INTEGER
     };


    public static final String WAIT_STATS_QUERY =
        "SELECT wait_type, waiting_tasks_count, wait_time_ms, max_wait_time_ms, signal_wait_time_ms " +
        "FROM sys.dm_os_wait_stats " +
        "ORDER BY wait_time_ms DESC";


    public static final List<String> WAIT_STATS_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_os_wait_stats"});


    /**
     * Five types: the wait type name, then four counts and times.
     */
    public static final GWJdbcType[] WAIT_STATS_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
    	GWJdbcType.BIGINT
     };


    /**
     * Set of wait type names. Lookups match whole strings with exact case, so WAITFOR is found but
     * a lowercase or longer variant is not.
     */
    public static final Set<String> FILTERED_WAIT_TYPES = new HashSet<String>(Arrays.asList(new String[] {
            "BROKER_TO_FLUSH",
            "BROKER_TASK_STOP",
            "CHECKPOINT_QUEUE",
            "CLR_AUTO_EVENT",
            "CLR_MANUAL_EVENT",
            "CLR_SEMAPHORE",
            "DISPATCHER_QUEUE_SEMAPHORE",
            "FT_IFTS_SCHEDULER_IDLE_WAIT",
            "LAZYWRITER_SLEEP",
            "LOGMGR_QUEUE",
            "REQUEST_FOR_DEADLOCK_SEARCH",
            "RESOURCE_QUEUE",
            "SLEEP_SYSTEMTASK",
            "SLEEP_TASK",
            "SQLTRACE_BUFFER_FLUSH",
            "WAITFOR",
            "XE_DISPATCHER_WAIT",
            "XE_DISPATCHER_JOIN",
            "XE_TIMER_EVENT"}
         ));


    /**
     * Features listed in sys.dm_db_persisted_sku_features, sorted by name.
     */
    public static final String ENTERPRISE_ONLY_FEATURES_QUERY =
        "SELECT feature_name, feature_id " +
        "FROM sys.dm_db_persisted_sku_features " +
        "ORDER BY feature_name";


    public static final List<String> ENTERPRISE_ONLY_FEATURES_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_db_persisted_sku_features"});


    public static final GWJdbcType[] ENTERPRISE_ONLY_FEATURES_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.INTEGER
     };


    /**
     * SELECT * ties OS_LATCH_STATS_CLASSES to the view's own column order: four types, the latch
     * class name first.
     */
    public static final String OS_LATCH_STATS_QUERY =
        "SELECT * FROM sys.dm_os_latch_stats";


    public static final List<String> OS_LATCH_STATS_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_os_latch_stats"});


    public static final GWJdbcType[] OS_LATCH_STATS_CLASSES =
    {
    	GWJdbcType.VARCHAR,
       GWJdbcType.DECIMAL,
       GWJdbcType.INTEGER,
       GWJdbcType.INTEGER
     };


    /**
     * Lock and latch totals per database. The null arguments make the function cover all
     * databases, objects, indexes and partitions. The join to sys.sysdatabases on DBID turns
     * database ids into names for grouping.
     */
    public static final String ALL_OPERATIONAL_LOCK_STATS_QUERY =
        "SELECT name, COUNT(*), SUM(page_lock_count), SUM(page_lock_wait_in_ms), " +
        "SUM(row_lock_wait_count), SUM(row_lock_wait_in_ms), SUM(page_io_latch_wait_count), " +
        "SUM(page_io_latch_wait_in_ms) " +
        "FROM sys.dm_db_index_operational_stats(null, null, null, null), sys.sysdatabases " +
        "WHERE DBID = database_id " +
        "GROUP BY name";


    /**
     * Unlike the other reports, these types are Java classes: a String name followed by seven Long
     * totals, one per column.
     */
    public static final Class[] ALL_OPERATIONAL_LOCK_STATS_CLASSES =
    {
         String.class, Long.class, Long.class, Long.class, Long.class, Long.class, Long.class, Long.class
    };


    /**
     * Per index and partition of the current database, gives row and page lock counts and waits,
     * index lock promotion counts and latch waits. It joins to sys.indexes for the index name and
     * sorts by table, then index name.
     */
    public static final String TABLE_OPERATIONAL_LOCK_STATS_QUERY =
        "SELECT object_name(ios.object_id) table_name, si.name AS index_name, ios.object_id, ios.index_id, partition_number, " +
        "row_lock_count, row_lock_wait_count, row_lock_wait_in_ms, page_lock_count, page_lock_wait_count, " +
        "page_lock_wait_in_ms, index_lock_promotion_attempt_count, index_lock_promotion_count, " +
        "page_latch_wait_count, page_io_latch_wait_count, page_io_latch_wait_in_ms " +
        "FROM sys.dm_db_index_operational_stats(DB_ID(), null, null, null) ios, sys.indexes si " +
        "WHERE ios.object_id = si.object_id and ios.index_id = si.index_id " +
        "ORDER BY table_name, si.name";


    public static final List<String> TABLE_OPERATIONAL_LOCK_STATS_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_db_index_operational_stats", "sys.indexes"});


    /**
     * 16 types: two names, three ids, then eleven BIGINT counters.
     */
    public static final GWJdbcType[] TABLE_OPERATIONAL_LOCK_STATS_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
       GWJdbcType.INTEGER, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
       GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
       GWJdbcType.BIGINT, GWJdbcType.BIGINT
     };


    /**
     * Same join and ordering as the lock query, but with leaf and non-leaf insert, delete, update,
     * allocation and merge counts. It also has range scan, singleton lookup and forwarded fetch
     * counts, plus LOB and row-overflow figures.
     */
    public static final String TABLE_OPERATIONAL_IO_STATS_QUERY =
       "SELECT object_name(ios.object_id) table_name, si.name AS index_name, ios.object_id, ios.index_id, partition_number, " +
       "leaf_insert_count, leaf_delete_count, leaf_update_count, leaf_ghost_count, nonleaf_insert_count, nonleaf_delete_count, " +
       "nonleaf_update_count, leaf_allocation_count, nonleaf_allocation_count, leaf_page_merge_count, nonleaf_page_merge_count, " +
       "range_scan_count, singleton_lookup_count, forwarded_fetch_count, lob_fetch_in_pages, lob_fetch_in_bytes, " +
       "lob_orphan_create_count, lob_orphan_insert_count, row_overflow_fetch_in_pages, row_overflow_fetch_in_bytes, " +
       "column_value_push_off_row_count, column_value_pull_in_row_count " +
       "FROM sys.dm_db_index_operational_stats(DB_ID(), null, null, null) ios, sys.indexes si " +
       "WHERE ios.object_id = si.object_id and ios.index_id = si.index_id " +
       "ORDER BY table_name, si.name";


    public static final List<String> TABLE_OPERATIONAL_IO_STATS_TABLENAMES =
       Arrays.asList(new String[] {"sys.dm_db_index_operational_stats", "sys.indexes"});


    /**
     * 27 types: two names, three ids, then 22 BIGINT counters.
     */
    public static final GWJdbcType[] TABLE_OPERATIONAL_IO_STATS_CLASSES =
    {
    	GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
       GWJdbcType.INTEGER, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
       GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
       GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT,
       GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT
     };


       /**
        * Indexes on user tables, heaps excluded, with no usage row in the current database that
        * shows a seek, scan or lookup. An index that has only updates therefore appears here.
        * Results are sorted by table name.
        */
       public static final String UNUSED_INDEXES_QUERY =
          "SELECT object_name(i.object_id), i.object_id, i.name " +
          "FROM sys.indexes i, sys.objects o " +
          "WHERE o.type = 'U' " +
          "AND o.object_id = i.object_id " +
          "AND i.index_id <> 0 " +
          "AND i.index_id NOT IN " +
          "(SELECT s.index_id " +
          "FROM sys.dm_db_index_usage_stats s " +
          "WHERE s.object_id=i.object_id " +
          "AND i.index_id=s.index_id " +
                  "AND database_id = db_id() " +
                  "AND (user_seeks > 0 OR user_scans > 0 OR user_lookups > 0)" +
             ")" +
      "ORDER BY object_name(i.object_id)";


       public static final List<String> UNUSED_INDEXES_TABLENAMES =
          Arrays.asList(new String[] {"sys.dm_db_index_usage_stats", "sys.indexes", "sys.objects"});


       /**
        * Three types: table name, object id and index name.
        */
       public static final GWJdbcType[] UNUSED_INDEXES_CLASSES =
       {
       	GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR
        };

    
       /**
        * Concatenates SELECT TOP, the limit, the column list and inner query, an optional WHERE
        * clause and the ORDER BY. For productCode PC, topN 400 and no dates, the text ends with c
        * WHERE  querytext LIKE '% PC%' escape '\', a newline, and ORDER BY total_elapsed_time
        * DESC. topN is written into the SQL exactly as given.
        */
       public static String getTopQueriesQuery(String productCode, int topN, Date beginTime, Date endTime) {
         return SELECT_TOP_START + Integer.toString(topN) + TOP_QUERIES_PART2
               + getTopQueriesWhereClause(productCode, beginTime, endTime)
               + TOP_QUERIES_ORDER_BY_CLAUSE;
       }      
       
       /**
        * Collects the conditions joined by AND, then prefixes WHERE. A null productCode or date
        * leaves its condition out, and when all three are null the result is an empty string, so
        * the statement has no WHERE.
        */
       private static String getTopQueriesWhereClause(String productCode, Date beginDate, Date endDate) {
          StringBuffer whereClause = new StringBuffer();
          if (productCode != null)
          {
             // Quotes are doubled so the code cannot end the SQL string literal
             whereClause.append(TOP_QUERIES_WHERE_LIKE_PREFIX)
               .append(productCode.replace("'", "''"))
               .append(TOP_QUERIES_WHERE_CLAUSE_LIKE_SUFFIX);
         }
          // With a start date, the window is BETWEEN start AND end when an end date exists,
          // including both ends; otherwise it is open-ended from the start date.
          if (beginDate != null)
          {
             // AND is needed only when the product-code condition is already in the buffer.
             if (whereClause.length() > 0)
                whereClause.append(" AND ");
             // The surrounding spaces keep the column name apart from any preceding AND and from
             // the operator that follows.
             whereClause.append(" last_execution_time ");
             if (endDate != null)
                whereClause.append("BETWEEN ")
                          .append(getDateString(beginDate))
                          .append(" AND ")
                          .append(getDateString(endDate));
             else
                whereClause.append(">= ")
                    .append(getDateString(beginDate));
          }
          else if (endDate != null)
          {
             // Same joining rule, for an end date given without a start date.
             if (whereClause.length() > 0)
                whereClause.append(" AND ");
             whereClause.append(" last_execution_time ");
             whereClause.append("<= ")
                 .append(getDateString(endDate));
          }
          if (whereClause.length() == 0) {
             return "";
          }
          else {
             return "WHERE " + whereClause.toString();
          }
       }
       
    /**
     * Converts the Date to a timestamp and asks the current database's support layer for its SQL
     * literal text. That text is spliced directly into the WHERE clause.
     */
    private static String getDateString(Date date) {
       return DatabaseDependencies.getDatabase().getDBSupport()
          .getSQLStringValue(DateTimeUtil.convertDateToTimestamp(date),
             GWJdbcType.TIMESTAMP);
    }


} // public class DMVReportConstants
