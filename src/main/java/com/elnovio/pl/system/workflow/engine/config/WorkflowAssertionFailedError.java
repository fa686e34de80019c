package com.elnovio.pl.system.workflow.engine.config;

/**
 * Thrown when a workflow step's Assert condition does not hold while the workflow is advanced.
 */
public class WorkflowAssertionFailedError extends RuntimeException
{
  public WorkflowAssertionFailedError( String message )
  {
    super( message );
  }
}
