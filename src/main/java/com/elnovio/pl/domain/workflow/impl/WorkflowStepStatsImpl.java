/*
 * Resolves the display name of the step a statistics row records, using the process definition for
 * the row's workflow type and process version. When the definition or the step cannot be found, it
 * returns a localized not-found message rather than failing.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.domain.workflow.WorkflowStepStatsPublicMethods;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.WorkflowStepStats;

import gw.api.locale.DisplayKey;

public class WorkflowStepStatsImpl extends AbstractKeyableBeanProxy implements WorkflowStepStatsPublicMethods {

  public WorkflowStepStatsImpl(WorkflowStepStats owner) {
    super(owner);
  }

  @Override
  protected WorkflowStepStats getOwner() {
    return (WorkflowStepStats) super.getOwner();
  }

  public String localizedStepName(GWLanguage language) {

    String stepId = getOwner().getStepName();
    WorkflowProcess process = getWorkflowProcess();
    // No process for this type and version: the message names the type and the version.
    if (process == null) {
      return DisplayKey.get("Java.Workflow.Definition.NotFound",
        getOwner().getWorkflowType().getDisplayName(), getOwner().getProcessVersion());
    }
    // Any Throwable from the step lookup leads to the step-not-found message; a null from getStep
    // ends here too, through the NullPointerException on the next line.
    try {
      WorkflowStep step = process.getStep(stepId);
      return step.getLocalizedName(language);
    }
    catch (Throwable err) {
      return DisplayKey.get("Java.Workflow.Step.Definition.NotFound",
        getOwner().getWorkflowType().getDisplayName(), getOwner().getProcessVersion(), stepId);
    }
  }

  public String localizedStepName() {
    // Goes back through the owning entity's own method, passing the current locale's language.
    return getOwner().localizedStepName(
      MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

  private WorkflowProcess getWorkflowProcess() {
    return PLDependencies.getWorkflowEngine().
      getWorkflowProcessByVersion(getOwner().getWorkflowType(), getOwner().getProcessVersion());
  }
}
