/*
 * Serves the batch-process profiler endpoints by handing each request to one
 * BatchProcessesProfilerTools instance held for the handler's life. Entry-point listing and
 * configuration calls pass straight through. The occurrence listing builds a PageInfo from the
 * request, fetches matching ProcessHistory records through the tools and turns each one into an
 * occurrence on a BatchHistoryPage. The all-entry-point list and delete methods reuse the same
 * paths as their single-entry-point forms, and per-occurrence calls work by occurrence id.
 */
package gw.api.rest.pl.system.v1.server.profiler;

import com.elnovio.api.rest.systemtools.BatchProcessesProfilerTools;

import entity.ProcessHistory;

import gw.api.rest.RequestContext;
import gw.api.rest.framework.v1.PageInfo;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;
import java.util.stream.Stream;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointConfig;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointPage;
import jsonschema.gw.pl.system.server.profiler.batch_processes.v1_0.BatchHistoryPage;

import manifold.internal.runtime.Bootstrap;

/**
 * APIHandler implementation for the Batch Process Profiler
 */
public class BatchProcessesAPIHandler implements IGosuClassObject {
  /**
   * Created with the handler and shared by every method below.
   */
  BatchProcessesProfilerTools _batchProcessesProfilerTools = new BatchProcessesProfilerTools();

  static {
    Bootstrap.init();
  }

  public EntryPointPage getBatchProcessEntryPoints(Boolean profilingEnabled, RequestContext requestContext) {
    return _batchProcessesProfilerTools.getEntryPoints(profilingEnabled, requestContext);
  }

  public EntryPointConfig getConfigurationForBatchProcessEntryPoint(String entrypoint) {
    return _batchProcessesProfilerTools.getEntryPointConfig(entrypoint);
  }

  public EntryPointConfig updateConfigurationForBatchProcessEntryPoint(String entrypoint, EntryPointConfig body) {
    return _batchProcessesProfilerTools.updateConfigurationForEntryPoint(entrypoint, body);
  }

  public BatchHistoryPage getOccurrencesForBatchProcessEntryPoint(String entrypoint, List<String> filter, List<String> sort, RequestContext requestContext) {
    // The same PageInfo is passed to the history query and then used to build the page, so both
    // read the paging values taken from this request.
    PageInfo pageInfo = new PageInfo(requestContext);
    // This is a raw Stream, and each element is cast to ProcessHistory in the mapping step, so any
    // other element type would throw ClassCastException when the page consumes it.
    Stream histories = _batchProcessesProfilerTools.getHistories(entrypoint, pageInfo, filter, sort);
    // Each history record becomes an occurrence on the page
    return BatchHistoryPage.wrap(pageInfo.createPage(
        histories.map(
          h -> _batchProcessesProfilerTools.createOccurrence((ProcessHistory) h, requestContext)
        )
      )
    );
  }

  /**
   * Calls the same tools method with the same arguments as the all-entry-points delete below, so
   * the two give the same result.
   */
  public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForBatchProcessEntryPoint(String entrypoint, List<String> filter, Boolean force, RequestContext requestContext) {
    return _batchProcessesProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filter, force, requestContext);
  }

  public BatchHistoryPage getOccurrencesForAllBatchProcessEntryPoints(String entrypoint, List<String> filter, List<String> sort, RequestContext requestContext) {
    return getOccurrencesForBatchProcessEntryPoint(entrypoint, filter, sort, requestContext);
  }

  public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForAllBatchProcessEntryPoints(String entrypoint, List<String> filter, Boolean force, RequestContext requestContext) {
    return _batchProcessesProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filter, force, requestContext);
  }

  public byte[] getProfilerAnalysisForBatchProcessOccurrence(String occurrenceId) {
    return _batchProcessesProfilerTools.getProfilerAnalysisForId(occurrenceId);
  }

  public void deleteProfilerAnalysisForBatchProcessOccurrence(String occurrenceId, Boolean force) {
    _batchProcessesProfilerTools.deleteProfilerAnalysisOccurrence(occurrenceId, force);
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
