/*
 * Serves the workflow tools REST API: it reads workflow executions, their logs, triggers and
 * per-step statistics, and runs single or bulk actions (complete, suspend, resume, trigger, branch
 * timeout) on them. Reads build a Query and pass it, with the caller's filter and sort strings and
 * a QueryPropertiesConfig from the injected WorkflowAPIQueryPropertyConfigs, to QueryUtil, then
 * page the mapped rows through PageInfo. Actions load each workflow by external ID in a new
 * EntityBundleImpl, call into WorkflowUtils, sleep for waitTimeout seconds, then reload and render
 * the result. Every rendered workflow goes through transformWorkflowSummary or
 * transformWorkflowDetails and then generateWorkflowExecutionPageRow, which adds links for the
 * actions its current state allows.
 */
package com.elnovio.api.rest.systemtools;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workflow.engine.WorkflowEngineImpl;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;

import entity.Workflow;
import entity.WorkflowActionLog;
import entity.WorkflowLogEntry;
import entity.WorkflowSearchCriteria;
import entity.WorkflowStepStats;
import entity.WorkflowTextLog;
import entity.WorkflowUserLog;
import entity.WorkflowWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.locale.DisplayKey;
import gw.api.rest.RequestContext;
import gw.api.rest.exceptions.BadInputException;
import gw.api.rest.exceptions.NotFoundException;
import gw.api.rest.framework.v1.ExternalIdUtil;
import gw.api.rest.framework.v1.LinkUtil;
import gw.api.rest.framework.v1.PageInfo;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.api.rest.framework.v1.QueryUtil;
import gw.api.system.workflow.InvalidBranchTimeoutException;
import gw.api.system.workflow.TriggerUnavailableException;
import gw.api.system.workflow.WorkflowStateException;
import gw.api.system.workflow.WorkflowUtils;
import gw.api.web.tools.Duration;
import gw.internal.xml.util.LocklessLazyVar;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jsonschema.gw.pl.framework.linking.v1_0.Links;
import jsonschema.gw.pl.system.workflow.v1_0.BulkworkflowActionInput;
import jsonschema.gw.pl.system.workflow.v1_0.LogEntry;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowExecution;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowExecutionPage;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowExecutionPageRow;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowExecutionStatistics;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowExecutionStatisticsPage;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowLogsPage;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowType;

import typekey.WorkItemStatusType;
import typekey.WorkflowState;
import typekey.WorkflowTriggerKey;

public class WorkflowAPIHandlerDelegate {

  /**
   * Supplies the filter and sort configs for the query methods; each config decides which property
   * names callers may use in filterStrings and sortStrings.
   */
  private WorkflowAPIQueryPropertyConfigs _allPropertyConfigs;

  public WorkflowAPIHandlerDelegate(WorkflowAPIQueryPropertyConfigs allConfigs) {
    _allPropertyConfigs = allConfigs;
  }

  /**
   * Lists workflows in the ACTIVE state, optionally narrowed to one subtype. A non-null code that
   * matches no typekey gives NotFoundException. A null code lists active workflows of every
   * subtype.
   */
  public WorkflowExecutionPage getExecutionsForActiveWorkflowType(String workflowType, List<String> filterStrings, List<String> sortStrings, RequestContext requestContext) {
    PageInfo pageInfo = new PageInfo(requestContext);
    Query<Workflow> query = Queries.createQuery(Workflow.TYPE.get());
    Restriction<Workflow> restriction = query.compare(Workflow.STATE_PROP.get(), Relop.Equals, WorkflowState.TC_ACTIVE);
    if (workflowType!=null) {
      typekey.Workflow wfType = typekey.Workflow.get(workflowType);
      if (wfType == null) {
        throw new NotFoundException(DisplayKey.get("Rest.API.WorkflowTools.GetWorkflowExecutions.InvalidWorkflowType", workflowType));
      }
      // Added to the state restriction, so both conditions must hold.
      restriction.compare(Workflow.SUBTYPE_PROP.get(), Relop.Equals, wfType );
    }

    // QueryUtil applies the caller's filters and sorts plus the paging taken from the request; it
    // only accepts the property names in the active-workflow config (createdTime, version).
    Stream<Workflow> workflowStream = QueryUtil.performQuery(pageInfo, query, filterStrings, sortStrings, _allPropertyConfigs.getFiltersAndSortConfigActiveWorkflows());
    // Each row gets only the summary fields: no logs, previous step or current action.
    return WorkflowExecutionPage.wrap(pageInfo.createPage(workflowStream.map(wf -> { WorkflowExecution wfe = transformWorkflowSummary(wf); return generateWorkflowExecutionPageRow(wfe, wf, requestContext); } )));
  }

