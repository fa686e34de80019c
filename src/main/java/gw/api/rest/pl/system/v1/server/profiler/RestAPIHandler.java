package gw.api.rest.pl.system.v1.server.profiler;

import com.elnovio.api.rest.systemtools.RestProfilerTools;

import entity.RestCallHistory;

import gw.api.rest.RequestContext;
import gw.api.rest.framework.v1.PageInfo;
import gw.lang.reflect.TypeSystem;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointConfig;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointPage;
import jsonschema.gw.pl.system.server.profiler.rest.v1_0.RestHistoryPage;
import jsonschema.gw.pl.system.server.profiler.rest.v1_0.RestOccurrence;

import manifold.internal.runtime.Bootstrap;

/**
 * Suppressed because the history stream is held as a raw Stream, so the map to RestOccurrence is
 * unchecked.
 */
@SuppressWarnings("rawtypes")
public class RestAPIHandler implements gw.lang.reflect.gs.IGosuClassObject {

    /**
     * Each handler instance has its own tools object, which the inner block uses through the
     * enclosing instance.
     */
    RestProfilerTools _restProfilerTools = new RestProfilerTools();

    static {
        // Runs once at class load, before any handler method or nested class is used.
        Bootstrap.init();
    }

    /**
     * @return The overall list of REST entry points.
     */
    public EntryPointPage getRestEntryPoints(
            Boolean profilingEnabled,
            RequestContext requestContext) {

        return _restProfilerTools.getEntryPoints(profilingEnabled, requestContext);
    }

    /**
     * @param entrypoint The REST entry point.
     * @return The configuration for the given RESTEntrypoint.
     */
    public EntryPointConfig getConfigurationForRestEntryPoint(String entrypoint) {

        return _restProfilerTools.getEntryPointConfig(entrypoint);
    }

    /**
     * @param entrypoint The REST entry point.
     * @return the updated configuration for the given RESTEntrypoint.
     */
    public EntryPointConfig updateConfigurationForRestEntryPoint(String entrypoint, EntryPointConfig body) {

        return _restProfilerTools.updateConfigurationForEntryPoint(entrypoint, body);
    }

    /**
     * @param entrypoint The REST entry point.
     * @param filter     optional filter parameter used to limit the items to those that match the filter
     * @param sort       optional parameter used to sort items by one or more properties, in ascending or descending order
     */
    public RestHistoryPage getOccurrencesForRestEntryPoint(
            String entrypoint,
            List<String> filter,
            List<String> sort,
            RequestContext requestContext
    ) {
        // The context is held in an array so the block below can capture it
        RequestContext[] requestContexts = new RequestContext[] {requestContext};
        // Built before the query because getHistories takes it, and the same page info later turns
        // the mapped stream into the page.
        PageInfo pageInfo = new PageInfo(requestContexts[0]);
        Stream histories = _restProfilerTools.getHistories(entrypoint, pageInfo, filter, sort);
        // The block shares the requestContexts array, so it reads slot 0 when it runs rather than
        // when it is created.
        block_0_ occurrenceBlock = new block_0_(requestContexts);

        // The map is lazy: createOccurrence is called per history only while createPage consumes
        // the stream.
        return RestHistoryPage.wrap(pageInfo.createPage(histories.map(
                new ProxyFor_7920557125817181555(occurrenceBlock))));
    }

