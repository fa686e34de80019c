/*
 * Supplies the ordered message arguments for a workflow action log entry: the localized step name,
 * the action and the numeric argument.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.workflow.WorkflowActionLog;
import com.elnovio.pl.system.workflow.gen.WorkflowActionLogStub;

public class WorkflowActionLogImpl
    extends WorkflowActionLogStub
    implements WorkflowActionLog
{
    protected Object[] getLocalizeArguments() {
        Integer arg = this.getArgument();
        // A null step id gives an empty step name, and a null argument below becomes an empty
        // string, so neither reaches the formatter as null.
        String stepName = (getStepId() != null) ? getWorkflow().localizedStepName(getStepId()) : "";
        return new Object[] { stepName, getAction(), arg == null ? "" : arg };
    }

    //------------------------------------------------------------------------------------------------------------------
}