  /**
   * Same as the active listing, but with no state restriction, so it returns workflows in any
   * state. Its config also accepts "state" as a filter and sort name.
   */
  public WorkflowExecutionPage getExecutionHistoryForWorkflowType(String workflowType, List<String> filterStrings, List<String> sortStrings, RequestContext requestContext) {
    PageInfo pageInfo = new PageInfo(requestContext);
    Query<Workflow> query = Queries.createQuery(Workflow.TYPE.get());
    if (workflowType!=null) {
      typekey.Workflow wfType = typekey.Workflow.get(workflowType);
      if (wfType == null) {
        throw new NotFoundException(DisplayKey.get("Rest.API.WorkflowTools.GetWorkflowExecutions.InvalidWorkflowType", workflowType));
      }
      query.compare(Workflow.SUBTYPE_PROP.get(), Relop.Equals, typekey.Workflow.get(workflowType) );
    }
    Stream<Workflow> workflowStream = QueryUtil.performQuery(pageInfo, query, filterStrings, sortStrings, _allPropertyConfigs.getFiltersAndSortConfigWorkflowHistory());
    return WorkflowExecutionPage.wrap( pageInfo.createPage(workflowStream.map(wf -> { WorkflowExecution wfe = transformWorkflowSummary(wf); return generateWorkflowExecutionPageRow(wfe, wf, requestContext); } )));
  }

  /**
   * Resumes matching workflows and returns their refreshed rows. For example,
   * includeErrorWorkflows true selects ERROR and SUSPENDED workflows, while false or null selects
   * only SUSPENDED ones. The caller's filters then narrow this set.
   */
  public Stream<WorkflowExecutionPageRow> bulkResumeWorkflows(List<String> filterStrings, Boolean includeErrorWorkflows, Integer waitTimeout, RequestContext requestContext) {
    // Built without the request context, so it does not take its paging from the request; no sort
    // strings are passed either.
    PageInfo pageInfo = new PageInfo();
    WorkflowState[] statesToResume = Boolean.TRUE.equals(includeErrorWorkflows) ?
        new WorkflowState[]{WorkflowState.TC_ERROR.getValue(), WorkflowState.TC_SUSPENDED.getValue()} :
        new WorkflowState[]{WorkflowState.TC_SUSPENDED.getValue()};

    Query<Workflow> query = Queries.createQuery(Workflow.TYPE.get());
    query.compareIn(Workflow.STATE_PROP.get(), Arrays.asList(statesToResume));
    Stream<Workflow> workflowStream = QueryUtil.performQuery(pageInfo, query, filterStrings, null, _allPropertyConfigs.getFiltersConfigForBulkWorkflowResume());

    // The resume happens inside the filter. Only workflows whose resume reports true keep their
    // public ID, so workflows that could not be resumed are left out of the response.
    List<String> workflowIds = workflowStream.filter(WorkflowUtils::resumeWorkflowWithoutThrowing).map(Workflow::getPublicID).collect(Collectors.toList());
    try {
      // Gives the workflow engine waitTimeout seconds before the states are read back. For
      // example, 3 waits 3000 ms. An interrupt just ends the wait early.
      Thread.sleep(waitTimeout*1000);
    } catch (InterruptedException e) {
      // Do nothing
    }
    // Reloads the resumed workflows by public ID, so the rows show the states reached after the
    // wait.
    return getWorkflowExecutions(workflowIds, requestContext);
  }

  /**
   * Body form of bulk resume. Either body.all resumes every eligible workflow, or each listed ID
   * is resumed one by one (see bulkAction).
   */
  public Stream<WorkflowExecutionPageRow> bulkResumeWorkflows(Integer waitTimeout, BulkworkflowActionInput body, RequestContext requestContext) {
    return bulkAction(waitTimeout, body, WorkflowUtils::resumeAllWorkflows, WorkflowUtils::resumeWorkflowWithoutThrowing, requestContext);
  }

  /**
   * Suspends every active workflow when body.all is true, otherwise each listed workflow. Rows
   * come back only for workflows the suspend reported as done.
   */
  public Stream<WorkflowExecutionPageRow> bulkSuspendWorkflows(Integer waitTimeout, BulkworkflowActionInput body, RequestContext requestContext) {
    return bulkAction(waitTimeout, body, WorkflowUtils::suspendAllActiveWorkflowsWithoutThrowing, WorkflowUtils::suspendWorkflowWithoutThrowing, requestContext);
  }

  /**
   * Completes every active workflow, or the listed ones, in the same pattern as bulk suspend.
   */
  public Stream<WorkflowExecutionPageRow> bulkCompleteWorkflows(Integer waitTimeout, BulkworkflowActionInput body, RequestContext requestContext) {
    return bulkAction(waitTimeout, body, WorkflowUtils::completeAllActiveWorkflowsWithoutThrowing, WorkflowUtils::completeWorkflowWithoutThrowing, requestContext);

  }

