/*
 * Resolves a display name for a stored step-stats row by asking the workflow engine for the
 * process of its type and version, then asking that process for the step's localized name. A
 * missing process, or any Throwable from the step lookup or localization, yields a localized
 * not-found message instead. The no-argument form uses the locale from the common dependencies.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.WorkflowStepStats;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.gen.WorkflowStepStatsStub;

public class WorkflowStepStatsImpl extends WorkflowStepStatsStub implements WorkflowStepStats {

  public String localizedStepName(GWLocale locale) {

    String stepId = getStepName();
    WorkflowProcess process = getWorkflowProcess();
    if( process == null ) {
      return PLDisplayKeys.Java_Workflow_Definition_NotFound.localize(getWorkflowType().getDisplayName(), getProcessVersion());
    }
    try {
      WorkflowStep step = process.getStep(stepId);
      return step.getLocalizedName(locale);
    }
    catch (Throwable e) {
      return PLDisplayKeys.Java_Workflow_Step_Definition_NotFound.localize(getWorkflowType().getDisplayName(), getProcessVersion(), stepId);
    }

  }

  public String localizedStepName() {
    return localizedStepName(PLDependencies.getCommonDependencies().getLocale());
  }

  private WorkflowProcess getWorkflowProcess() {
    return PLDependencies.getWorkflowEngine().getWorkflowProcessByVersion(getWorkflowType(), getProcessVersion());
  }
}
