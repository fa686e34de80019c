/*
 * Serves the Gosu servlet profiler endpoints by passing each request to one
 * GosuServletProfilerTools instance held for the handler's life. Listing occurrences builds a
 * PageInfo from the request, queries GosuServletCallHistory records through the tools and maps
 * each one lazily into an occurrence, so occurrence creation runs only as the page consumes the
 * stream. The all-entry-point methods go through the same code paths as the single-entry-point
 * ones, and analysis bytes are returned exactly as the tools provide them.
 */
package gw.api.rest.pl.system.v1.server.profiler;

import com.elnovio.api.rest.systemtools.GosuServletProfilerTools;

import entity.GosuServletCallHistory;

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
import jsonschema.gw.pl.system.server.profiler.base.v1_0.HistoryPage;

import manifold.internal.runtime.Bootstrap;

/**
 * APIHandler implementation for the Gosu Servlet profiler
 */
public class GosuServletsAPIHandler implements IGosuClassObject {
  /**
   * Created with the handler and shared by every method below.
   */
  GosuServletProfilerTools _gosuServletProfilerTools = new GosuServletProfilerTools();

  static {
    Bootstrap.init();
  }

  public EntryPointPage getGosuServletEntryPoints(Boolean profilingEnabled, RequestContext requestContext) {
    return _gosuServletProfilerTools.getEntryPoints(profilingEnabled, requestContext);
  }

  public EntryPointConfig getConfigurationForGosuServletEntryPoint(String entrypoint, RequestContext requestContext) {
    return _gosuServletProfilerTools.getEntryPointConfig(entrypoint);
  }

  public EntryPointConfig updateConfigurationForGosuServletEntryPoint(String entrypoint, EntryPointConfig body) {
    return _gosuServletProfilerTools.updateConfigurationForEntryPoint(entrypoint, body);
  }

  public HistoryPage getOccurrencesForGosuServletEntryPoint(String entrypoint, List<String> filter, List<String> sort, RequestContext requestContext) {
    PageInfo pageInfo = new PageInfo(requestContext);
    // This is a raw Stream, and elements are cast to GosuServletCallHistory inside map, so a
    // different element type would fail with ClassCastException during page creation, not on this
    // line.
    Stream histories = _gosuServletProfilerTools.getHistories(entrypoint, pageInfo, filter, sort);
    // Each history record becomes an occurrence on the page
    return HistoryPage.wrap(pageInfo.createPage(
        histories.map(
          h -> _gosuServletProfilerTools.createOccurrence((GosuServletCallHistory) h, requestContext)
        )
      )
    );
  }

  public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForGosuServletEntryPoint(String entrypoint, List<String> filter, Boolean force, RequestContext requestContext) {
    return _gosuServletProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filter, force, requestContext);
  }

  public HistoryPage getOccurrencesForAllGosuServletEntryPoints(String entrypoint, List<String> filter, List<String> sort, RequestContext requestContext) {
    // Delegates to the single-entry-point listing with identical arguments, so its result is
    // exactly that method's result for the same inputs.
    return getOccurrencesForGosuServletEntryPoint(entrypoint, filter, sort, requestContext);
  }

  public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForAllGosuServletEntryPoints(String entrypoint, List<String> filter, Boolean force, RequestContext requestContext) {
    return _gosuServletProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filter, force, requestContext);
  }

  /**
   * Returns the analysis as a raw byte array from the tools, with no conversion or wrapping here.
   */
  public byte[] getProfilerAnalysisForGosuServletOccurrence(String occurrenceId) {
    return _gosuServletProfilerTools.getProfilerAnalysisForId(occurrenceId);
  }

  public void deleteProfilerAnalysisForGosuServletOccurrence(String occurrenceId, Boolean force) {
    _gosuServletProfilerTools.deleteProfilerAnalysisOccurrence(occurrenceId, force);
  }

  /**
   * Gives this object's Gosu runtime type, as IGosuClassObject requires.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
