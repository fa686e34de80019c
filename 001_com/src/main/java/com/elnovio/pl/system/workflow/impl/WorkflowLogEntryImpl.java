/*
 * Builds a workflow log entry's localized message from its display key and the arguments each
 * subclass supplies. If localization throws, it falls back to a plain key-and-arguments string.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;
import com.elnovio.pl.system.workflow.gen.WorkflowLogEntryStub;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Arrays;

public abstract class WorkflowLogEntryImpl
    extends WorkflowLogEntryStub
    implements WorkflowLogEntry
{
    /**
     * Arguments in placeholder order; WorkflowActionLogImpl, for example, returns step name,
     * action and argument.
     */
    protected abstract Object[] getLocalizeArguments();

    //------------------------------------------------------------------------------------------------------------------

    @Scriptable(ScriptabilityModifier.ALL)
    public String getLocalizeMessage() {

        try {
            return PLDependencies.getLanguages().getProperty(this.getDisplayKey(), this.getLocalizeArguments());
        }
        catch (Exception e) {
            return this.getDisplayKey() + ":" + Arrays.asList(this.getLocalizeArguments());
        }
    }
}
