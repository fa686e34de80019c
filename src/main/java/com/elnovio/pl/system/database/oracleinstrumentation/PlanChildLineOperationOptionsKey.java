package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Objects;

/**
 * A plan line key that also names the child cursor (SQL_CHILD_NUMBER) the ASH sample ran under.
 */
public class PlanChildLineOperationOptionsKey extends PlanLineOperationOptionsKey {
  private final String _sqlChildNumber;

  public PlanChildLineOperationOptionsKey(String sqlPlanHash, String sqlChildNumber, String sqlPlanLineID, String sqlPlanOperation, String sqlPlanOptions) {
    super(sqlPlanHash, sqlPlanLineID, sqlPlanOperation, sqlPlanOptions);
    _sqlChildNumber = sqlChildNumber;
  }

  public String getSqlChildNumber() {
    return _sqlChildNumber;
  }

  @Override
  public boolean equals(Object o) {
    // super.equals already requires both objects to be of the same class, so the cast is reached
    // only for another child key. As a result, a child key never equals the plan-level key built
    // from it.
    return super.equals(o) && Objects.equals(_sqlChildNumber, ((PlanChildLineOperationOptionsKey) o)._sqlChildNumber);
  }

  @Override
  public int hashCode() {
    // The hash multiplies the parent hash by 31 and adds the child number's hash, so equal keys
    // get equal hashes, and a null child number adds 0.
    return 31 * super.hashCode() + Objects.hashCode(_sqlChildNumber);
  }
}
