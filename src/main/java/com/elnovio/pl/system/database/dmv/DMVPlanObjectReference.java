package com.elnovio.pl.system.database.dmv;

/**
 * Simple bean used to track a reference from a plan to a database object.
 */
class DMVPlanObjectReference {

  private DMVPlan _dmvPlan;

  private DMVObjectUsage _dmvObjectUsage;

  /**
   * Decides which set of the DMVObjectUsage receives the plan in addReferencingPlan: the scanning
   * set when true, otherwise the non-scanning set.
   */
  private boolean _scanOperation;

  public static final String[] SCANELEMENTS = {"TableScan"};

  /**
   * Ctor
   *
   * @param dmvPlan              the DMVPlan
   * @param dmvDatableObjectUsage the object used by the Plan Node operator.
   * @param scanOperation        true if the operator scans the object.
   */
  public DMVPlanObjectReference(DMVPlan dmvPlan, DMVObjectUsage dmvDatableObjectUsage, boolean scanOperation) {
    _dmvPlan = dmvPlan;
    _dmvObjectUsage = dmvDatableObjectUsage;
    _scanOperation = scanOperation;
  }

  public DMVPlan getDmvPlan() {
    return _dmvPlan;
  }

  public DMVObjectUsage getDmvDatabaseObject() {
    return _dmvObjectUsage;
  }

  public boolean isScanOperation() {
    return _scanOperation;
  }
}