  /**
   * Returns the workflow typecodes that have a latest process definition, each with its available
   * versions. A null code returns all such types. A non-null code returns at most that one type,
   * and gives NotFoundException if the code is unknown or has no process.
   */
  public Stream<WorkflowType> getAvailableWorkflowTypes(String workflowTypeCode) {
    List<WorkflowType> workflowTypes = new ArrayList<>();
    // One bundle is shared by the type search and every per-type version search below.
    Bundle bundle = new EntityBundleImpl();
    WorkflowSearchCriteria criteria = new WorkflowSearchCriteria(bundle);
    typekey.Workflow[] workflowTypekeys = criteria.getAvailableTypes();
    for(typekey.Workflow workflowTypekey: workflowTypekeys){
      if( (workflowTypeCode==null || workflowTypekey.getCode().equals(workflowTypeCode)) && isValidWorkflowTypekey(workflowTypekey)) {
        WorkflowType workflowType = new WorkflowType();
        workflowType.setworkflowType(workflowTypekey.getCode());
        List<Integer> versions = getAvailableVersionsForWorkflowType(workflowTypekey, bundle);
        workflowType.setversions(versions);
        workflowTypes.add(workflowType);
      }
    }
    if (workflowTypeCode!=null && workflowTypes.isEmpty()) {
      throw new NotFoundException(DisplayKey.get("Rest.API.WorkflowTools.GetWorkflowExecutions.InvalidWorkflowType", workflowTypeCode));
    }

    return workflowTypes.stream();
  }

  /**
   * True when the workflow engine has a latest process for the type. The engine is cast to
   * WorkflowEngineImpl, because that is the type that has getLatestWorkflowProcess.
   */
  public boolean isValidWorkflowTypekey(typekey.Workflow workflowTypekey){
    return ((WorkflowEngineImpl) PLDependencies.getWorkflowEngine()).getLatestWorkflowProcess(workflowTypekey) != null;
  }

  /**
   * Loads one workflow by external ID and renders it with the full detail fields, including the
   * short log entries. An unknown ID gives NotFoundException.
   */
  public WorkflowExecutionPageRow getWorkflowExecutionDetails(String workflowId, RequestContext requestContext) {
    Bundle bundle = new EntityBundleImpl();
    Workflow wf = getWorkflowById(workflowId, bundle);
    WorkflowExecution wfe = transformWorkflowDetails(wf);
    return generateWorkflowExecutionPageRow(wfe, wf, requestContext);
  }

  /**
   * Wraps an execution in a page row with links. "self" is always present. ACTIVE adds complete
   * and suspend; SUSPENDED or ERROR adds resume. When wf is given, it also adds trigger, timeout,
   * parent and child links.
   */
  public WorkflowExecutionPageRow generateWorkflowExecutionPageRow(WorkflowExecution wfe, Workflow wf, RequestContext requestContext) {
    WorkflowExecutionPageRow wfePageRow = new WorkflowExecutionPageRow();
    Links links = new Links();
    links.setAdditionalProperty("self", LinkUtil.createLinkForApiPath(requestContext, "workflows/" + LinkUtil.encode(wfe.getid()) + "/execution"));
    wfePageRow.set_links(links);
    wfePageRow.setworkflowExecution(wfe);

    // The action links depend only on the status already copied into wfe, not on wf, so they
    // appear even when wf is null.
    if (WorkflowState.TC_ACTIVE.equals(wfe.getstatus())) {
      wfePageRow.get_links().setAdditionalProperty("complete", LinkUtil.createLinkForApiPath(requestContext, "workflows/" + LinkUtil.encode(wfe.getid()) + "/complete", "POST"));
      wfePageRow.get_links().setAdditionalProperty("suspend", LinkUtil.createLinkForApiPath(requestContext, "workflows/" + LinkUtil.encode(wfe.getid()) + "/suspend", "POST"));
    } else if (WorkflowState.TC_SUSPENDED.equals(wfe.getstatus()) || WorkflowState.TC_ERROR.equals(wfe.getstatus())) {
      wfePageRow.get_links().setAdditionalProperty("resume", LinkUtil.createLinkForApiPath(requestContext, "workflows/" + LinkUtil.encode(wfe.getid()) + "/resume", "POST"));
    }

    if (wf !=null) {
      if(wf.getAvailableTriggers()!=null) {
        for (WorkflowTriggerKey trigger : wf.getAvailableTriggers()) {
          // The key uses the trigger's toString, while the path uses its code, e.g.
          // workflows/{id}/{code}/trigger.
          wfePageRow.get_links().setAdditionalProperty("trigger_" + trigger, LinkUtil.createLinkForApiPath(requestContext, "workflows/" + LinkUtil.encode(wfe.getid()) + "/" + trigger.getCode() + "/trigger", "POST"));
        }
      }
      if(wf.getAvailableTimeouts()!=null){
        for(WorkflowTimeout timeoutBranch : wf.getAvailableTimeouts()){
          // The path segment is the branch's localized display name, which the timeout endpoint
          // receives back as its timeoutBranch argument.
          wfePageRow.get_links().setAdditionalProperty("timeout_"+timeoutBranch, LinkUtil.createLinkForApiPath(requestContext,"workflows/" + LinkUtil.encode(wfe.getid()) + "/" + timeoutBranch.localizeDisplayName() + "/timeout", "POST"));
        }
      }

      if (wf.getCaller() != null) {
        // Links to the calling workflow by its external ID.
        wfePageRow.get_links().setAdditionalProperty("parent", LinkUtil.createLinkForApiPath(requestContext, "workflows/" + LinkUtil.encode(ExternalIdUtil.getExternalIdForBean(wf.getCaller())) + "/execution"));
      }
      // Children are numbered by array position. For example, two subflows produce "child0" and
      // "child1".
      if (wf.getSubFlows() != null && wf.getSubFlows().length > 0) {
        Workflow[] children = wf.getSubFlows();
        for (int i = 0; i < children.length; i++) {
          wfePageRow.get_links().setAdditionalProperty("child" + i, LinkUtil.createLinkForApiPath(requestContext, "workflows/" + LinkUtil.encode(ExternalIdUtil.getExternalIdForBean(children[i])) + "/execution"));
        }
      }
    }

    return wfePageRow ;

  }

