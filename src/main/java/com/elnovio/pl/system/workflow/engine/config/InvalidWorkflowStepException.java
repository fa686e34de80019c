package com.elnovio.pl.system.workflow.engine.config;

/**
 * Thrown when a workflow names a current step that its process does not define.
 */
public class InvalidWorkflowStepException extends RuntimeException
{
  public InvalidWorkflowStepException( WorkflowProcess process, String stepId )
  {
    super( "Step \"" + stepId + "\" is not defined in workflow process " + process.getDebugName() );
  }
}
