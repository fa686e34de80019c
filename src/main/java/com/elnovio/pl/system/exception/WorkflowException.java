/*
 * Checked exception extended by WorkflowValidationException, and it can be built with or without a
 * message.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.GWCheckedException;

/**
 * Base exception for workflow errors.
 */
public class WorkflowException extends GWCheckedException
{
  public WorkflowException()
  {
    super();
  }

  public WorkflowException(String message)
  {
    super(message);
  }
}
