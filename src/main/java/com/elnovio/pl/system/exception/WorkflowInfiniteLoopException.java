/*
 * User-displayable exception with a fixed display-key message that also writes that message at
 * debug level to the workflow logger each time one is constructed.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

/**
 * Thrown when a workflow appears to be looping infinitely.
 */
public class WorkflowInfiniteLoopException extends UserDisplayableException
{

  public WorkflowInfiniteLoopException ( )
  {
    super(new DisplayKey("Java.Error.WorkflowInfiniteLoopException.DefaultMessage"));
    // The logged text is resolved through the other DisplayKey class, using the same key.
    PLLoggerCategory.SERVER_WORKFLOW.debug(gw.api.locale.DisplayKey.get("Java.Error.WorkflowInfiniteLoopException.DefaultMessage"));
  }

}
