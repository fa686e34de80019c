package com.elnovio.pl.system.workflow.engine.config;

/**
 * Thrown when a trigger is invoked on a workflow whose state or current step does not allow it.
 */
public class WorkflowTriggerUnavailableException extends RuntimeException
{
  public WorkflowTriggerUnavailableException( String message )
  {
    super( message );
  }
}
