/*
 * Backs the workflow search criteria entity: addCriteria turns each filled-in field into a
 * restriction on a workflow table, and performSearch hands the entity to the workflow finder. The
 * other methods feed the search form from the workflow engine's process definitions: the concrete
 * types, the versions of the chosen type, and that version's steps and their localized names.
 * setWorkflowtype ties the chosen type to a process version, and the step lists follow whatever
 * type and version are stored.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.WorkflowSearchCriteria;
import entity.WorkflowWorkItem;

import gw.api.database.DBDateRange;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import typekey.WorkItemStatusType;
import typekey.Workflow;
import typekey.WorkflowActiveState;
import typekey.WorkflowHandler;
import typekey.WorkflowState;

public class WorkflowSearchCriteriaImpl extends AbstractVersionableBeanProxy implements WorkflowSearchCriteriaInternalMethods {

  public WorkflowSearchCriteriaImpl(WorkflowSearchCriteria owner) {
    super(owner);
  }

  @Override
  protected WorkflowSearchCriteria getOwner() {
    return (WorkflowSearchCriteria) super.getOwner();
  }

  /**
   * Filled by getAvailableTypes on its first call; later calls return this same array.
   */
  private Workflow[] nonAbstractSubtypes = null;

  public void addCriteria(TableObject workflow) {
    final Restriction rest = workflow.getRestriction();

    final Date startFrom = getOwner().getStartDateFrom();
    final Date startTo = getOwner().getStartDateTo();
    // Built only when at least one bound is given; either bound may be null and is passed to
    // DBDateRange as it is.
    if (startFrom != null || startTo != null) {
      final Restriction startDateRes = rest.createOrRestriction();
      startDateRes.compare(entity.Workflow.CREATETIME_PROP.get(), Relop.NE_RELOP, null, false);
      startDateRes.compareRange(entity.Workflow.CREATETIME_PROP.get(), new DBDateRange(startFrom, startTo, true), false);
    }
    final Date updateFrom = getOwner().getUpdateDateFrom();
    final Date updateTo = getOwner().getUpdateDateTo();
    if (updateFrom != null || updateTo != null) {
      final Restriction updateDateRes = rest.createOrRestriction();
      updateDateRes.compare(entity.Workflow.UPDATETIME_PROP.get(), Relop.NE_RELOP, null, false);
      updateDateRes.compareRange(entity.Workflow.UPDATETIME_PROP.get(), new DBDateRange(updateFrom, updateTo, true), false);
    }
    // Handler, state and active state are exact matches, each added only when set.
    final WorkflowHandler handler = getOwner().getHandler();
    if(handler != null)
    {
      rest.compareEquals(entity.Workflow.HANDLER_PROP.get(), handler, true);
    }
    final String currentStep = getOwner().getCurrentStep();
    // StringUtils.isEmpty is true for both null and the empty string, so neither adds a step
    // condition.
    if(!StringUtils.isEmpty(currentStep)) {
      rest.compareContains(entity.Workflow.CURRENTSTEP_PROP.get(), currentStep, true, true);
    }
    final WorkflowState state = getOwner().getState();
    if(state != null)
    {
      rest.compareEquals(entity.Workflow.STATE_PROP.get(), state, true);
    }
    final WorkflowActiveState activeState = getOwner().getActiveState();
    if(activeState != null)
    {
      rest.compareEquals(entity.Workflow.ACTIVESTATE_PROP.get(), activeState, true);
    }
    // The parent id is read through the internal-methods view of the entity; when present, only
    // workflows whose caller is that key are returned.
    final Key parentKey = InternalMethods.asWorkflowSearchCriteriaInternal(getOwner()).getParentID();
    if (parentKey != null) {
      rest.compareEquals(entity.Workflow.CALLER_PROP.get(), parentKey, true);
    }
    // Workflow subtype and engine version
    if (getOwner().getWorkflowtype() != null) {
      workflow.getRestriction().compareEquals(entity.Workflow.SUBTYPE_PROP.get(), getOwner().getWorkflowtype(), true);
    }
    if (getOwner().getProcessVersion() != null) {
      workflow.getRestriction().compareEquals(entity.Workflow.PROCESSVERSION_PROP.get(), getOwner().getProcessVersion(), true);
    }
    // Checked-out search: only workflows whose work item is checked out
    final Boolean checkedOut = getOwner().isCheckedOut();
    // A null flag counts as false. The filter applies only when no state or the active state is
    // chosen, so with any other state the flag is ignored. The reverse join brings in the work
    // items that point at each workflow and requires a checked-out one.
    if (Boolean.TRUE.equals(checkedOut) &&
      (state == null || WorkflowState.TC_ACTIVE.get().equals(state))) {
      TableObject wiTable = workflow.reverseJoin(WorkflowWorkItem.WORKFLOW_PROP.get());
      wiTable.getRestriction().compareEquals(WorkflowWorkItem.STATUS_PROP.get(), WorkItemStatusType.TC_CHECKEDOUT.get(), true);
    }
  }

  /**
   * Passes the owning entity, not this proxy, to the finder registered in PLDependencies.
   */
  public IQueryBeanResult performSearch() {
    return PLDependencies.getWorkflowFinder().findByCriteria(this.getOwner());
  }

  /**
   * Gets all non-abstract ("leaf") subtypes of Workflow typelist
   */
  public Workflow[] getAvailableTypes() {
    // Walks every Workflow type key and keeps those whose entity type is not abstract, in the
    // order getAllTypeKeys returns them.
    if (nonAbstractSubtypes == null) {
      ArrayList<Workflow> types = new ArrayList<Workflow>();
      for (Object type : Workflow.getAllTypeKeys()) {
        if (!((Workflow)type).getEntityIntrinsicType().isAbstract()) {
          types.add((Workflow)type);
        }
      }
      nonAbstractSubtypes = types.toArray(new Workflow[types.size()]);
    }
    return nonAbstractSubtypes;
  }

  public boolean validate() {
    // No combination of fields is rejected; every criteria set passes.
    return true;
  }

  /**
   * Workflow type value setter
   */
  public void setWorkflowtype(Workflow value) {
    // A null type clears the version. A new type gets a version only when the engine has exactly
    // one process for it: one process at version 3 gives 3, two processes give null. Setting the
    // same type again leaves the version alone.
    if (value == null) {
      getOwner().setProcessVersion(null);
    } else if (!value.equals(getOwner().getWorkflowtype())) {
      Collection<WorkflowProcess> processes = PLDependencies.getWorkflowEngine().getAllProcesses();
      Integer version = null;
      int count = 0;
      for (WorkflowProcess process : processes) {
        if (Objects.equal(process.getWorkflowSubtype(), value)) {
          version = process.getVersion();
          count++;
        }
      }
      getOwner().setProcessVersion(count == 1 ? version : null);
    }
    getOwner().setFieldValue(WorkflowSearchCriteria.WORKFLOWTYPE_PROP.get(), value);
  }

  /**
   * Step ids of the selected workflow type and version
   * @return Steps list
   */
  public String[] getAvailableSteps() {
    List<String> steps = new ArrayList<String>();
    Workflow type = getOwner().getWorkflowtype();
    Integer ver = getOwner().getProcessVersion();
    // Without both a type and a version, or with no process for that pair, the result is an empty
    // array.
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

  /**
   * Process versions of the selected workflow type
   * @return Workflow versions List
   */
  public Integer[] getAvailableVersions() {
    List<Integer> versions = new ArrayList<Integer>();
    Workflow type = getOwner().getWorkflowtype();
    if (type != null) {
      // Collects the version of each engine process whose subtype equals the stored type; a type
      // with no processes gives an empty array.
      for (WorkflowProcess process : PLDependencies.getWorkflowEngine().getAllProcesses()) {
        if (Objects.equal(process.getWorkflowSubtype(), getOwner().getWorkflowtype())) {
          versions.add(process.getVersion());
        }
      }
    }
    return versions.toArray(new Integer[versions.size()]);
  }
  /**
   * Localized name of a step of the selected workflow type and version
   */
  public String localizedStepName(String stepId) {
    Workflow type = getOwner().getWorkflowtype();
    Integer ver = getOwner().getProcessVersion();

    // Returns null when the type, the version or stepId is null, or when no such process or step
    // exists. The step name uses the current locale's language.
    if (type == null || ver == null || stepId == null) {
      return null;
    }
    WorkflowProcess process = PLDependencies.getWorkflowEngine().getWorkflowProcessByVersion(type, ver);
    WorkflowStep step = process == null ? null : process.getStep(stepId);
    return step == null ? null : step.getLocalizedName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

}
