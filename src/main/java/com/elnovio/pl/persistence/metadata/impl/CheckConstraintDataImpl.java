/*
 * Check constraint metadata: a description, a predicate, a separate staging-table predicate, and a
 * flag for whether the constraint applies to the staging table. Each field is a plain get/set
 * pair, and nothing ties the flag to whether a staging predicate is present.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class CheckConstraintDataImpl extends WritableMetadataObject {

  private boolean _applicableToStagingTable;
  private String _description;
  private String _predicate;
  private String _stagingTablePredicate;

  public boolean applicableToStagingTable() {
    return _applicableToStagingTable;
  }

  public void setApplicableToStagingTable(boolean applicable) {
    this._applicableToStagingTable = applicable;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    this._description = description;
  }

  public String getPredicate() {
    return _predicate;
  }

  public void setPredicate(String predicate) {
    this._predicate = predicate;
  }

  public String getStagingTablePredicate() {
    return _stagingTablePredicate;
  }

  public void setStagingTablePredicate(String predicate) {
    this._stagingTablePredicate = predicate;
  }

}
