package gw.api.rest.pl.system.v1.server.profiler;

import com.elnovio.api.rest.systemtools.WorkQueueProfilerTools;

import gw.api.rest.framework.v1.PageInfo;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;

import jsonschema.gw.pl.system.server.profiler.work_queues.v1_0.WorkQueueHistoryPage;

/**
 * Work Queue Profiler APIHandler
 */
public class WorkQueuesAPIHandler implements IGosuClassObject
{
  /**
   * One tools instance is created per handler and every method below delegates to it.
   */
  WorkQueueProfilerTools _workQueueProfilerTools = new WorkQueueProfilerTools();

  /**
   * Retrieve the entry points for work queues.
   */
  public jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointPage getWorkQueueEntryPoints(Boolean enabled, gw.api.rest.RequestContext requestContext)
  {
    return _workQueueProfilerTools.getEntryPoints(enabled, requestContext);
  }

  /**
   * Get the configuration for a work queue entry point.
   */
  public jsonschema.gw.pl.system.server.profiler.work_queues.v1_0.WorkQueueEntryPointConfig getConfigurationForWorkQueueEntryPoint(String entrypoint)
  {
    return _workQueueProfilerTools.getWorkQueueEntryPointConfig(entrypoint);
  }

  /**
   * Update the configuration for a work queue entry point.
   */
  public jsonschema.gw.pl.system.server.profiler.work_queues.v1_0.WorkQueueEntryPointConfig updateConfigurationForWorkQueueEntryPoint(String entrypoint, jsonschema.gw.pl.system.server.profiler.work_queues.v1_0.WorkQueueEntryPointConfig body)
  {
    return _workQueueProfilerTools.updateConfigurationForWorkQueueEntryPoint(entrypoint, body);
  }

  /**
   * Retrieve work queue occurrences for an entry point.
   */
  public jsonschema.gw.pl.system.server.profiler.work_queues.v1_0.WorkQueueHistoryPage getOccurrencesForWorkQueueEntryPoint(String entrypoint, List<String> filters, List<String> sort, gw.api.rest.RequestContext requestContext)
  {
    // Paging settings come from the request and are used both to limit the history query and to
    // build the page.
    PageInfo pageInfo = new PageInfo(requestContext);
    var stream = _workQueueProfilerTools.getHistories(entrypoint, pageInfo, filters, sort);
    // Each history is mapped to an occurrence with the caller's request context only as the page
    // consumes the stream.
    return WorkQueueHistoryPage.wrap(pageInfo.createPage(stream.map(h -> _workQueueProfilerTools.createOccurrence(h, requestContext))));
  }

  /**
   * Delete profiler analysis for a work queue entry point
   */
  public jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult deleteProfilerAnalysisForWorkQueueEntryPoint(String entrypoint, List<String> filters, Boolean force, gw.api.rest.RequestContext requestContext)
  {
    // Same call and arguments as the all-entry-points delete below; only the entrypoint value
    // narrows what is removed.
    return _workQueueProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filters, force, requestContext);
  }

  /**
   * Retrieve work queue occurrences.
   */
  public jsonschema.gw.pl.system.server.profiler.work_queues.v1_0.WorkQueueHistoryPage getOccurrencesForAllWorkQueueEntryPoints(String entrypoint, List<String> filters, List<String> sort, gw.api.rest.RequestContext requestContext)
  {
    // Identical to the single-entry-point query, so both endpoints return the same page for the
    // same arguments.
    return getOccurrencesForWorkQueueEntryPoint(entrypoint, filters, sort, requestContext);
  }

  /**
   * Delete profiler analysis for work queue occurrences.
   */
  public jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult deleteProfilerAnalysisForAllWorkQueueEntryPoints(String entrypoint, List<String> filters, Boolean force, gw.api.rest.RequestContext requestContext)
  {
    return _workQueueProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filters, force, requestContext);
  }


  /**
   * Get the analysis data for a work queue occurrence.
   */
  public byte[] getProfilerAnalysisForWorkQueueOccurrence(String id)
  {
    return _workQueueProfilerTools.getProfilerAnalysisForId(id);
  }


  /**
   * Delete the analysis data for a work queue occurrence
   */
  public void deleteProfilerAnalysisForWorkQueueOccurrence(String id, Boolean force)
  {
    _workQueueProfilerTools.deleteProfilerAnalysisOccurrence(id, force);
  }

  /**
   * Reports this object's type through the Gosu runtime, as IGosuClassObject requires.
   */
  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType(this);
  }
}
