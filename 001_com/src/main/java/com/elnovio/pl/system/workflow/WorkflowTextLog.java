/*
 * Republishes WorkflowTextLogStubI to Gosu through @PublishInGosu, adding no members.
 */
package com.elnovio.pl.system.workflow;

import com.elnovio.pl.system.workflow.gen.WorkflowTextLogStubI;

import gw.lang.PublishInGosu;

@PublishInGosu()
public interface WorkflowTextLog extends WorkflowTextLogStubI
{
}
