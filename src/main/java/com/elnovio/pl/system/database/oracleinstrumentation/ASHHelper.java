/*
 * Reads Oracle Active Session History samples for one module over a time window and attaches them
 * to the queries held by an OracleInstance. buildObjects first loads wait classes and events and
 * finds the oldest sample still in the in-memory view. It then runs three queries and hands each
 * row to the OracleQuery for its SQL id: totals per event, every raw sample, and User I/O totals
 * per object. Each query builder splits the window into an in-memory part and an on-disk part at
 * that oldest sample time, and joins the two with UNION ALL when both apply.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationError;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationXPath;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.datatype.GWJdbcType;
import gw.pl.util.StaticInt;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ASHHelper {
    /**
     * Weight for each on-disk sample when dba_hist_parameter yields no row or a value BigDecimal
     * cannot parse.
     */
    private static BigDecimal DEFAULT_ASH_ON_DISK_EVENT_MULTIPLIER = new BigDecimal("10");
    /**
     * Column layouts are shared by the two aggregated result sets; the order of each array fixes
     * both the JDBC types read and the row indexes used in buildObjects.
     */
    private static DBMSInstrumentationQueryResultColumnMetadata SQLID_RESULT_COLUMN_METADATA = DBMSInstrumentationQueryResultColumnMetadata.varchar("SQLID").
            withDisplayLength(30).linkToID().create();
    private static DBMSInstrumentationQueryResultColumnMetadata EVENT_RESULT_COLUMN_METADATA = DBMSInstrumentationQueryResultColumnMetadata.varchar("Event").
            withDisplayLength(30).create();
    private static DBMSInstrumentationQueryResultColumnMetadata SESSION_STATE_COLUMN_METADATA = DBMSInstrumentationQueryResultColumnMetadata.varchar("Session State").
            withDisplayLength(30).create();
    private static DBMSInstrumentationQueryResultColumnMetadata WAIT_CLASS_COLUMN_METADATA = DBMSInstrumentationQueryResultColumnMetadata.varchar("Wait Class").
            withDisplayLength(30).create();
    private static DBMSInstrumentationQueryResultColumnMetadata OBJECT_NAME_COLUMN_METADATA = DBMSInstrumentationQueryResultColumnMetadata.varchar("Object Name").
            withDisplayLength(30).create();
    private static DBMSInstrumentationQueryResultColumnMetadata NUM_BLOCKS_RESULT_COLUMN_METADATA = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Blocks").
            withDisplayLength(30).withScale(2).canBeAggregated().create();
    private static DBMSInstrumentationQueryResultColumnMetadata TIME_SPENT_RESULT_COLUMN_METADATA = DBMSInstrumentationQueryResultColumnMetadata.decimal("Time Spent (seconds)").
            withDisplayLength(30).withScale(2).canBeAggregated().create();
    /**
     * Five columns, matching the SELECT list of the aggregated query: sql_id, event,
     * session_state, wait_class, time_spent.
     */
    private static final DBMSInstrumentationQueryResultColumnMetadata[] RESOURCE_USAGE_BY_SQLID_COLUMN_METADATA = {SQLID_RESULT_COLUMN_METADATA, EVENT_RESULT_COLUMN_METADATA, SESSION_STATE_COLUMN_METADATA,
                    WAIT_CLASS_COLUMN_METADATA, TIME_SPENT_RESULT_COLUMN_METADATA};
    /**
     * Seven columns, matching the I/O query: the aggregated columns plus object_name and p3, which
     * is read as the block count.
     */
    private static final DBMSInstrumentationQueryResultColumnMetadata[] IO_RESOURCE_USAGE_BY_SQLID_COLUMN_METADATA = {SQLID_RESULT_COLUMN_METADATA, EVENT_RESULT_COLUMN_METADATA, SESSION_STATE_COLUMN_METADATA,
                    WAIT_CLASS_COLUMN_METADATA, OBJECT_NAME_COLUMN_METADATA, NUM_BLOCKS_RESULT_COLUMN_METADATA, TIME_SPENT_RESULT_COLUMN_METADATA};

    /**
     * Its name filters every ASH query by the module column, and it is passed to addQuery for each
     * SQL id found.
     */
    private OracleModule _ourModule;

    /**
     * A minimal context for the wait class and wait event lookups on the Oracle instance:
     * it runs each SQL query directly and has no XPath support, instrumented queries or errors.
     */
    private class MinimalContext implements InstrumentationContext {
        /**
         * The description and accessed table names are ignored, and the SQL goes straight to the
         * database accessor, so nothing is recorded for later reporting.
         */
        @Override
        public List<Object[]> read(GWJdbcType[] classes, String sql, String description, Collection<String> accessedTableNames) {
            return DatabaseDependencies.getDatabaseAccessor().read(classes, sql);
        }

        @Override
        public List<Object[]> read(GWJdbcType[] classes, PreparedSelectStatementHandler pssh, String description, Collection<String> accessedTableNames) {
            return DatabaseDependencies.getDatabaseAccessor().read(classes, pssh);
        }

        @Override
        public Integer selectInteger(String sql, String description, Collection<String> accessedTableNames) {
            return DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
        }

        @Override
        public Long selectLong(String sql, String description, Collection<String> accessedTableNames) {
            return DatabaseDependencies.getDatabaseAccessor().selectLong(sql);
        }

        /**
         * Returns null, so any caller that needs XPath evaluation gets no expression or nodes from
         * this context.
         */
        @Override
        public XPathExpression getXPathExpression(String expression) {
            return null;
        }

        @Override
        public NodeList getNodeList(XPathExpression expr, Node contextNode, String expression, String objectDescription) {
            return null;
        }

        @Override
        public Node getNode(XPathExpression expr, Node contextNode, String expression, String objectDescription) {
            return null;
        }

        /**
         * Always empty, because the read methods here never record the queries they run.
         */
        @Override
        public List<InstrumentedInstrumentationQuery> getInstrumentedQueries() {
            return Collections.emptyList();
        }

        @Override
        public Set<String> getAccessedSystemTableNames() {
            return Collections.emptySet();
        }

        /**
         * Passes the procedure definition to the accessor; the description is dropped as in the
         * read methods.
         */
        @Override
        public List[] call(GWJdbcType[][] gwJdbcTypes, String procdef, String description) {
            return DatabaseDependencies.getDatabaseAccessor().call(gwJdbcTypes, procdef);
        }

        @Override
        public Map<InstrumentedInstrumentationXPath, Integer> getXpathQueryInstances() {
            return Collections.emptyMap();
        }

        @Override
        public List<DBMSInstrumentationError> getErrors() {
            return Collections.emptyList();
        }
    }

    /**
     * Package-private; the module is fixed for the helper's lifetime and used by all three query
     * builders.
     */
    ASHHelper(OracleModule ourModule) {
        _ourModule = ourModule;
    }

    /**
     * Order matters: wait classes and events must be loaded before the row loops look them up by
     * name, and the in-memory cutoff must be known before any query is built. If the window
     * matches neither ASH table, the method returns after the first query builder gives null, and
     * the other two queries are not run.
     */
    public void buildObjects(Date beginTime, Date endTime, OracleInstance oracleInstance) {

        // Gives the instance a context that runs its lookup SQL directly, so these lookups bypass
        // any instrumented context.
        oracleInstance.initWaitClassesAndEvents(new MinimalContext());

        // find out the minimum sample_time that is in v$active_session_history, using this as a guide if
        // the date range in queries only applies to data in the in-memory ASH table, the on-disk table, or both

        Date minInMemoryASHTime = getMinInMemoryASHTime();

        // Counter diffs are only computed when a baseline was captured earlier; otherwise the
        // instance keeps no diff.
        DBMSCounters initialDBMSCounters = oracleInstance.getInitialDBMSCounters();
        if (initialDBMSCounters != null) {
            DBMSCounters currentDBMSCounters = DatabaseDependencies.getDatabase().getDBCatalogSupport().getDBMSCounters(true);
            // The cast assumes the catalog support returns Oracle-specific counters for this
            // database.
            OracleDBMSCounters diffDBMSCounters = (OracleDBMSCounters) currentDBMSCounters.getDiffs(initialDBMSCounters);
            oracleInstance.setDiffDBMSCounters(diffDBMSCounters);
        }

        String query = getQueryForAggregatedWaitEventsBySQLID(beginTime, endTime, minInMemoryASHTime);
        if (query == null) {
            return;
        }
        // Types come from RESOURCE_USAGE_BY_SQLID_COLUMN_METADATA, so row[0..4] follow that
        // array's order.
        List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(getClassesForResourceUsageBySQLID(), query);
        for (Object[] row : results) {
            String sqlid = (String) row[0];
            String eventName = (String) row[1];
            String sessionState = (String) row[2];
            String waitClassName = (String) row[3];
            // Looking up the event and class also marks them as seen in ASH, even for rows whose
            // sql_id is null and are otherwise skipped.
            ASHWaitEvent event = oracleInstance.getASHWaitEventAndMarkAsFound(eventName);
            ASHWaitClass waitClass = oracleInstance.getASHWaitClassAndMarkAsFound(waitClassName);
            BigDecimal dbTime = (BigDecimal) row[4];
            // Samples with no SQL id count toward the found events and classes but are not
            // attached to any query.
            if (sqlid != null) {
                OracleQuery oracleQuery = oracleInstance.addQuery(sqlid, null, _ourModule, null);
                // One SQL id can appear in several grouped rows, one per event, session state and
                // wait class. Each row's time is added to the DB time the returned query already
                // holds, e.g. rows of 3 and 20 give 23 more.
                BigDecimal totDBTime = oracleQuery.getDBTime().add(dbTime);
                oracleQuery.setDBTime(totDBTime);
                oracleQuery.markFoundInASH();
                SQLIDASHWaitEvent waitEvent = new SQLIDASHWaitEvent(oracleQuery, sessionState, waitClass, event, dbTime);
                oracleQuery.addASHWaitEvent(waitEvent);
            }
        }

        // Raw samples, ordered by sample_time across both tables, so each query receives its full
        // events in time order.
        query = getQueryForAllWaitEventsBySQLID(beginTime, endTime, minInMemoryASHTime);
        results = DatabaseDependencies.getDatabaseAccessor().read(getClassesForAllWaitEventsBySQLID(), query);
        for (Object[] row : results) {
            String sqlid = (String) row[0];
            String moduleName = (String) row[1];
            String actionName = (String) row[2];
            String event = (String) row[3];
            String sessionState = (String) row[4];
            String waitClass = (String) row[5];
            String p1Text = (String) row[6];
            BigDecimal p1 = (BigDecimal) row[7];
            String p2Text = (String) row[8];
            BigDecimal p2 = (BigDecimal) row[9];
            String p3Text = (String) row[10];
            BigDecimal p3 = (BigDecimal) row[11];
            String objectName = (String) row[12];
            BigDecimal currentObjNum = (BigDecimal) row[13];
            BigDecimal currentFileNum = (BigDecimal) row[14];
            BigDecimal currentBlockNum = (BigDecimal) row[15];
            BigDecimal waitTime = (BigDecimal) row[16];
            BigDecimal timeWaited = (BigDecimal) row[17];
            // Column 19 of the SELECT is the literal 1 for in-memory rows and 0 for on-disk rows,
            // read as INTEGER and compared to decide the flag.
            Boolean inMemory = row[18].equals(StaticInt.get(1)) ? Boolean.TRUE : Boolean.FALSE;
            Date sampleTime = (Date) row[19];

            // file and block numbers are kept only for I/O, cluster and concurrency waits; object data also for application waits
            if (!waitClass.equals("User I/O") && !waitClass.equals("Cluster") && !waitClass.equals("Concurrency")) {
                currentFileNum = null;
                currentBlockNum = null;
                if (!waitClass.equals("Application")) {
                    currentObjNum = null;
                    objectName = null;
                }
            }

            if (sqlid != null) {
                OracleQuery oracleQuery = oracleInstance.addQuery(sqlid, null, _ourModule, null);
                oracleQuery.markFoundInASH();
                FullASHWaitEvent waitEvent = new FullASHWaitEvent(oracleQuery, moduleName, actionName, event, sessionState, waitClass,
                        p1Text, p1, p2Text, p2, p3Text, p3, objectName, currentObjNum, currentFileNum, currentBlockNum, waitTime, timeWaited, inMemory, sampleTime);
                oracleQuery.addFullASHWaitEvent(waitEvent);
            }
        }

        // Third pass: User I/O samples grouped by object and p3, giving each query its time per
        // object and block count.
        query = getQueryForWaitEventsAndObjectsByIOBySQLID(beginTime, endTime, minInMemoryASHTime);
        results = DatabaseDependencies.getDatabaseAccessor().read(getClassesForIOResourceUsageBySQLID(), query);
        for (Object[] row : results) {
            String sqlid = (String) row[0];
            String eventName = (String) row[1];
            String sessionState = (String) row[2];
            String waitClassName = (String) row[3];
            ASHWaitEvent event = oracleInstance.getASHWaitEventAndMarkAsFound(eventName);
            ASHWaitClass waitClass = oracleInstance.getASHWaitClassAndMarkAsFound(waitClassName);
            String objectName = (String) row[4];
            BigDecimal numBlocks = (BigDecimal) row[5];
            BigDecimal dbTime = (BigDecimal) row[6];
            if (sqlid != null) {
                OracleQuery oracleQuery = oracleInstance.addQuery(sqlid, null, _ourModule, null);
                oracleQuery.markFoundInASH();
                SQLIDASHIOObjectNameNumBlocksWaitEvent waitEvent = new SQLIDASHIOObjectNameNumBlocksWaitEvent(oracleQuery, event, sessionState, waitClass, objectName, numBlocks, dbTime);
                oracleQuery.addASHIObjectNameNumBlocksWaitEvent(waitEvent);
            }
        }
    }

    /**
     * Builds the JDBC type array in the same order as the metadata array, so a column added there
     * changes both the read types and the expected row indexes.
     */
    private GWJdbcType[] getClassesForIOResourceUsageBySQLID() {
        GWJdbcType[] classes = new GWJdbcType[IO_RESOURCE_USAGE_BY_SQLID_COLUMN_METADATA.length];
        int ctr = 0;
        for (DBMSInstrumentationQueryResultColumnMetadata rcMetadata : IO_RESOURCE_USAGE_BY_SQLID_COLUMN_METADATA) {
            classes[ctr++] = rcMetadata.getClazz();
        }
        return classes;
    }

    private GWJdbcType[] getClassesForResourceUsageBySQLID() {
        GWJdbcType[] classes = new GWJdbcType[RESOURCE_USAGE_BY_SQLID_COLUMN_METADATA.length];
        int ctr = 0;
        for (DBMSInstrumentationQueryResultColumnMetadata rcMetadata : RESOURCE_USAGE_BY_SQLID_COLUMN_METADATA) {
            classes[ctr++] = rcMetadata.getClazz();
        }
        return classes;
    }

    /**
     * Twenty types, one per column of getQueryForAllWaitEventsBySQLID in SELECT order. The two
     * literal flag columns are INTEGER and sample_time is TIMESTAMP, matching the casts in
     * buildObjects.
     */
    private GWJdbcType[] getClassesForAllWaitEventsBySQLID() {
        return new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
                        GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL,
                        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP};
    }

    /**
     * The oldest in-memory sample splits every window between the two tables. If the view is empty
     * or MIN returns null, the database's current time is used. Any window ending by then is read
     * from the on-disk table only, while a window ending later gets an in-memory part too.
     */
    private Date getMinInMemoryASHTime() {
        List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.TIMESTAMP}, "SELECT MIN(sample_time) FROM v$active_session_history");
        if (results.size() == 0 || results.get(0)[0] == null) {
            return DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
        }
        return (Date) results.get(0)[0];
    }

    /**
     * Read from the newest snapshot in dba_hist_parameter; public and static so it can be used
     * without a helper. It is queried again by each aggregated query builder. If the value is
     * null, BigDecimal throws NullPointerException rather than NumberFormatException, so the
     * default does not cover it.
     */
    public static BigDecimal getASHOnDiskEventMultiplier() {
        // MAX(snap_id) is taken over all parameters, so a snapshot that lacks this parameter
        // yields no row and the default.
        String query = "SELECT value FROM dba_hist_parameter WHERE parameter_name = '_ash_disk_filter_ratio' AND SNAP_ID = (SELECT MAX(snap_id) FROM dba_hist_parameter)";
        List results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.VARCHAR}, query);
        if (results.size() == 0) {
            return DEFAULT_ASH_ON_DISK_EVENT_MULTIPLIER;
        }
        try {
            String value = (String) ((Object[]) results.get(0))[0];
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            // value is not a valid number: return default
            return DEFAULT_ASH_ON_DISK_EVENT_MULTIPLIER;
        }
    }

    private String getQueryForWaitEventsAndObjectsByIOBySQLID(Date beginTime, Date endTime, Date minInMemoryASHTime) {
        // Example with the cutoff at 10:00: a window of 9:00 to 11:00 sets both flags, 10:30 to
        // 11:00 sets only the in-memory one, and 9:00 to 9:30 sets only the on-disk one. A window
        // that both starts and ends exactly at 10:00 sets neither, and null is returned.
        boolean queryInMemoryTable = endTime.after(minInMemoryASHTime);
        boolean queryOnDiskTable = beginTime.before(minInMemoryASHTime) || endTime.before(minInMemoryASHTime);
        if (!queryInMemoryTable && !queryOnDiskTable) {
            // neither table applies
            return null;
        }

        // Each on-disk row counts as this many in-memory samples. For 3 in-memory rows and 2
        // on-disk rows with multiplier 10, time_spent is 3 + 10*2 = 23.
        BigDecimal onDiskEventMultiplier = getASHOnDiskEventMultiplier();
        StringBuilder sb = new StringBuilder();
        // Column order here must match IO_RESOURCE_USAGE_BY_SQLID_COLUMN_METADATA, since
        // buildObjects reads row[4] as object_name and row[5] as p3.
        sb.append("SELECT sql_id, event, ").
                append("session_state, wait_class, object_name, p3, SUM (in_memory_event + (").
                append(onDiskEventMultiplier.toString()).
                append(" * on_disk_event)) time_spent ").
                append("FROM (");
        if (queryInMemoryTable) {
            // Starts the in-memory part no earlier than the cutoff, so with a 9:00 to 11:00 window
            // it covers 10:00 to 11:00.
            Date inMemoryBeginTime = beginTime.before(minInMemoryASHTime) ? minInMemoryASHTime : beginTime;
            // The outer join keeps samples whose current object is not in user_objects, leaving
            // object_name null. Only the 'User I/O' wait class is selected.
            sb.append("SELECT sql_id, NVL(event, 'CPU + Wait for CPU') event, ").
                    append("session_state, NVL(wait_class, 'CPU') wait_class, 1 in_memory_event, 0 on_disk_event, object_name, p3 ").
                    append("FROM v$active_session_history LEFT OUTER JOIN user_objects ON current_obj# = object_id ").
                    append("WHERE wait_class = 'User I/O' AND module = '").append(_ourModule.getName()).append("' AND sample_time BETWEEN ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(inMemoryBeginTime), GWJdbcType.TIMESTAMP)).
                    append(" AND ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(endTime), GWJdbcType.TIMESTAMP));
        }
        if (queryInMemoryTable && queryOnDiskTable) {
            sb.append(" UNION ALL ");
        }
        if (queryOnDiskTable) {
            // Ends the on-disk part at the cutoff or at endTime, whichever is earlier, so 9:00 to
            // 11:00 gives 9:00 to 10:00. Both parts use BETWEEN, so a sample exactly at the cutoff
            // can match both.
            Date onDiskEndTime = minInMemoryASHTime.before(endTime) ? minInMemoryASHTime : endTime;
            sb.append("SELECT sql_id, NVL(event, 'CPU + Wait for CPU') event, ").
                    append("session_state, NVL(wait_class, 'CPU') wait_class, 0 in_memory_event, 1 on_disk_event, object_name, p3  ").
                    append("FROM dba_hist_active_sess_history LEFT OUTER JOIN user_objects ON current_obj# = object_id ").
                    append("WHERE wait_class = 'User I/O' AND module = '").append(_ourModule.getName()).append("' AND sample_time BETWEEN ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(beginTime), GWJdbcType.TIMESTAMP)).
                    append(" AND ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(onDiskEndTime), GWJdbcType.TIMESTAMP));
        }
        // The derived table is aliased c; grouping by object_name and p3 gives one row per object
        // and p3 value for each SQL id, event and state.
        sb.append(") c").
                append(" GROUP BY sql_id, event, session_state, wait_class, object_name, p3");

        return sb.toString();
    }

    /**
     * Same window split and weighting as the I/O query, without the object join or the wait class
     * filter. NVL labels samples with no event or wait class as CPU, so they are grouped and
     * counted too.
     */
    private String getQueryForAggregatedWaitEventsBySQLID(Date beginTime, Date endTime, Date minInMemoryASHTime) {
        boolean queryInMemoryTable = endTime.after(minInMemoryASHTime);
        boolean queryOnDiskTable = beginTime.before(minInMemoryASHTime) || endTime.before(minInMemoryASHTime);
        if (!queryInMemoryTable && !queryOnDiskTable) {
            // neither table applies
            return null;
        }

        BigDecimal onDiskEventMultiplier = getASHOnDiskEventMultiplier();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT sql_id, event, ").
                append("session_state, wait_class, SUM (in_memory_event + (").
                append(onDiskEventMultiplier.toString()).
                append(" * on_disk_event)) time_spent ").
                append("FROM (");
        if (queryInMemoryTable) {
            Date inMemoryBeginTime = beginTime.before(minInMemoryASHTime) ? minInMemoryASHTime : beginTime;
            sb.append("SELECT sql_id, NVL(event, 'CPU + Wait for CPU') event, ").
                    append("session_state, NVL(wait_class, 'CPU') wait_class, 1 in_memory_event, 0 on_disk_event ").
                    append("FROM v$active_session_history ").
                    append("WHERE module = '").append(_ourModule.getName()).append("' AND sample_time BETWEEN ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(inMemoryBeginTime), GWJdbcType.TIMESTAMP)).
                    append(" AND ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(endTime), GWJdbcType.TIMESTAMP));
        }
        if (queryInMemoryTable && queryOnDiskTable) {
            sb.append(" UNION ALL ");
        }
        if (queryOnDiskTable) {
            Date onDiskEndTime = minInMemoryASHTime.before(endTime) ? minInMemoryASHTime : endTime;
            sb.append("SELECT sql_id, NVL(event, 'CPU + Wait for CPU') event, ").
                    append("session_state, NVL(wait_class, 'CPU') wait_class, 0 in_memory_event, 1 on_disk_event ").
                    append("FROM dba_hist_active_sess_history ").
                    append("WHERE module = '").append(_ourModule.getName()).append("' AND sample_time BETWEEN ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(beginTime), GWJdbcType.TIMESTAMP)).
                    append(" AND ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(onDiskEndTime), GWJdbcType.TIMESTAMP));
        }
        sb.append(") c").
                append(" GROUP BY sql_id, event, session_state, wait_class");

        return sb.toString();
    }

    /**
     * Unweighted and ungrouped: each sample becomes one row, with the literal 1 or 0 as its
     * in-memory flag. Unlike the other builders, it does not fetch the on-disk multiplier.
     */
    private String getQueryForAllWaitEventsBySQLID(Date beginTime, Date endTime, Date minInMemoryASHTime) {
        boolean queryInMemoryTable = endTime.after(minInMemoryASHTime);
        boolean queryOnDiskTable = beginTime.before(minInMemoryASHTime) || endTime.before(minInMemoryASHTime);
        if (!queryInMemoryTable && !queryOnDiskTable) {
            // neither table applies
            return null;
        }

        StringBuilder sb = new StringBuilder();

        if (queryInMemoryTable) {
            Date inMemoryBeginTime = beginTime.before(minInMemoryASHTime) ? minInMemoryASHTime : beginTime;
            sb.append("SELECT sql_id, module, action, NVL(event, 'CPU + Wait for CPU') event, ").
                    append("session_state, NVL(wait_class, 'CPU') wait_class, p1text, p1, ").
                    append("p2text, p2, p3text, p3, object_name, current_obj#, current_file#, current_block#, wait_time, time_waited, 1, sample_time ").
                    append("FROM v$active_session_history LEFT OUTER JOIN user_objects ON current_obj# = object_id ").
                    append("WHERE module = '").append(_ourModule.getName()).append("' AND sample_time BETWEEN ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(inMemoryBeginTime),GWJdbcType.TIMESTAMP)).
                    append(" AND ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(endTime),GWJdbcType.TIMESTAMP));
        }
        if (queryInMemoryTable && queryOnDiskTable) {
            sb.append(" UNION ALL ");
        }
        if (queryOnDiskTable) {
            Date onDiskEndTime = minInMemoryASHTime.before(endTime) ? minInMemoryASHTime : endTime;
            sb.append("SELECT sql_id, module, action, NVL(event, 'CPU + Wait for CPU') event, ").
                    append("session_state, NVL(wait_class, 'CPU') wait_class, p1text, p1, ").
                    append("p2text, p2, p3text, p3, object_name, current_obj#, current_file#, current_block#, wait_time, time_waited, 0, sample_time ").
                    append("FROM dba_hist_active_sess_history LEFT OUTER JOIN user_objects ON current_obj# = object_id ").
                    append("WHERE module = '").append(_ourModule.getName()).append("' AND sample_time BETWEEN ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(beginTime),GWJdbcType.TIMESTAMP)).
                    append(" AND ").
                    append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(onDiskEndTime),GWJdbcType.TIMESTAMP));
        }
        // The ORDER BY applies to the whole UNION ALL result, so in-memory and on-disk rows come
        // back interleaved by sample time.
        sb.append(" ORDER BY sample_time");
        return sb.toString();
    }
}
