package com.elnovio.pl.system.workflow.resource;

/**
 * A part of a workflow definition that can be looked up by a resource id.
 */
public interface WorkflowResource
{
  /**
   * @return the id of this part, built from its parent's id; null while it is detached
   */
  String getResourceId();
}
