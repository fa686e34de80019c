package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedOracleQueryImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResourceUsageLimit;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryStubImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;
import com.elnovio.pl.system.database.oracleinstrumentation.TokenizedQueryGroup;
import com.elnovio.pl.system.database.query.ADTValuePair;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AWRInfoBuilder {
	
	/**
	 * The module name is read once, when the class is initialised, and shared by all
	 * module-restricted queries.
	 */
	private static String _moduleName = getDatabase().getDBSupport().getModuleName();

	/**
	 * Reads the AWR plan rows for the queries seen between the cluster's begin and end snapshots.
	 * It rebuilds each plan and its row sources and hangs them on the matching OracleQuery of each
	 * instance.
	 */
	private static void getAWRQueryPlans(AWRContext context, IntervalBasedOracleCluster oracleCluster, boolean forInterval) {
		//get all relevant query plans
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT s.instance_number, p.sql_id, p.plan_hash_value, p.id, p.dbid, p.operation, p.options, ")
		  .append("       p.object_node, p.object#, p.object_owner, p.object_name, p.object_alias, p.object_type, ")
		  .append("       p.optimizer, p.parent_id, p.depth, p.position, p.search_columns, p.cost, p.cardinality, p.bytes, p.other_tag, ")
		  .append("       p.partition_start, p.partition_stop, p.partition_id, p.other, p.distribution, p.cpu_cost, p.io_cost, p.temp_space, ")
		  .append("       p.access_predicates, p.filter_predicates, p.projection, p.time, p.qblock_name, p.remarks, p.timestamp, p.other_xml ")
		  .append("FROM dba_hist_sql_plan p, ");

		sb.append("   (SELECT DISTINCT instance_number, sql_id, plan_hash_value  FROM dba_hist_sqlstat s ")
		  .append("    WHERE ");
		if (context.isRestrictOnModule()) {
			sb.append("module = ? AND ");
		}
		// The snapshot range is exclusive of the begin snap and inclusive of the end snap. For
		// example, begin 100 and end 103 reads snaps 101 to 103.
		sb.append("snap_id > ? AND snap_id <= ?) s ")
		  .append("WHERE s.sql_id = p.sql_id AND ");
		// With forInterval, keep the plans that were recorded in the interval. Otherwise, keep the
		// other plans stored in history for the same sql_ids.
		if (forInterval) {
			sb.append("s.plan_hash_value = p.plan_hash_value ");
		} else {
			sb.append("s.plan_hash_value != p.plan_hash_value ");
		}
		// The parsing loop below depends on this ordering: the id-0 row must come before the other
		// rows of the same plan.
		sb.append("ORDER BY sql_id, plan_hash_value, id");

		final List<String> tablenames = Arrays.asList("dba_hist_sql_plan", "dba_hist_sqlstat");

		// One JDBC type for each selected column, in SELECT order; the row indexes below rely on
		// this position mapping.
		final JdbcType[] classes = {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.INTEGER, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.BIGINT, JdbcType.INTEGER, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.VARCHAR};

		IDataType integerDataType = getIntegerDataType();
		List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
		// Bind values must follow placeholder order: the module (only when the query is restricted
		// on it), then the begin snap, then the end snap.
		if (context.isRestrictOnModule()) {
			pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
		}
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getBeginSnapID()));
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getEndSnapID()));
		PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);
		final String queryDesc;
		if (forInterval) {
			queryDesc = "Get all executed query plans from AWR for queries captured during interval";
		} else {
			queryDesc = "Get historic query plans from AWR for queries captured during interval";
		}
		List<Object[]> results = context.read(classes, pssh, queryDesc, tablenames);

		AWRQueryPlan awrQueryPlan = null;
		for (Object[] row : results) {
			OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[0]);
			String sqlid = (String) row[1];
			OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);

			BigDecimal planHashValue = (BigDecimal) row[2];

			int rowSourceID = (Integer) row[3];
			BigDecimal dbid = (BigDecimal) row[4];
			String operation = (String) row[5];
			String options = (String) row[6];
			String objectNode = (String) row[7];
			BigDecimal objectNumber = (BigDecimal) row[8];
			String objectOwner = (String) row[9];
			String objectName = (String) row[10];
			String objectAlias = (String) row[11];
			String objectType = (String) row[12];
			String optimizer = (String) row[13];
			Integer parentID = (Integer) row[14];
			int depth = (Integer) row[15];
			Long position = (Long) row[16];
			int searchColumns = (Integer) row[17];
			BigDecimal cost = (BigDecimal) row[18];
			BigDecimal cardinality = (BigDecimal) row[19];
			BigDecimal bytes = (BigDecimal) row[20];
			String otherTag = (String) row[21];
			String partitionStart = (String) row[22];
			String partitionStop = (String) row[23];
			BigDecimal partitionID = (BigDecimal) row[24];
			String other = (String) row[25];
			String distribution = (String) row[26];
			BigDecimal cpuCost = (BigDecimal) row[27];
			BigDecimal ioCost = (BigDecimal) row[28];
			BigDecimal tempSpace = (BigDecimal) row[29];
			String accessPredicates = (String) row[30];
			String filterPredicates = (String) row[31];
			String projection = (String) row[32];
			BigDecimal time = (BigDecimal) row[33];
			String qblockName = (String) row[34];
			String remarks = (String) row[35];
			Date timestamp = (Date) row[36];
			String otherXMLString = (String) row[37];

			assert oracleQuery != null;
			// a new awrQueryPlan starts with new row's id of 0
			if (rowSourceID == 0) {
				// The OtherXML is registered on the query before the plan takes it, so text added
				// later through the plan is also visible on the query.
				OtherXML otherXML = new OtherXML(OtherXMLType.OTHER_XML_AWR);
				oracleQuery.addOtherXML(otherXML);
				awrQueryPlan = new AWRQueryPlan(planHashValue, dbid, timestamp, otherXML);
				awrQueryPlan.setOracleQuery(oracleQuery);
				if (forInterval) {
					oracleQuery.addAWRQueryPlanForInterval(awrQueryPlan);
				} else {
					oracleQuery.addHistoricAWRQueryPlanForInterval(awrQueryPlan);
				}
			}
			// Every row must belong to a plan already opened by an id-0 row and carry that plan's
			// timestamp. A leading row with a nonzero id, or a change of timestamp within a plan,
			// would break this.
			assert awrQueryPlan != null && timestamp.equals(awrQueryPlan.getTimestamp());

			// Only some plan rows carry other_xml text. The non-null pieces are appended in row
			// order to the one OtherXML object that was created with the plan.
			if (otherXMLString != null) {
				awrQueryPlan.getOtherXML().addLine(otherXMLString);
			}

			AWRRowSource rowSource = new AWRRowSource(rowSourceID, operation, options, objectNode, objectNumber, objectOwner, objectName, objectAlias, objectType, optimizer, parentID, depth, position, searchColumns, cost, cardinality, bytes, otherTag, partitionStart, partitionStop, partitionID, other, distribution, cpuCost, ioCost, tempSpace, accessPredicates, filterPredicates, projection, time, qblockName, remarks);
			awrQueryPlan.addRowSource(rowSource);
			rowSource.setAWRQueryPlan(awrQueryPlan);
		}
	}

	private static IDataType getIntegerDataType() {
		return PLDataTypes.integer();
	}

	private static IDataType getShortTextDataType() {
		return PLDataTypes.shorttext();
	}

	private static IDataType getTimestampDataType() {
		return PLDataTypes.datetime();
	}

	static void getMaxNumCPUsForInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
		// MAX over the interval's snapshots, per instance. If the CPU count changed during the
		// interval, the largest value is kept.
		String sql = "SELECT instance_number,MAX(value) FROM dba_hist_osstat WHERE stat_name = 'NUM_CPUS' AND " +
		              "snap_id > ? AND snap_id <= ? group by instance_number";
		List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
		IDataType integerDataType = getIntegerDataType();
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getBeginSnapID()));
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getEndSnapID()));
		PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 10);
		final List<Object[]> results = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER}, pssh, "Get max number of CPUs for the interval across cluster", Arrays.asList("dba_hist_osstat")); 
		for (Object[] row : results) {
			Integer instanceNumber = (Integer) row[0];
			Integer numCPUs = (Integer) row[1];
			oracleCluster.getOracleInstance(instanceNumber).setCPUCount(numCPUs);
		}
	}

	/**
	 * Builds one aggregated query per group of queries that share a plan hash value, and one per
	 * filtered IN-list tokenized group with several members. Each aggregate takes its text, module
	 * and action from the group's representative member.
	 */
	static void generateAggregatedQueries(IntervalBasedOracleCluster oracleCluster) { 
		for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
			Map<BigDecimal, OracleQueryGroup> awrQueryPlansSharedByMultipleQueries = oracleInstance.getAWRQueryPlansSharedByMultipleQueries();
			for (BigDecimal planHashValue : awrQueryPlansSharedByMultipleQueries.keySet()) {
				OracleQueryGroup group = awrQueryPlansSharedByMultipleQueries.get(planHashValue);
				OracleQuery representativeQuery = group.getRepresentativeMember();
				AWRQueryResourceUsage aggregatedResourceUsage = group.getAggregatedResourceUsage();
				// The aggregate is named by the plan hash value with a "PHV_" prefix.
				OracleQuery aggregatedQuery = new AggregatedOracleQueryImpl(oracleInstance, group.getQueries(), "PHV_" + planHashValue.toString(), representativeQuery.getQueryText(), representativeQuery.getParsingModule(), representativeQuery.getParsingAction());
				aggregatedQuery.setAWRAggregatedQueryResourceUsage(aggregatedResourceUsage);
				oracleInstance.addAggregatedGroupQuery(aggregatedQuery);
			}
			for (TokenizedQueryGroup tqg : oracleInstance.getFilteredINListTokenizedQueryGroupsWithMultipleMembers()) {
				OracleQuery representativeQuery = tqg.getRepresentativeMember();
				AWRQueryResourceUsage aggregatedResourceUsage = tqg.getAggregatedResourceUsage();
				// The aggregate is named by the group's set identifier with a "QS_" prefix.
				OracleQuery aggregatedQuery = new AggregatedOracleQueryImpl(oracleInstance, tqg.getQueries(), "QS_" + tqg.getSetIdentifier(), representativeQuery.getQueryText(), representativeQuery.getParsingModule(), representativeQuery.getParsingAction());
				aggregatedQuery.setAWRAggregatedQueryResourceUsage(aggregatedResourceUsage);
				oracleInstance.addAggregatedGroupQuery(aggregatedQuery);
			}
		}
	}

	/**
	 * Builds per-instance, per-resource usage and limit entries from dba_hist_resource_limit. Each
	 * entry holds a snapshot's values next to the values of the snapshot before it.
	 */
	static void getAWRResourceUsageAndLimit(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
		String sql = "SELECT instance_number, resource_name, snap_id, current_utilization, max_utilization, " +
		              "initial_allocation, limit_value FROM dba_hist_resource_limit " +
		              "WHERE snap_id > ? AND snap_id <= ? ORDER BY resource_name, snap_id";

		List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
		IDataType integerDataType = getIntegerDataType();
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getBeginSnapID()));
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getEndSnapID()));
		PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 10);
		final List<Object[]> results = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR}, pssh, "Get resource usage from AWR for all snapshots in the interval", Arrays.asList("dba_hist_resource_limit")); 
        Map<Integer, Map<String, Map<Integer, Object[]>>> mapByInstanceID = new HashMap<Integer, Map<String, Map<Integer, Object[]>>>();
        for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
            int instanceID = oracleInstance.getInstanceId();
            // Every instance of the cluster gets a map up front. Each result row's instance_number
            // must be one of these, or the lookup below finds no map.
            Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = new TreeMap<String, Map<Integer, Object[]>>(); 
            mapByInstanceID.put(instanceID, rowsByResourceNameAndSnapID);
        }
        for (Object[] row : results) {
            Integer instanceID = (Integer) row[0];
            Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = mapByInstanceID.get(instanceID);
            String resourceName = (String) row[1];
            Integer snapID = (Integer) row[2];
            Map<Integer, Object[]> rowsBySnapID = rowsByResourceNameAndSnapID.get(resourceName);
            if (rowsBySnapID == null) {
                // TreeMaps keep resource names and snap ids in ascending order. This makes prevRow
                // below the snapshot just before the current one. A repeated snap id replaces the
                // earlier row.
                rowsBySnapID = new TreeMap<Integer, Object[]>();
                rowsByResourceNameAndSnapID.put(resourceName, rowsBySnapID);
            }
            rowsBySnapID.put(snapID, row);
        }
        for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
            int instanceID = oracleInstance.getInstanceId();
            Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = mapByInstanceID.get(instanceID);
            for (String resourceName : rowsByResourceNameAndSnapID.keySet()) {
                Map<Integer, Object[]> rowsBySnapID = rowsByResourceNameAndSnapID.get(resourceName);
                boolean firstSnapshotForResource = true;
                Object[] prevRow = null;
                for (Object[] row : rowsBySnapID.values()) {
                    Integer snapID = (Integer) row[2];
                    // The first snapshot of a resource has no predecessor, so its previous-value
                    // fields are null. For snaps 101, 102 and 103 this gives three entries: 101
                    // with null previous values, 102 paired with 101, and 103 paired with 102.
                    if (firstSnapshotForResource) {
                        OracleIntervalResourceUsageLimit usage = new OracleIntervalResourceUsageLimit(resourceName, snapID, null, (Integer)row[3], null, (Integer)row[4], null, (String)row[5], null, (String)row[6]);
                        oracleInstance.asIntervalBasedInstance().addOracleIntervalResourceUsageLimit(usage);
                        firstSnapshotForResource = false;
                    } else {
                        OracleIntervalResourceUsageLimit usage = new OracleIntervalResourceUsageLimit(resourceName, snapID, (Integer)prevRow[3], (Integer)row[3], (Integer)prevRow[4], (Integer)row[4], (String)prevRow[5], (String)row[5], (String)prevRow[6], (String)row[6]);
                        oracleInstance.asIntervalBasedInstance().addOracleIntervalResourceUsageLimit(usage);
                    }
                    prevRow = row;
                }
            }
        }
	}

	static void getResourceUsageInfoForActions(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
		getResourceUsageByParsingAction(context, oracleCluster);
	}

	/**
	 * Records, per instance, the sql_ids present in the begin snapshot but absent from the end
	 * snapshot. This is done once against SQL statistics and once against ASH history.
	 */
	static void getAllSQLInBeginButNotEndSnapshot(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
		// Get all SQL in begin snapshot, but not in end snapshots
        String awrQuery = "SELECT s.instance_number, s.sql_id, s.action, t.sql_text FROM DBA_HIST_SQLSTAT S LEFT OUTER JOIN DBA_HIST_SQLTEXT T ON s.sql_id = t.sql_id WHERE SNAP_ID = ? ";
        if (context.isRestrictOnModule()) {
            awrQuery += "AND module = ? ";
        }
        awrQuery += "AND NOT EXISTS " +
            "(SELECT * FROM dba_hist_sqlstat s2 WHERE snap_id = ? ";
        if (context.isRestrictOnModule()) {
            awrQuery += "AND module = ? ";
        }
        awrQuery += "AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";

        // Binds follow placeholder order: the begin snap and its optional module, then the end
        // snap and its optional module.
        List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
        pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
        if (context.isRestrictOnModule()) {
            pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
        }
        pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
        if (context.isRestrictOnModule()) {
            pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
        }
        PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);
        String desc = "Find the queries captured by AWR in begin, but not end snapshots" + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "");
        final List<Object[]> awrResults = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR}, pssh, desc, Arrays.asList("DBA_HIST_SQLSTAT", "DBA_HIST_SQLTEXT", "dba_hist_sqlstat")); 
        for (Object[] row : awrResults) {
            Integer instanceID = (Integer) row[0];
			IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
            String sqlid = (String) row[1];
            // A null action or SQL text is replaced with an HTML non-breaking space entity.
            String action = row[2] != null ? (String)row[2] : "&nbsp;"; 
			String sqlText = row[3] != null ? (String)row[3] : "&nbsp;"; 
            oracleInstance.addQueryMissingFromEndAWRSnapshot(new OracleQueryStubImpl(sqlid, action, sqlText));
        }

        // Same check against the ASH history
        String ashQuery = "SELECT s.instance_number, s.sql_id, s.action, t.sql_text FROM dba_hist_active_sess_history S LEFT OUTER JOIN DBA_HIST_SQLTEXT T ON s.sql_id = t.sql_id WHERE SNAP_ID = ? ";
        if (context.isRestrictOnModule()) {
            ashQuery += "AND module = ? ";
        }
        // ASH samples can lack a sql_id, and these are excluded so every stub has an id.
        ashQuery += "AND s.sql_id IS NOT NULL AND NOT EXISTS " +
            "(SELECT * FROM dba_hist_active_sess_history s2 WHERE snap_id = ? ";
        if (context.isRestrictOnModule()) {
            ashQuery += "AND module = ? ";
        }
        ashQuery += "AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";

        // A new bind list is built because the ASH query has its own placeholders in the same
        // order as the first query.
        pairs = new ArrayList<ADTValuePair>();
        pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
        if (context.isRestrictOnModule()) {
            pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
        }
        pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
        if (context.isRestrictOnModule()) {
            pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
        }
        pssh = new PreparedSelectByADTValuePairListHandler(ashQuery, pairs, 100);
        desc = "Find the queries captured by ASH in begin, but not end snapshots" + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "");
        final List<Object[]> ashResults = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR}, pssh, desc, Arrays.asList("dba_hist_active_sess_history", "DBA_HIST_SQLTEXT")); 
        for (Object[] row : ashResults) {
            Integer instanceID = (Integer) row[0];
			IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
            String sqlid = (String) row[1];
            String action = row[2] != null ? (String)row[2] : "&nbsp;"; 
			String sqlText = row[3] != null ? (String)row[3] : "&nbsp;"; 
            oracleInstance.addQueryMissingFromEndASHSnapshot(new OracleQueryStubImpl(sqlid, action, sqlText));
        }
    }
}
