/*
 * Serves work queue profiling over REST: it lists and deletes recorded worker task histories and
 * reads or patches each queue's profiler settings. getHistories builds the database query over
 * InstrumentedWorkerTask rows that still hold profiler data, and the bulk delete reuses that same
 * query. The query joins to InstrumentedWorkExecutor only when a queue is named or a filter
 * targets executor columns. Valid queue names are taken once from the distributed worker manager
 * and reused, and each public method here checks its entry point against them first. A config
 * patch runs in a new bundle and then answers with getWorkQueueEntryPointConfig for the same
 * queue.
 */
package com.elnovio.api.rest.systemtools;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;
import entity.WQProfilerConfig;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Table;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerDataSource;
import gw.api.rest.RequestContext;
import gw.api.rest.exceptions.BadInputException;
import gw.api.rest.exceptions.NotFoundException;
import gw.api.rest.framework.v1.LinkUtil;
import gw.api.rest.framework.v1.PageInfo;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.api.rest.framework.v1.QueryUtil;
import gw.api.web.tools.Duration;
import gw.entity.IEntityType;
import gw.internal.xml.util.LocklessLazyVar;
import gw.transaction.Transaction;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointConfig;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence;
import jsonschema.gw.pl.system.server.profiler.work_queues.v1_0.WorkQueueEntryPointConfig;
import jsonschema.gw.pl.system.server.profiler.work_queues.v1_0.WorkQueueOccurrence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import typekey.BatchProcessType;
import typekey.ProfilerConfig;

/**
 * Supplies the work queue parts of ServerProfilerToolsBase: ProfilerConfig typekeys for config,
 * InstrumentedWorkerTask rows as history, and WorkQueueOccurrence as the JSON form of one history
 * row.
 */
public class WorkQueueProfilerTools extends ServerProfilerToolsBase<ProfilerConfig, InstrumentedWorkerTask, WorkQueueOccurrence>
{
  /**
   * Suppliers.memoize runs initAllEntryPoints on the first get only, so queue names the manager
   * reports after that are never seen here.
   */
  private static Supplier<Set<String>> _allEntryPoints = Suppliers.memoize(WorkQueueProfilerTools::initAllEntryPoints);

  private static Set<String> initAllEntryPoints()
  {
    // The TreeSet keeps the names sorted and drops duplicates.
    return new TreeSet<>(PLDependencies.getDistributedWorkerManager().getQueueNames());
  }

  /**
   * Built on first use and then shared. It maps the REST filter and sort names onto columns:
   * "name" and "server" live on the executor table, while "start" and "complete" live on the task
   * table.
   */
  private static final LocklessLazyVar<QueryPropertiesConfig<InstrumentedWorkerTask>> CONFIG =
      new LocklessLazyVar<QueryPropertiesConfig<InstrumentedWorkerTask>>() {
        @Override
        protected QueryPropertiesConfig<InstrumentedWorkerTask> init() {
          QueryPropertiesConfig<InstrumentedWorkerTask> work = new QueryPropertiesConfig<>(InstrumentedWorkerTask.TYPE.get());
          QueryPropertiesConfig.populateConfigMaps(work, "name", InstrumentedWorkExecutor.TYPE.get(), InstrumentedWorkExecutor.WORKQUEUEID_PROP.get(), null, false);
          QueryPropertiesConfig.populateConfigMaps(work, "complete", InstrumentedWorkerTask.TYPE.get(), InstrumentedWorkerTask.ENDTIME_PROP.get(), null, true);
          QueryPropertiesConfig.populateConfigMaps(work, "server", InstrumentedWorkExecutor.TYPE.get(), InstrumentedWorkExecutor.APPSERVERNAME_PROP.get(), null, false);
          QueryPropertiesConfig.populateConfigMaps(work, "start", InstrumentedWorkerTask.TYPE.get(), InstrumentedWorkerTask.STARTTIME_PROP.get(), null, true);
          return work.getImmutableCopy();
        }
      };

  @Override
  protected QueryPropertiesConfig<InstrumentedWorkerTask> getHistoryConfig()
  {
    return CONFIG.get();
  }

