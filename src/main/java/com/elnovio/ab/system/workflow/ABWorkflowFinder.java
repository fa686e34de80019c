package com.elnovio.ab.system.workflow;

import com.elnovio.pl.system.workflow.impl.AbstractWorkflowFinderImpl;

/**
 * The workflow finder of the product "ab": the platform's queries over the Workflow table.
 */
public class ABWorkflowFinder extends AbstractWorkflowFinderImpl {
}
