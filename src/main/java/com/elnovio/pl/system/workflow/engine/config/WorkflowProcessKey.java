/*
 * Value key that pairs a process version with a Workflow subtype typekey, with equals and hashCode
 * based on both, so it can serve as a hash-map key.
 */
package com.elnovio.pl.system.workflow.engine.config;

import typekey.Workflow;

public class WorkflowProcessKey {
  private int _version;
  private Workflow subtype;

  public WorkflowProcessKey(int version, Workflow subtype) {
    _version = version;
    this.subtype = subtype;
  }

  public Workflow getSubtype() {
    return subtype;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof WorkflowProcessKey)) return false;

    final WorkflowProcessKey workflowProcessKey = (WorkflowProcessKey) o;

    if (_version != workflowProcessKey._version) return false;
    if (subtype != null && !subtype.equals(workflowProcessKey.subtype)) return false;

    return true;
  }

  /**
   * For example, a subtype hash of 7 and version 2 give 29 * 7 + 2 = 205.
   */
  public int hashCode() {
    int result;
    result = subtype.hashCode();
    result = 29 * result + _version;
    return result;
  }
}