  @Override
  protected IEntityType getHistoryEntityType()
  {
    return InstrumentedWorkerTask.TYPE.get();
  }

  @Override
  @NotNull
  protected String getLinkRootPath()
  {
    return "workqueues";
  }

  /**
   * getHistories is overridden below and builds its own query without calling this hook, so
   * reaching it throws.
   */
  @Override
  protected void applyRestrictions(Query<InstrumentedWorkerTask> query, String entrypoint)
  {
    throw new UnsupportedOperationException("Not implemented overloaded getHistories");
  }

  @Override
  public Stream<InstrumentedWorkerTask> getHistories(@Nullable String entrypoint, PageInfo page, List<String> filterStrings, List<String> sortStrings)
  {
    // An unknown name is rejected as bad input here, while the two config methods below report it
    // as not found.
    if (!isValidEntryPoint(entrypoint))
    {
      throw new BadInputException(DisplayKey.get("Rest.API.ServerProfilerTools.GetEntryPointConfig.InvalidEntryPoint", entrypoint));
    }

    //construct query object
    Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());

    //force profiler data to exist no matter what
    // in case there are history rows from when profiling was enabled but the data is since deleted
    query.compare(InstrumentedWorkerTask.PROFILERDATA_PROP.get(),Relop.NotEquals, null );

    // Filters are parsed against propParse and sorts against sortPropNames, so only the four names
    // set up in CONFIG are accepted.
    Map<String, List<QueryUtil.FilterAction>> actions = QueryUtil.parseFilters(filterStrings, CONFIG.get().propParse);
    List<QueryUtil.SortAction> sorts = QueryUtil.parseSortActions(sortStrings, CONFIG.get().sortPropNames);

    //set all filters which have to do with worker task history columns
    Set<IEntityType> workToDo = QueryUtil.createRestrictionsOnRow(query, actions, CONFIG.get().queryProps);

