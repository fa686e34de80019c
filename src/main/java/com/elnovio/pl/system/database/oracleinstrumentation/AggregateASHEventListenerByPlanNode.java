package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Map;

/**
 * Counts, per query of our module, the ASH samples spent on each plan line (plan hash value,
 * child number, line ID, operation and options), in the query's plan node counts.
 */
public class AggregateASHEventListenerByPlanNode extends ASHEventListenerBase {

  public AggregateASHEventListenerByPlanNode(OracleInstance oracleInstance) {
    super(oracleInstance);
  }

  @Override
  public void processRow(String[] row) {
    String instanceID = row[_instanceIndex];
    // Rows from other instances, or with no instance value, are ignored entirely.
    if (instanceID != null && instanceID.equals(_instanceIDString)) {
      String sqlid = row[_sqlidIndex];
      String module = row[_moduleIndex];
      // Only rows from our own module with a SQL id are attributed to a query.
      if (sqlid != null && module != null && module.equals(_ourModuleName)) {
        OracleQuery oracleQuery = _oracleInstance.addQuery(sqlid, null, _ourModule, null);
        PlanChildLineOperationOptionsKey key = new PlanChildLineOperationOptionsKey(row[_sqlPlanHashValueIndex],
            row[_sqlChildNumberIndex], row[_sqlPlanLineIDIndex], row[_sqlPlanOperationIndex], row[_sqlPlanOptionsIndex]);
        Map<PlanChildLineOperationOptionsKey, Integer> planNodeCounts = oracleQuery.getPlanNodeCounts();
        Integer count = planNodeCounts.get(key);
        planNodeCounts.put(key, count == null ? 1 : count + 1);
      }
    }
  }

  @Override
  public void close() {
  }
}