  /**
   * Completes one workflow and returns its refreshed detailed row; see performAction for the wait
   * and the error mapping.
   */
  public WorkflowExecutionPageRow completeWorkflow(String workflowId, Integer waitTimeout, RequestContext requestContext) {
    return performAction(workflowId,waitTimeout, WorkflowUtils::completeWorkflow, requestContext);
  }
  /**
   * Suspends one workflow through performAction.
   */
  public WorkflowExecutionPageRow suspendWorkflow(String workflowId, Integer waitTimeout, RequestContext requestContext) {
    return  performAction(workflowId,waitTimeout, WorkflowUtils::suspendWorkflow, requestContext);
  }
  /**
   * Resumes one workflow through performAction.
   */
  public WorkflowExecutionPageRow resumeWorkflow(String workflowId, Integer waitTimeout, RequestContext requestContext) {
    return  performAction(workflowId,waitTimeout, WorkflowUtils::resumeWorkflow, requestContext);
  }

  /**
   * Returns the codes of the triggers the workflow currently offers. An unknown ID gives
   * NotFoundException.
   */
  public Stream<String> getAvailableTriggersForWorkflow(String workflowId) {
    Bundle bundle = new EntityBundleImpl();
    Workflow wf = getWorkflowById(workflowId, bundle);
    return (wf.getAvailableTriggers().stream().map( val -> val.getCode()));
  }

  /**
   * Pages through the workflow's full log entries. Each entry carries the subtype-specific fields
   * added by transformWorkflowLogEntryDetails.
   */
  public WorkflowLogsPage getWorkflowExecutionLogs(String workflowId, RequestContext requestContext) {
    Bundle bundle = new EntityBundleImpl();
    Workflow wf = getWorkflowById(workflowId, bundle);
    PageInfo pageInfo = new PageInfo(requestContext);
    // The log array is wrapped as a stream. Null filters and sorts and empty config maps leave
    // only the paging from pageInfo in effect.
    Stream<WorkflowLogEntry> workflowLogEntryStream = QueryUtil.filterStream(Stream.of(wf.getLog()), null, null, pageInfo, Collections.emptyMap(), Collections.emptyMap());
    return  WorkflowLogsPage.wrap( pageInfo.createPage(workflowLogEntryStream.map(this::transformWorkflowLogEntryDetails)));
  }

  /**
   * Fires one trigger on one workflow, waits, then returns the refreshed detailed row.
   */
  public WorkflowExecutionPageRow invokeTriggerOnWorkflow(String workflowId, WorkflowTriggerKey triggerKey, Integer waitTimeout, RequestContext requestContext) {
    Bundle bundle = new EntityBundleImpl();
    Workflow wf = getWorkflowById(workflowId,bundle);
    try {
      WorkflowUtils.invokeTrigger(wf, triggerKey);
    } catch (TriggerUnavailableException tue) {
      // An unavailable trigger is reported as not found, with the workflow ID and trigger key
      // attached so the client can see which pair failed.
      NotFoundException notFoundException = new NotFoundException(tue.getMessage());
      notFoundException.with("workflowId", workflowId);
      notFoundException.with("triggerKey", triggerKey);
      throw notFoundException;
    }
    try {
      Thread.sleep(waitTimeout*1000);
    } catch (InterruptedException e) {
      // Do nothing
    }
    // Reloads the workflow after the wait so the row shows the state the trigger led to, not the
    // state before it fired.
    Workflow workflow=(Workflow)wf.refresh();
    WorkflowExecution wfe = transformWorkflowDetails(workflow);
    return generateWorkflowExecutionPageRow(wfe, workflow, requestContext);
  }

  /**
   * Times out the named branch on one workflow, waits, and returns the refreshed detailed row.
   * timeoutBranch is the name used in the timeout_ link paths.
   */
  public WorkflowExecutionPageRow timeoutBranch(String workflowId, String timeoutBranch, Integer waitTimeout, RequestContext requestContext) {
    Bundle bundle = new EntityBundleImpl();
    Workflow wf = getWorkflowById(workflowId,bundle);
    try {
      WorkflowUtils.timeoutBranch(wf, timeoutBranch);
    } catch (InvalidBranchTimeoutException wse) {
      // An invalid branch is reported as not found, with the workflow ID attached.
      NotFoundException notFoundException = new NotFoundException(wse.getMessage());
      notFoundException.with("workflowId", workflowId);
      throw notFoundException;
    }
    try {
      Thread.sleep(waitTimeout*1000);
    } catch (InterruptedException e) {
      // Do nothing
    }
    Workflow workflow=(Workflow)wf.refresh();
    WorkflowExecution wfe = transformWorkflowDetails(workflow);
    return generateWorkflowExecutionPageRow(wfe, workflow, requestContext);
  }