    //if entrypoint is specified or there is a filter on work executor columns
    if (entrypoint != null || workToDo.contains(InstrumentedWorkExecutor.TYPE.get()))
    {
      // The join is added only when needed. For example, a filter on "server" puts the executor
      // type into workToDo and forces the join, while a filter on "start" alone does not.
      Table join = query.join(InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get(), InstrumentedWorkExecutor.ID_PROP.get());
      if (entrypoint != null)
      {
        // The queue name string is turned into its BatchProcessType typekey to match the
        // executor's WORKQUEUEID column.
        join.compare(InstrumentedWorkExecutor.WORKQUEUEID_PROP.get(), Relop.Equals, BatchProcessType.get(entrypoint));
      }
      // The same parsed actions are applied again, this time to the joined executor table, so that
      // filters on executor columns are placed there.
      QueryUtil.createRestrictionsOnRow(join, actions, CONFIG.get().queryProps);
    }
    // Sorting and paging are applied to the selected rows before they are returned as a stream.
    return QueryUtil.setupResult(query.select(), sorts, page, CONFIG.get().queryProps);
  }

  /**
   * Copies the generic fields from the base EntryPointConfig and adds individualStacks, which only
   * the work queue config subtype carries.
   */
  public WorkQueueEntryPointConfig getWorkQueueEntryPointConfig(String entryPointCode)
  {
    if (!isValidEntryPoint(entryPointCode))
    {
      throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetEntryPointConfig.InvalidEntryPoint", entryPointCode));
    }

    WorkQueueEntryPointConfig workQueueEntryPointConfig = new WorkQueueEntryPointConfig();
    entity.ProfilerConfig profilerConfig = getProfilerConfig(entryPointCode);
    EntryPointConfig entryPointConfig = getEntryPointConfigForProfilerConfig(profilerConfig);

    workQueueEntryPointConfig.setstackTraceTracking(entryPointConfig.getstackTraceTracking());
    workQueueEntryPointConfig.setqueryOptimizerTracing(entryPointConfig.getqueryOptimizerTracing());
    workQueueEntryPointConfig.setprofiling(entryPointConfig.getprofiling());
    workQueueEntryPointConfig.sethiResClock(entryPointConfig.gethiResClock());
    workQueueEntryPointConfig.setextendedQueryTracing(entryPointConfig.getextendedQueryTracing());
    workQueueEntryPointConfig.setdiffDBMSInstrumentationCounters(entryPointConfig.getdiffDBMSInstrumentationCounters());
    workQueueEntryPointConfig.setdbmsInstrumentationCaptureThresholdInMillis(entryPointConfig.getdbmsInstrumentationCaptureThresholdInMillis());
    // The cast expects getProfilerConfig to return a WQProfilerConfig for this class's
    // TC_WQPROFILERCONFIG type key.
    workQueueEntryPointConfig.setindividualStacks(((WQProfilerConfig)profilerConfig).isIndividualStacks());
    return workQueueEntryPointConfig;
  }

  /**
   * Patch semantics apply: each null field in the body leaves the stored value unchanged.
   */
  public WorkQueueEntryPointConfig updateConfigurationForWorkQueueEntryPoint(String entrypoint, WorkQueueEntryPointConfig jsonbody)
  {
    if (!isValidEntryPoint(entrypoint))
    {
      throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetEntryPointConfig.InvalidEntryPoint", entrypoint));
    }

    Transaction.runWithNewBundle(bundle ->
    {
      entity.ProfilerConfig profilerConfig = getProfilerConfig(entrypoint);

      // An explicit profiling false deletes the config row. Every other field in the body is then
      // ignored.
      if (jsonbody.getprofiling() != null && Boolean.FALSE == jsonbody.getprofiling())
      {
          // sending a PATCH just for the profiling data just to turn it off,
          // means what we really want is to delete the row
        bundle.delete(profilerConfig);
      }
      else
      {
        // bundle.add returns the copy that is writable in this bundle, and every setter below must
        // act on that copy.
        profilerConfig = bundle.add(profilerConfig);
        // If profiling is absent and the stored config is not already enabled, the patch is
        // refused. For example, the body {stackTraceTracking:true} sent for a disabled queue
        // throws BadInputException.
        if (jsonbody.getprofiling() != null)
        {
          profilerConfig.setProfilerEnabled(jsonbody.getprofiling());
        }
        else if (!profilerConfig.isProfilerEnabled())
        {
          throw new BadInputException(DisplayKey.get("Rest.API.ServerProfilerTools.PatchEntryPointConfig.InvalidEntryPointConfig", entrypoint));
        }

        if ( jsonbody.getindividualStacks() != null ) {
          ((WQProfilerConfig)profilerConfig).setIndividualStacks(jsonbody.getindividualStacks());
        }
        if (jsonbody.getstackTraceTracking() != null)
        {
          profilerConfig.setStackTraceTracking(jsonbody.getstackTraceTracking());
        }
        if (jsonbody.getextendedQueryTracing() != null)
        {
          profilerConfig.setExtendedQueryTracing(jsonbody.getextendedQueryTracing());
        }
        if (jsonbody.getqueryOptimizerTracing() != null)
        {
          profilerConfig.setQueryOptimizerTracing(jsonbody.getqueryOptimizerTracing());
        }
        if (jsonbody.getdiffDBMSInstrumentationCounters() != null)
        {
          profilerConfig.setDiffDbmsCounters(jsonbody.getdiffDBMSInstrumentationCounters());
        }
        if (jsonbody.getdbmsInstrumentationCaptureThresholdInMillis() != null)
        {
          profilerConfig.setDbmsCounterThresholdMs(jsonbody.getdbmsInstrumentationCaptureThresholdInMillis());
        }
      }
    });
    // Answers with a fresh read of the config taken after the bundle block has finished.
    return getWorkQueueEntryPointConfig(entrypoint);
  }

  @Override
  protected ProfilerConfig getProfilerConfigTypeKey()
  {
    return ProfilerConfig.TC_WQPROFILERCONFIG;
  }

  @Override
  protected Set<String> getAllEntryPoints()
  {
    return _allEntryPoints.get();
  }

  @Override
  protected ProfilerDataSource getProfilerDataSource(@NotNull InstrumentedWorkerTask result)
  {
    // The task entity itself serves as the profiler data source.
    return result;
  }

  @Override
  protected boolean requiresForce(InstrumentedWorkerTask history)
  {
    // A history with no end time yet can only be deleted when force is set.
    return history.getEndTime() == null;
  }

  @Override
  public DeleteHistoryOccurrencesResult deleteOccurrencesForAllEntryPoints(@Nullable String entrypoint, List<String> filterStrings, Boolean force, RequestContext requestContext)
  {
    // Uses the same query as listing, with a default PageInfo and no sorting.
    Stream<InstrumentedWorkerTask> stream = getHistories(entrypoint, new PageInfo(), filterStrings, Collections.emptyList());
    DeleteHistoryOccurrencesResult rtn = new DeleteHistoryOccurrencesResult();

    // All matching histories are handled in one new bundle. A null force counts as false.
    Transaction.runWithNewBundle(bundle -> stream.forEach(history -> deleteHistory(bundle.add(history), rtn, force != null && force, requestContext)));

    return rtn;
  }

  @Override
  protected void markHistoryDeleted(InstrumentedWorkerTask history)
  {
    // The row is kept and only its profiler data is cleared. The NotEquals null filter in
    // getHistories then keeps the row out of later listings and deletes.
    history.setProfilerData(null);
  }

  @Override
  public WorkQueueOccurrence createOccurrence(InstrumentedWorkerTask history, RequestContext requestContext)
  {
    WorkQueueOccurrence workQueueOccurrence = new WorkQueueOccurrence();
    // The occurrence name is the code of the executor's work queue typekey.
    workQueueOccurrence.setname(history.getInstrumentedWorkExecutor().getWorkQueueID().getCode());
    workQueueOccurrence.setid(getExternalIdForHistoryBean(history));
    workQueueOccurrence.settype(getProfilerConfigTypeKey());
    workQueueOccurrence.setstart(history.getStartTime());
    workQueueOccurrence.setcomplete(history.getEndTime());
    workQueueOccurrence.setserverId(history.getInstrumentedWorkExecutor().getAppServerName());
    // The download and delete links share the path workqueues/history/ followed by the external
    // id. The delete link adds a "delete" argument.
    workQueueOccurrence.set_links(LinkUtil.createLinks()
            .with("download", LinkUtil.createLinkForApiPath(requestContext, "workqueues/history/" + getExternalIdForHistoryBean(history)))
            .with("delete", LinkUtil.createLinkForApiPath(requestContext, "workqueues/history/" + getExternalIdForHistoryBean(history), "delete" )));

    // Duration is set only when both times exist, so a task with no end time gets none.
    if (history.getStartTime() != null && history.getEndTime() != null)
    {
      Duration d = new Duration(history.getStartTime(), history.getEndTime());
      workQueueOccurrence.setduration(d.getDisplayString());
    }
    return workQueueOccurrence;
  }

  @Override
  public Occurrence createStandardOccurrence(InstrumentedWorkerTask history, RequestContext requestContext)
  {
    // Fills the same fields as createOccurrence, but in the base Occurrence type, which has no
    // duration.
    Occurrence workQueueOccurrence = new Occurrence();
    workQueueOccurrence.setname(history.getInstrumentedWorkExecutor().getWorkQueueID().getCode());
    workQueueOccurrence.settype(getProfilerConfigTypeKey());
    workQueueOccurrence.setid(getExternalIdForHistoryBean(history));
    workQueueOccurrence.setstart(history.getStartTime());
    workQueueOccurrence.setcomplete(history.getEndTime());
    workQueueOccurrence.setserverId(history.getInstrumentedWorkExecutor().getAppServerName());
    workQueueOccurrence.set_links(LinkUtil.createLinks()
            .with("download", LinkUtil.createLinkForApiPath(requestContext, "workqueues/history/" + getExternalIdForHistoryBean(history)))
            .with("delete", LinkUtil.createLinkForApiPath(requestContext, "workqueues/history/" + getExternalIdForHistoryBean(history), "delete" )));
    return workQueueOccurrence;
  }
}