    /**
     * @param entrypoint The REST entry point.
     * @param filter     optional filter parameter used to limit the items to those that match the filter
     * @param force      If true, profiler analysis for profiling data that is in progress collecting information, will be reset/deleted.
     *                   Otherwise this tool will only delete profiler analysis data that has finished collecting information
     */
    public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForRestEntryPoint(
            String entrypoint,
            List<String> filter,
            Boolean force,
            RequestContext requestContext) {

        return _restProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filter, force, requestContext);
    }

    /**
     * @param entrypoint The REST entry point.
     * @param filter     optional filter parameter used to limit the items to those that match the filter
     * @param sort       optional parameter used to sort items by one or more properties, in ascending or descending order
     */
    public RestHistoryPage getOccurrencesForAllRestEntryPoints(
            String entrypoint,
            List<String> filter,
            List<String> sort,
            RequestContext requestContext) {

        // Delegates with identical arguments, so the result is the same as the single entry point
        // query for the same input.
        return getOccurrencesForRestEntryPoint(entrypoint, filter, sort, requestContext);
    }

    /**
     * @param entrypoint The REST entry point.
     * @param filter     optional filter parameter used to limit the items to those that match the filter
     * @param force      If true, profiler analysis for profiling data that is in progress collecting information, will be reset/deleted.
     *                   Otherwise this tool will only delete profiler analysis data that has finished collecting information
     */
    public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForAllRestEntryPoints(
            String entrypoint,
            List<String> filter,
            Boolean force,
            RequestContext requestContext) {

        return _restProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filter, force, requestContext);
    }

    /**
     * @param occurrenceId The identifier of the occurrence.
     * @return profiler data that has finished collecting statistics for the given occurrence
     */
    public byte[] getProfilerAnalysisForRestOccurrence(String occurrenceId) {

        return _restProfilerTools.getProfilerAnalysisForId(occurrenceId);
    }

    /**
     * @param occurrenceId The identifier of the occurrence.
     * @param force        If true, profiler analysis for in progress profiling data is force deleted, otherwise
     *                     only the profiler analysis for completed profiler runs may be deleted
     */
    public void deleteProfilerAnalysisForRestOccurrence(String occurrenceId, Boolean force) {

        _restProfilerTools.deleteProfilerAnalysisOccurrence(occurrenceId, force);
    }

    /**
     * Reports the runtime type of this handler for the IGosuClassObject contract.
     */
    public gw.lang.reflect.IType getIntrinsicType() {
        return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
    }

    /**
     * Adapts a block to java.util.function.Function so Stream.map can use it; each apply passes
     * one RestCallHistory to the block.
     */
    public static class ProxyFor_7920557125817181555 implements Function<RestCallHistory, RestOccurrence>, gw.lang.reflect.gs.IGosuClassObject {

        final gw.lang.function.IBlock _block;

        static final String FUNCTION_TYPE_NAME = "java.util.function.Function<entity.RestCallHistory, jsonschema.gw.pl.system.server.profiler.rest.v1_0.RestOccurrence>";

        static {
            Bootstrap.init();
        }

        public ProxyFor_7920557125817181555(gw.lang.function.IBlock block) {
            _block = block;
        }

        /**
         * Prints as the wrapped block does.
         */
        public String toString() {
            return _block.toString();
        }

        public RestOccurrence apply(RestCallHistory arg) {
            Object ret = _block.invokeWithArgs(new Object[] {
                    arg});

            // A RestOccurrence or null passes through unchanged; any other result is converted by
            // the runtime coercer to the RestOccurrence type found by its full name.
            return (ret instanceof RestOccurrence || ret == null) ? (RestOccurrence) ret : (RestOccurrence) gw.internal.gosu.ir.transform.expression.TypeAsTransformer.coerceValue(ret, TypeSystem.getByFullName("jsonschema.gw.pl.system.server.profiler.rest.v1_0.RestOccurrence", "_default_"), gw.lang.parser.coercers.RuntimeCoercer.instance());
        }

        public gw.lang.reflect.IType getIntrinsicType() {
            return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
        }

    }

    /**
     * Non-static so invoke can reach the enclosing handler's tools field; a new instance is made
     * for each occurrence query.
     */
    public class block_0_ extends gw.lang.function.Function1  {

        private final gw.api.rest.RequestContext[] requestContext;
        public block_0_(final gw.api.rest.RequestContext[] requestContext) {

            this.requestContext = requestContext;
        }

        public final Object invoke(Object o) {
            // Throws ClassCastException if the stream yields anything other than a
            // RestCallHistory.
            RestCallHistory h = (RestCallHistory) o;

            return _restProfilerTools.createOccurrence(h, requestContext[0]);
        }
    }
}