  /**
   * Times out a branch on all workflows or on the listed ones, after the body passes
   * validateBulkWorkflowActionInput. Only workflows where the timeout reported success appear in
   * the result.
   */
  public Stream<WorkflowExecutionPageRow> bulkTimeoutBranchOnWorkflows(Integer waitTimeout, String timeoutBranch, BulkworkflowActionInput body, RequestContext requestContext) {
    validateBulkWorkflowActionInput(body);
    List<String> bulkTimeoutBranchPerformedOnWorkflows = new ArrayList<>();
    if (Boolean.TRUE.equals(body.getall())) {
      // Returns the public IDs of the workflows where the branch was timed out.
      bulkTimeoutBranchPerformedOnWorkflows = WorkflowUtils.timeoutBranchOnAllWorkflows(timeoutBranch);
    } else if (body.getids() != null) {
      Bundle bundle = new EntityBundleImpl();
      for (String id : body.getids()) {
        // An unknown ID throws NotFoundException and ends the loop, after the IDs before it have
        // already been processed.
        Workflow wf = getWorkflowById(id,bundle);
        if (WorkflowUtils.timeoutBranchWithoutThrowing(wf, timeoutBranch)) {
          bulkTimeoutBranchPerformedOnWorkflows.add(wf.getPublicID());
        }
      }
    }
    try {
      Thread.sleep(waitTimeout * 1000);
    } catch (InterruptedException e) {
      // Do nothing
    }
    return getWorkflowExecutions(bulkTimeoutBranchPerformedOnWorkflows, requestContext);
  }

  /**
   * Pages per-step execution statistics, optionally for one workflow type. An unknown type code
   * gives NotFoundException. The "from" and "to" filter names map to the end and start time
   * properties.
   */
  public WorkflowExecutionStatisticsPage getExecutionStatisticsForWorkflowType(String workflowType, List<String> filterStrings, List<String> sortStrings, RequestContext requestContext) {
    PageInfo pageInfo = new PageInfo(requestContext);
    Query<WorkflowStepStats> query = Queries.createQuery(WorkflowStepStats.TYPE.get());
    if (workflowType!=null) {
      typekey.Workflow wfType = typekey.Workflow.get(workflowType);
      if (wfType == null) {
        throw new NotFoundException(DisplayKey.get("Rest.API.WorkflowTools.GetWorkflowExecutions.InvalidWorkflowType", workflowType));
      }
      query.compare(WorkflowStepStats.WORKFLOWTYPE_PROP.get(), Relop.Equals, typekey.Workflow.get(workflowType));
    }
    Stream<WorkflowStepStats> workflowStepStatsStream = QueryUtil.performQuery(pageInfo, query, filterStrings, sortStrings, _allPropertyConfigs.getFiltersAndSortConfigForWorkflowStatistics());
    return  WorkflowExecutionStatisticsPage.wrap( pageInfo.createPage(workflowStepStatsStream.map(this::transformWFStepsStats)));

  }

  /**
   * True only when version is among the versions the search criteria lists for the type.
   */
  public boolean isValidWorkflowVersion(typekey.Workflow wfType, Integer version, Bundle bundle){
    return getAvailableVersionsForWorkflowType(wfType, bundle).contains(version);
  }

  /**
   * Asks a search criteria bound to the type for its versions. A null array becomes an empty list,
   * so callers never get null.
   */
  private List<Integer> getAvailableVersionsForWorkflowType(typekey.Workflow workflowTypekey, Bundle bundle) {
    List<Integer> availableVersions = Collections.emptyList();
    WorkflowSearchCriteria versionCriteria = new WorkflowSearchCriteria(bundle);
    versionCriteria.setWorkflowtype(workflowTypekey);
    Integer[] versions = versionCriteria.getAvailableVersions();
    if (versions != null) {
      availableVersions =  Arrays.asList( versions );
    }
    return availableVersions;
  }

  /**
   * Copies the step statistics into the response. The eight timing values are millisecond counts
   * rendered by Duration.shortFormatMillisecs; times and the execution count are copied as they
   * are.
   */
  private WorkflowExecutionStatistics transformWFStepsStats(WorkflowStepStats wfStats) {
    WorkflowExecutionStatistics workflowExecutionStatistics = new WorkflowExecutionStatistics();
    workflowExecutionStatistics.setworkflowType(wfStats.getWorkflowType().getCode());
    workflowExecutionStatistics.setstep(wfStats.getStepName());
    workflowExecutionStatistics.setminimumExecutionTime(Duration.shortFormatMillisecs(wfStats.getExecTimeMin()));
    workflowExecutionStatistics.setmaximumExecutionTime(Duration.shortFormatMillisecs(wfStats.getexecTimeMax()));
    workflowExecutionStatistics.setmeanExecutionTime(Duration.shortFormatMillisecs(wfStats.getExecTimeMean()));
    workflowExecutionStatistics.setstandardDeviationExecutionTime(Duration.shortFormatMillisecs(wfStats.getExecTimeStdDev()));
    workflowExecutionStatistics.setminimumElapsedTime(Duration.shortFormatMillisecs(wfStats.getElapsedTimeMin()));
    workflowExecutionStatistics.setmaximumElapsedTime(Duration.shortFormatMillisecs(wfStats.getElapsedTimeMax()));
    workflowExecutionStatistics.setmeanElapsedTime(Duration.shortFormatMillisecs(wfStats.getElapsedTimeMean()));
    workflowExecutionStatistics.setstandardDeviationElapsedTime(Duration.shortFormatMillisecs(wfStats.getElapsedTimeStdDev()));
    workflowExecutionStatistics.setstartTime(wfStats.getStartTime());
    workflowExecutionStatistics.setendTime(wfStats.getEndTime());
    workflowExecutionStatistics.setexecutionsCount(wfStats.getExecutions());
    return workflowExecutionStatistics;
  }


