package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

/**
 * This exception is thrown when the process of the workflow engine becomes an infinite loop.
 */

public class WorkflowInfiniteLoopException extends UserDisplayableException {
	
	public WorkflowInfiniteLoopException() {
		super(PLDisplayKeys.Java_Error_WorkflowInfiniteLoopException_DefaultMessage);
    // Logged at debug level while the exception is built, so every construction is recorded even
    // if it is later caught.
    PLLoggerCategory.SERVER_WORKFLOW.debug(PLDisplayKeys.Java_Error_WorkflowInfiniteLoopException_DefaultMessage);
	}

}
