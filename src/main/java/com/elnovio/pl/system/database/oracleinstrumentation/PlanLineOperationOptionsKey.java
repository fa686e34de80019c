package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Identifies one line of a query plan as ASH reports it: the plan hash value, the plan line ID
 * and that line's operation and options. The values are kept as the strings read from ASH; any of
 * them may be null.
 */
public class PlanLineOperationOptionsKey {
  private final String _sqlPlanHash;
  private final String _sqlPlanLineID;
  private final String _sqlPlanOperation;
  private final String _sqlPlanOptions;

  public PlanLineOperationOptionsKey(String sqlPlanHash, String sqlPlanLineID, String sqlPlanOperation, String sqlPlanOptions) {
    _sqlPlanHash = sqlPlanHash;
    _sqlPlanLineID = sqlPlanLineID;
    _sqlPlanOperation = sqlPlanOperation;
    _sqlPlanOptions = sqlPlanOptions;
  }

  /**
   * The plan-level key of a child-level key: the same line with the child number dropped.
   */
  public PlanLineOperationOptionsKey(PlanLineOperationOptionsKey key) {
    this(key.getSqlPlanHash(), key.getSqlPlanLineID(), key.getSqlPlanOperation(), key.getSqlPlanOptions());
  }

  public String getSqlPlanHash() {
    return _sqlPlanHash;
  }

  public String getSqlPlanLineID() {
    return _sqlPlanLineID;
  }

  public String getSqlPlanOperation() {
    return _sqlPlanOperation;
  }

  public String getSqlPlanOptions() {
    return _sqlPlanOptions;
  }

  /**
   * The plan hash value as a number, or null if it is missing or not numeric.
   */
  public BigDecimal getPlanHashAsBD() {
    try {
      return _sqlPlanHash == null ? null : new BigDecimal(_sqlPlanHash);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * The plan line ID as a number, or null if it is missing or not numeric.
   */
  public Integer getSqlPlanLineIDAsInteger() {
    try {
      return _sqlPlanLineID == null ? null : Integer.valueOf(_sqlPlanLineID);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * A key is valid when both its plan hash value and its plan line ID are numbers, so the line can
   * be looked up in a captured plan.
   */
  public boolean isValid() {
    return getPlanHashAsBD() != null && getSqlPlanLineIDAsInteger() != null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PlanLineOperationOptionsKey that = (PlanLineOperationOptionsKey) o;
    return Objects.equals(_sqlPlanHash, that._sqlPlanHash) && Objects.equals(_sqlPlanLineID, that._sqlPlanLineID)
        && Objects.equals(_sqlPlanOperation, that._sqlPlanOperation) && Objects.equals(_sqlPlanOptions, that._sqlPlanOptions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_sqlPlanHash, _sqlPlanLineID, _sqlPlanOperation, _sqlPlanOptions);
  }
}