  /**
   * Builds the fields shared by list and detail views. The id is the external ID used in every
   * link path. children counts subflows and is 0 when there are none.
   */
  public WorkflowExecution transformWorkflowSummary(Workflow wf) {
    WorkflowExecution workflowExecution = new WorkflowExecution();
    workflowExecution.setid(ExternalIdUtil.getExternalIdForBean(wf));
    workflowExecution.setworkflowType(wf.getSubtype().getCode());
    workflowExecution.setactiveState(wf.getActiveState());
    workflowExecution.setchildren(wf.getSubFlows() != null ? wf.getSubFlows().length : 0);
    workflowExecution.setversion(wf.getProcessVersion());
    workflowExecution.setstartTime(wf.getCreateTime());
    workflowExecution.setupdateTime(wf.getUpdateTime());
    workflowExecution.setcurrentStep(wf.getCurrentStep());
    workflowExecution.setstatus(wf.getState());
    // Set only for ACTIVE workflows that have an active work item; otherwise null.
    workflowExecution.setworkItem(workItemDisplayValue(wf));
    workflowExecution.settimeoutTime(wf.getTimeoutTime());
    return workflowExecution;
  }

  /**
   * Adds the previous step, the current action code when there is one, and the short form of each
   * non-null log entry to the summary fields.
   */
  private WorkflowExecution transformWorkflowDetails(Workflow wf) {
    WorkflowExecution workflowExecution = transformWorkflowSummary(wf);
    workflowExecution.setpreviousStep(wf.getPreviousStep());
    if (wf.getCurrentAction()!=null) {
      workflowExecution.setcurrentAction(wf.getCurrentAction().getCode());
    }
    if (wf.getLog()!=null) {
      workflowExecution.setlogs(Arrays.stream(wf.getLog()).filter(Objects::nonNull).map(this::transformWorkflowLogEntrySummary).collect(Collectors.toList()));
    }
    return workflowExecution;
  }

  /**
   * Keeps only the date, localized message and subtype code; transformWorkflowLogEntryDetails adds
   * the rest.
   */
  private LogEntry transformWorkflowLogEntrySummary(WorkflowLogEntry workflowLogEntry) {
    LogEntry entry = new LogEntry();
    entry.setdate(workflowLogEntry.getLogDate());
    entry.setlocalizeMessage(workflowLogEntry.getLocalizeMessage());
    entry.setlogEntryType(workflowLogEntry.getSubtype().getCode());
    return entry;
  }

  /**
   * Adds fields by log subtype. Text logs get summary and description, action logs get action code
   * and step ID, and user logs get the user name from the user's credential. Any other subtype
   * keeps only the short fields.
   */
  private LogEntry transformWorkflowLogEntryDetails(WorkflowLogEntry workflowLogEntry) {
    LogEntry entry = transformWorkflowLogEntrySummary(workflowLogEntry);
    if(workflowLogEntry instanceof WorkflowTextLog){
      entry.setsummary(((WorkflowTextLog) workflowLogEntry).getSummary());
      entry.setdescription(((WorkflowTextLog) workflowLogEntry).getDescription());
    }else if(workflowLogEntry instanceof WorkflowActionLog){
      entry.setaction(((WorkflowActionLog) workflowLogEntry).getAction().getCode());
      entry.setstepId(((WorkflowActionLog) workflowLogEntry).getStepId());
    }else if(workflowLogEntry instanceof WorkflowUserLog){
      entry.setuser(((WorkflowUserLog)workflowLogEntry).getuser().getCredential().getUserName());
    }
    return entry;
  }

  /**
   * Describes the active work item. For example, a checked-out item gives the name of whoever
   * checked it out, and any other status gives that status as a string. A workflow that is not
   * ACTIVE, or has no active item, gives null.
   */
  private static String workItemDisplayValue(Workflow wf) {
    if (wf.getState() == WorkflowState.TC_ACTIVE) {
      WorkflowWorkItem wi = wf.getActiveWorkflowWorkItem();
      if (wi != null) {
        if (wi.getStatus() == WorkItemStatusType.TC_CHECKEDOUT) {
          return wi.getCheckedOutBy();
        }
        return wi.getStatus().toString();
      }
    }
    return null;
  }

