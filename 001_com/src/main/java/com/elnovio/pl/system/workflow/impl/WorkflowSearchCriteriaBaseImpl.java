/*
 * Holds a user's workflow search fields and turns them into restrictions on the Workflow table,
 * and on work items through a reverse join. It also supplies the subtype, process version and step
 * choice lists from the workflow engine. performSearch passes this object to the registered
 * WorkflowFinder, whose findByCriteria calls addCriteria on a fresh query. Setting the workflow
 * type can reset or fill in the process version. The step list and localizedStepName need both
 * type and version to be set.
 */
package com.elnovio.pl.system.workflow.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowSearchCriteriaBase;
import com.elnovio.pl.system.workflow.WorkflowWorkItem;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;
import com.elnovio.pl.system.workflow.gen.WorkflowSearchCriteriaBaseStub;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import gw.api.database.DBDateRange;
import gw.api.database.IQueryBeanResult;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WorkflowSearchCriteriaBaseImpl
    extends WorkflowSearchCriteriaBaseStub
    implements WorkflowSearchCriteriaBase
{
  /**
   * Caches the concrete subtypes after the first getAvailableTypes call; the type keys are scanned
   * only once per criteria object.
   */
  private WorkflowIntSubtype[] nonAbstractSubtypes = null;

  /**
   * Adds criteria to a query based on user's search criteria.
   */
  public void addCriteria(TableObject workflow)
  {
    Restriction rest = workflow.getRestriction();

    Date startFrom = this.getStartDateFrom();
    Date startTo = this.getStartDateTo();
    // The create-time block applies when at least one bound is set; either bound may be null when
    // passed to DBDateRange, and both comparisons go into one OR restriction.
    if(startFrom != null || startTo != null)
    {
      Restriction startDateRes = rest.createOrRestriction();
      startDateRes.compare(Workflow.CREATETIME_PROP.get(), Relop.NE_RELOP, null, false);
      startDateRes.compareRange(Workflow.CREATETIME_PROP.get(), new DBDateRange(startFrom, startTo, true), false);
    }

    Date updateFrom = this.getUpdateDateFrom();
    Date updateTo = this.getUpdateDateTo();
    // Same construction as the start-date block, applied to the update-time property with the
    // update bounds.
    if(updateFrom != null || updateTo != null)
    {
      Restriction updateDateRes = rest.createOrRestriction();
      updateDateRes.compare(Workflow.UPDATETIME_PROP.get(), Relop.NE_RELOP, null, false);
      updateDateRes.compareRange(Workflow.UPDATETIME_PROP.get(),  new DBDateRange(updateFrom, updateTo, true), false);
    }

    WorkflowHandler handler = this.getHandler();
    if( handler != null )
    {
      rest.compareEquals(Workflow.HANDLER_PROP.get(), handler, true);
    }

    String currentStep = this.getCurrentStep();
    // StringUtils.isEmpty treats both null and "" as unset; any other text is applied with
    // compareContains against the current step property.
    if(!StringUtils.isEmpty( currentStep ) )
    {
      rest.compareContains(Workflow.CURRENTSTEP_PROP.get(), currentStep, true, true);
    }

    WorkflowState state = this.getState();
    if( state != null )
    {
      rest.compareEquals(Workflow.STATE_PROP.get(), state, true);
    }

    WorkflowActiveState activeState = this.getActiveState();
    if( activeState != null )
    {
      rest.compareEquals( Workflow.ACTIVESTATE_PROP.get(), activeState, true);
    }

    Key parentKey = this.getParentID();
    if( parentKey != null )
    {
      // Restricts to workflows whose caller link holds the given parent key.
      rest.compareEquals( Workflow.CALLER_PROP.get(), parentKey, true);
    }

    // The subtype is compared through the subtype dynamic property resolved for the Workflow type;
    // the process version filter below is applied independently.
    if (getWorkflowtype() != null) {
      workflow.getRestriction().compareEquals(Workflow.SUBTYPE_DYNPROP.get(Workflow.TYPE.get()), getWorkflowtype(), true);
    }

    if (getProcessVersion() != null) {
      workflow.getRestriction().compareEquals(Workflow.PROCESSVERSION_PROP.get(), getProcessVersion(), true);
    }

    Boolean checkedOut = this.isCheckedOut();
    // The checked-out filter needs TRUE exactly, so a null Boolean counts as unset. It also
    // applies only when no state is chosen or the state is active. Example: checkedOut TRUE with a
    // completed state adds no join.
    if( Boolean.TRUE.equals( checkedOut ) && (state == null || WorkflowState.TC_ACTIVE.get().equals( state )))
    {
      // Joins from Workflow to its work items through the work item's workflow link, and requires
      // a work item whose status is checked out.
      TableObject wiTable = workflow.reverseJoin (WorkflowWorkItem.WORKFLOW_PROP.get());
      wiTable.getRestriction().compareEquals( WorkflowWorkItem.STATUS_PROP.get(), WorkItemStatusType.TC_CHECKEDOUT.get(), true);
    }
  }

  public IQueryBeanResult performSearch() {
      return PLDependencies.getWorkflowFinder().findByCriteria(this);
  }

  /**
   * Return subtypes which are not abstract.
   * */
  public WorkflowIntSubtype[] getAvailableTypes() {
      if (nonAbstractSubtypes == null) {
          List<WorkflowIntSubtype> types = new ArrayList<WorkflowIntSubtype>();
          for (Object type : WorkflowIntSubtype.getAllTypeKeys()) {
              if (((WorkflowIntSubtype) type).getEntityIntrinsicType().isAbstract() == false) {
                  types.add((WorkflowIntSubtype) type);
              }
          }

          nonAbstractSubtypes = types.toArray(new WorkflowIntSubtype[types.size()]);
      }
      return nonAbstractSubtypes;
  }

  public boolean validate() {
      // Always returns true, so any combination of fields is accepted.
      return true;
  }

  /**
   * A null type clears the process version. A type that differs from the current one sets the
   * version only when the engine holds exactly one process, counted across all subtypes. A
   * repeated type leaves the version as it is. Example: with one process at version 3, choosing a
   * new type sets version 3; with two processes the version is kept.
   */
  public void setWorkflowtype(WorkflowIntSubtype value) {
      if (value == null) {
          setProcessVersion(null);
      }
      else if (!value.equals(getWorkflowtype())) {
          Collection<WorkflowProcess> processes = PLDependencies.getWorkflowEngine().getAllProcesses();
          if (processes.size() == 1) {
             WorkflowProcess process = processes.iterator().next();
             setProcessVersion(process.getVersion());
          }
      }

      // Called last so that getWorkflowtype above still returns the old type when the new one is
      // compared with it.
      super.setWorkflowtype(value);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getAvailableSteps() {
     List<String> steps = new ArrayList<String>();
     WorkflowIntSubtype type = getWorkflowtype();
     Integer ver = getProcessVersion();
     if (type != null && ver != null) {
        WorkflowProcess process = PLDependencies.getWorkflowEngine().getWorkflowProcessByVersion(type, ver);
        if (process != null) {
           for (WorkflowStep step : process.getAllSteps()) {
              steps.add(step.getId());
           }
        }
     }

      return steps.toArray(new String[steps.size()]);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Integer[]    getAvailableVersions() {
    List<Integer> versions = new ArrayList<Integer>();
    WorkflowIntSubtype type = getWorkflowtype();
    if (type != null) {
      for (WorkflowProcess process : PLDependencies.getWorkflowEngine().getAllProcesses()) {
        if (Objects.equal(process.getWorkflowSubtype(), getWorkflowtype())) {
          versions.add(process.getVersion());
        }
      }
    }

    return versions.toArray(new Integer[versions.size()]);
  }

  /**
   * Returns null when type, version or stepId is missing, or when no process or step is found.
   * Otherwise it returns the step name localized for the locale from the common dependencies.
   */
  public String localizedStepName(String stepId) {
    WorkflowIntSubtype type = getWorkflowtype();
    Integer ver = getProcessVersion();
    if (type == null || ver == null || stepId == null) {
      return null;
    }
    WorkflowProcess process = PLDependencies.getWorkflowEngine().getWorkflowProcessByVersion(type, ver);
    WorkflowStep step = process == null ? null : process.getStep(stepId);
    return step == null ? null : step.getLocalizedName(PLDependencies.getCommonDependencies().getLocale());
  }
}
