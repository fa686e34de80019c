package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

/**
 * Links one plan to one database object it touches, and records whether that access was a scan.
 * DMVObjectUsage.addReferencingPlan uses the flag to choose between its scan and non-scan plan
 * sets.
 */
public class DMVPlanObjectReference {

  private DMVPlan _dmvPlan;
  private DMVObjectUsage _dmvObjectUsage;
  private boolean _scanOperation;

  public static final String[] SCANELEMENTS = {"TableScan"};

  /**
   * New up a plan/object usage bridge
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

  /**
   * Whether the plan's operation on the object was flagged as a scan.
   * @return true if the operation has been flagged as a scan
   */
  public boolean isScanOperation() {
    return _scanOperation;
  }
}