  /**
   * Resolves an external ID in the given bundle. No match throws NotFoundException, so callers
   * never see null.
   */
  private Workflow getWorkflowById(String workflowID, Bundle bundle) {
    Workflow wf = (Workflow) ExternalIdUtil.getBeanForExternalId(workflowID, Workflow.TYPE.get(), bundle);
    if (wf == null) {
      throw new NotFoundException(DisplayKey.get("Rest.API.WorkflowTools.GetWorkflowById.InvalidWorkflowId", workflowID));
    }
    return wf;
  }

  /**
   * Requires exactly one selection mode. For example, all=true with ids ["a"] is rejected, and so
   * is all null or false with ids null or empty. all=true without ids passes, and so does
   * all=false with ids ["a"]. Rejection throws BadInputException.
   */
  private void validateBulkWorkflowActionInput(BulkworkflowActionInput body ) {
    if( ( Boolean.TRUE.equals(body.getall()) && body.getids()!=null && !body.getids().isEmpty() )
        ||
        ( ( body.getall()==null || Boolean.FALSE.equals(body.getall()) ) && (body.getids() == null || body.getids().isEmpty() ) )
    )
    {
      throw new BadInputException(DisplayKey.get("Rest.API.WorkflowTools.BulkActions.InvalidInput"));
    }
  }

  /**
   * Shared body of the single-workflow complete, suspend and resume calls. The action's Boolean
   * result is not consulted. A WorkflowStateException, raised for a workflow that is in the wrong
   * state for the action, becomes BadInputException carrying the workflow ID.
   */
  private WorkflowExecutionPageRow performAction(String workflowId, Integer waitTimeout, Function<Workflow,Boolean> action, RequestContext requestContext){
    Bundle bundle = new EntityBundleImpl();
    Workflow wf = getWorkflowById(workflowId,bundle);
    try {
      action.apply(wf);
    } catch (WorkflowStateException wse) {
      BadInputException badInputException = new BadInputException(wse.getMessage());
      badInputException.with("workflowId", workflowId);
      throw badInputException;
    }
    try {
      Thread.sleep(waitTimeout*1000);
    } catch (InterruptedException e) {
      // Do nothing
    }
    // Reloads after the wait, so the returned row shows the state the engine reached.
    Workflow workflow=(Workflow)wf.refresh();
    WorkflowExecution wfe = transformWorkflowDetails(workflow);
    return generateWorkflowExecutionPageRow(wfe, workflow, requestContext);
  }

  /**
   * Shared body of the bulk suspend, complete and body-based resume calls. actOnAll handles the
   * all case and returns the affected public IDs. actOnWorkflow runs per listed workflow and
   * returns true when it acted. Only the IDs it acted on are rendered after the wait.
   */
  private Stream<WorkflowExecutionPageRow> bulkAction(Integer waitTimeout, BulkworkflowActionInput body,  Supplier<List<String>> actOnAll, Function<Workflow,Boolean> actOnWorkflow, RequestContext requestContext ) {
    validateBulkWorkflowActionInput(body);
    List<String> actionPerformedOnWorkflows = new ArrayList<>();
    if (Boolean.TRUE.equals(body.getall())) {
      actionPerformedOnWorkflows = actOnAll.get();
    } else if (body.getids() != null) {
      // One bundle serves every lookup in the loop.
      Bundle bundle = new EntityBundleImpl();
      for (String id : body.getids()) {
        Workflow wf = getWorkflowById(id,bundle);
        if (actOnWorkflow.apply(wf)) {
          actionPerformedOnWorkflows.add(wf.getPublicID());
        }
      }
    }
    try {
      Thread.sleep(waitTimeout*1000);
    } catch (InterruptedException e) {
      // Do nothing
    }
    return getWorkflowExecutions(actionPerformedOnWorkflows, requestContext);
  }

  /**
   * Fires a trigger on all workflows or on the listed ones. A workflow for which the trigger is
   * unavailable is skipped rather than failing the request, and it is left out of the result.
   */
  public Stream<WorkflowExecutionPageRow> invokeTriggerOnWorkflows(WorkflowTriggerKey triggerKey, Integer waitTimeout, BulkworkflowActionInput body, RequestContext requestContext) {
    validateBulkWorkflowActionInput(body);
    List<String> actionPerformedOnWorkflows = new ArrayList<>();
    if (Boolean.TRUE.equals(body.getall())) {
      actionPerformedOnWorkflows = WorkflowUtils.invokeTriggerOnAllWorkflows(triggerKey);
    } else if (body.getids() != null) {
      Bundle bundle = new EntityBundleImpl();
      for (String id : body.getids()) {
        Workflow wf = getWorkflowById(id,bundle);
        if (WorkflowUtils.invokeTriggerWithoutThrowingTriggerUnavailable(wf, triggerKey)) {
          actionPerformedOnWorkflows.add(wf.getPublicID());
        }
      }
    }
    try {
      Thread.sleep(waitTimeout*1000);
    } catch (InterruptedException e) {
      // Do nothing
    }
    return getWorkflowExecutions(actionPerformedOnWorkflows, requestContext);
  }

