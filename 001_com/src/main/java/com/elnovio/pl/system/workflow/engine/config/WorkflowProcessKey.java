/*
 * Identifies a workflow process by subtype and version number, so the pair can serve as one map
 * key; equals and hashCode both use exactly these two fields and stay consistent.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;

/**
 * Key used for maps of Workflow objects.
 */
public class WorkflowProcessKey {

  private WorkflowIntSubtype subtype;

  private int _version;


  public WorkflowProcessKey( int version, WorkflowIntSubtype subtype )
  {
    _version = version;
    this.subtype = subtype;
  }


  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    if ( !( o instanceof WorkflowProcessKey ) ) return false;

    final WorkflowProcessKey workflowProcessKey = (WorkflowProcessKey)o;

    if ( _version != workflowProcessKey._version ) return false;
    // A null subtype matches only another null subtype; otherwise the subtype's own equals
    // decides.
    return !( subtype != null ? !subtype.equals( workflowProcessKey.subtype ) : workflowProcessKey.subtype != null );

  }

  public int hashCode() {
    int result = subtype != null ? subtype.hashCode() : 0;
    result = 29 * result + _version;
    return result;
  }

}