  /**
   * Loads workflows by public ID in a single IN query and renders each with summary fields. Rows
   * follow the query result order, not the order of workflowIds.
   */
  private Stream<WorkflowExecutionPageRow> getWorkflowExecutions(List<String> workflowIds, RequestContext requestContext) {
    Query<Workflow> workflowQuery = Queries.createQuery(Workflow.TYPE.get());
    IQueryBeanResult<Workflow> workflowQueryResults = workflowQuery.compareIn(Workflow.PUBLICID_PROP.get(), workflowIds).select();

    List<WorkflowExecutionPageRow> workflows = new ArrayList<>();
    workflowQueryResults.iterator().forEachRemaining(
        wf -> {WorkflowExecution wfe = transformWorkflowSummary(wf);
               workflows.add(generateWorkflowExecutionPageRow(wfe, wf, requestContext));});
    return workflows.stream();
  }

  /**
   * Default configs naming the properties that callers may use in filter and sort strings. Each
   * method builds its config on request and returns an immutable copy.
   */
  public interface WorkflowAPIQueryPropertyConfigs<T extends Workflow> {
    /**
     * History listing accepts createdTime, state and version.
     */
    default QueryPropertiesConfig<T> getFiltersAndSortConfigWorkflowHistory() {
      LocklessLazyVar<QueryPropertiesConfig<T>> WF_HISTORY_CONFIG = new LocklessLazyVar<QueryPropertiesConfig<T>>() {
        protected QueryPropertiesConfig<T> init() {

          QueryPropertiesConfig<T> work = new QueryPropertiesConfig<>(Workflow.TYPE.get());
          QueryPropertiesConfig.populateConfigMaps(work, "createdTime", Workflow.TYPE.get(), Workflow.CREATETIME_PROP.get(), true);
          QueryPropertiesConfig.populateConfigMaps(work, "state", Workflow.TYPE.get(), Workflow.STATE_PROP.get(), true);
          QueryPropertiesConfig.populateConfigMaps(work, "version", Workflow.TYPE.get(), Workflow.PROCESSVERSION_PROP.get(), true);
          return work.getImmutableCopy();
        }
      };
      return WF_HISTORY_CONFIG.get();
    }

    /**
     * Active listing accepts only createdTime and version; state is left out because the query
     * already fixes it to ACTIVE.
     */
    default QueryPropertiesConfig<T> getFiltersAndSortConfigActiveWorkflows() {
      LocklessLazyVar<QueryPropertiesConfig<T>> ACTIVE_WF_CONFIG = new LocklessLazyVar<QueryPropertiesConfig<T>>() {
        protected QueryPropertiesConfig<T> init() {

          QueryPropertiesConfig<T> work = new QueryPropertiesConfig<>(Workflow.TYPE.get());
          QueryPropertiesConfig.populateConfigMaps(work, "createdTime", Workflow.TYPE.get(), Workflow.CREATETIME_PROP.get(), true);
          QueryPropertiesConfig.populateConfigMaps(work, "version", Workflow.TYPE.get(), Workflow.PROCESSVERSION_PROP.get(), true);
          return work.getImmutableCopy();
        }
      };
      return ACTIVE_WF_CONFIG.get();
    }

    /**
     * Bulk resume accepts createdTime and version, registered with the last flag false, unlike the
     * other configs.
     */
    default QueryPropertiesConfig<T> getFiltersConfigForBulkWorkflowResume() {
      LocklessLazyVar<QueryPropertiesConfig<T>> BULK_RESUME_WF_CONFIG = new LocklessLazyVar<QueryPropertiesConfig<T>>() {
        protected QueryPropertiesConfig<T> init() {

          QueryPropertiesConfig<T> work = new QueryPropertiesConfig<>(Workflow.TYPE.get());
          QueryPropertiesConfig.populateConfigMaps(work, "createdTime", Workflow.TYPE.get(), Workflow.CREATETIME_PROP.get(), false);
          QueryPropertiesConfig.populateConfigMaps(work, "version", Workflow.TYPE.get(), Workflow.PROCESSVERSION_PROP.get(), false);

          return work.getImmutableCopy();
        }
      };
      return BULK_RESUME_WF_CONFIG.get();
    }

    /**
     * Statistics config: "from" maps to the step end time and "to" maps to the step start time.
     */
    default QueryPropertiesConfig<WorkflowStepStats> getFiltersAndSortConfigForWorkflowStatistics() {
      LocklessLazyVar<QueryPropertiesConfig<WorkflowStepStats>> WF_STEPS_STATS_CONFIG = new LocklessLazyVar<QueryPropertiesConfig<WorkflowStepStats>>() {
        protected QueryPropertiesConfig<WorkflowStepStats> init() {

          QueryPropertiesConfig<WorkflowStepStats> work = new QueryPropertiesConfig<>(WorkflowStepStats.TYPE.get());
          QueryPropertiesConfig.populateConfigMaps(work, "from", WorkflowStepStats.TYPE.get(), WorkflowStepStats.ENDTIME_PROP.get(), true);
          QueryPropertiesConfig.populateConfigMaps(work, "to", WorkflowStepStats.TYPE.get(), WorkflowStepStats.STARTTIME_PROP.get(), true);


          return work.getImmutableCopy();
        }
      };
      return WF_STEPS_STATS_CONFIG.get();
    }


  }
}
