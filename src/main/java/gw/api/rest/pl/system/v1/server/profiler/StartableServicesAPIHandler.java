package gw.api.rest.pl.system.v1.server.profiler;

import com.elnovio.api.rest.systemtools.StartableServiceProfilerTools;

import entity.StartablePluginHistory;

import gw.api.rest.RequestContext;
import gw.api.rest.framework.v1.PageInfo;
import gw.lang.reflect.TypeSystem;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointConfig;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointPage;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.HistoryPage;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence;

import manifold.internal.runtime.Bootstrap;

/**
 * Suppressed because the history stream is a raw Stream, so mapping it to Occurrence is unchecked.
 */
@SuppressWarnings("rawtypes")
public class StartableServicesAPIHandler implements gw.lang.reflect.gs.IGosuClassObject {

    /**
     * Each handler instance creates its own tools object, and the inner block reaches it through
     * the enclosing instance.
     */
    StartableServiceProfilerTools _startableServiceProfilerTools
            = new StartableServiceProfilerTools();

    static {
        // Runs once when the class is loaded, before any handler method or nested class is used.
        Bootstrap.init();
    }

    /**
     * @return The overall list of startable service entry points.
     */
    public EntryPointPage getStartableServiceEntryPoints(
            Boolean profilingEnabled,
            RequestContext requestContext) {

        return _startableServiceProfilerTools.getEntryPoints(profilingEnabled, requestContext);

    }

    /**
     * @param entrypoint The startable service entry point.
     * @return The configuration for the given startable service entry point.
     */
    public EntryPointConfig getConfigurationForStartableServiceEntryPoint(
            String entrypoint,
            RequestContext requestContext) {

        return _startableServiceProfilerTools.getEntryPointConfig(entrypoint);
    }

    /**
     * @param entrypoint The startable service entry point.
     * @return The updated configuration for the given startable service entry point.
     */
    public EntryPointConfig updateConfigurationForStartableServiceEntryPoint(
            String entrypoint,
            EntryPointConfig body) {

        return _startableServiceProfilerTools.updateConfigurationForEntryPoint(entrypoint, body);
    }

    /**
     * @param entrypoint The startable entry point.
     * @param filter optional filter parameter used to limit the items to those that match the filter
     * @param sort optional parameter used to sort items by one or more properties, in ascending or descending order
     */
    public HistoryPage getOccurrencesForStartableServiceEntryPoint(
            String entrypoint,
            List<String> filter,
            List<String> sort,
            RequestContext requestContext) {

        // The context is held in an array so the block below can capture it
        RequestContext[] requestContexts = new RequestContext[] {requestContext};
        // Created first because getHistories needs it for paging, and the same page info later
        // builds the page from the mapped stream.
        PageInfo pageInfo = new PageInfo(requestContexts[0]);
        Stream messages = _startableServiceProfilerTools.getHistories(entrypoint, pageInfo, filter, sort);
        // The block holds the same array, so it reads the context in slot 0 at each invocation
        // instead of copying it at construction.
        block_0_ occurrenceBlock = new block_0_(requestContexts);
        // Stream.map is lazy, so createOccurrence runs per history only as createPage pulls
        // elements, and only for those it pulls.
        return HistoryPage.wrap(pageInfo.createPage(messages.map(
                new ProxyFor__6993856180037565257(occurrenceBlock))));
    }

    /**
     * @param entrypoint The startable service entry point.
     * @param filter optional filter parameter used to limit the items to those that match the filter
     * @param force If true, profiler analysis for profiling data that is in progress collecting information, will be reset/deleted.
     *              Otherwise this tool will only delete profiler analysis data that has finished collecting information
     */
    public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForStartableServiceEntryPoint(
            String entrypoint,
            List<String> filter,
            Boolean force,
            RequestContext requestContext) {

        return _startableServiceProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint,
                filter, force, requestContext);
    }

    /**
     * @param entrypoint The startable service entry point.
     * @param filter optional filter parameter used to limit the items to those that match the filter
     * @param sort optional parameter used to sort items by one or more properties, in ascending or descending order
     */
    public HistoryPage getOccurrencesForAllStartableServiceEntryPoints(
            String entrypoint,
            List<String> filter,
            List<String> sort,
            RequestContext requestContext) {

        // Forwards every argument unchanged, so this returns exactly what the single entry point
        // query returns for the same input.
        return getOccurrencesForStartableServiceEntryPoint(entrypoint, filter, sort, requestContext);
    }

    /**
     * @param entrypoint The startable service entry point.
     * @param filter optional filter parameter used to limit the items to those that match the filter
     * @param force If true, profiler analysis for profiling data that is in progress collecting information, will be reset/deleted.
     *              Otherwise this tool will only delete profiler analysis data that has finished collecting information
     */
    public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForAllStartableServiceEntryPoints(
            String entrypoint,
            List<String> filter,
            Boolean force,
            RequestContext requestContext) {

        return _startableServiceProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint,
                filter, force, requestContext);
    }

    /**
     * @param occurrenceId The identifier of the occurrence.
     * @return profiler data that has finished collecting statistics for the given occurrence
     */
    public byte[] getProfilerAnalysisForStartableServiceOccurrence(
            String occurrenceId) {

        return _startableServiceProfilerTools.getProfilerAnalysisForId(occurrenceId);
    }

    /**
     * @param occurrenceId The identifier of the occurrence.
     * @param force If true, profiler analysis for in progress profiling data is force deleted, otherwise
     *              only the profiler analysis for completed profiler runs may be deleted
     */
    public void deleteProfilerAnalysisForStartableServiceOccurrence(
            String occurrenceId,
            Boolean force) {

        _startableServiceProfilerTools.deleteProfilerAnalysisOccurrence(occurrenceId, force);
    }

    /**
     * Reports the runtime type of this handler, as IGosuClassObject requires.
     */
    public gw.lang.reflect.IType getIntrinsicType() {
        return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
    }

    /**
     * Wraps a block as a java.util.function.Function for Stream.map; each apply forwards one
     * StartablePluginHistory to the block.
     */
    public static class ProxyFor__6993856180037565257 implements Function<StartablePluginHistory, Occurrence>, gw.lang.reflect.gs.IGosuClassObject {

        final gw.lang.function.IBlock _block;

        static final String FUNCTION_TYPE_NAME = "java.util.function.Function<entity.StartablePluginHistory, jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence>";

        static {
            Bootstrap.init();
        }

        public ProxyFor__6993856180037565257(gw.lang.function.IBlock block) {
            _block = block;
        }

        /**
         * Delegates to the wrapped block, so both print the same.
         */
        public String toString() {
            return _block.toString();
        }

        public Occurrence apply(StartablePluginHistory arg) {
            Object ret = _block.invokeWithArgs(new Object[] {
                    arg});

            // An Occurrence or null is returned as is; any other result is converted by the
            // runtime coercer to the Occurrence type looked up by its full name.
            return (ret instanceof Occurrence || ret == null) ? (Occurrence) ret : (Occurrence) gw.internal.gosu.ir.transform.expression.TypeAsTransformer.coerceValue(ret, TypeSystem.getByFullName("jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence", "_default_"), gw.lang.parser.coercers.RuntimeCoercer.instance());
        }

        public gw.lang.reflect.IType getIntrinsicType() {
            return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
        }

    }

    /**
     * An inner class so invoke can use the enclosing handler's tools field; one instance is made
     * per occurrence query.
     */
    public class block_0_ extends gw.lang.function.Function1  {

        private final gw.api.rest.RequestContext[] requestContext;
        public block_0_(final gw.api.rest.RequestContext[] requestContext) {

            this.requestContext = requestContext;
        }

        public final Object invoke(Object o) {
            // Throws ClassCastException if the stream ever yields something other than a
            // StartablePluginHistory.
            StartablePluginHistory h = (StartablePluginHistory) o;

            return _startableServiceProfilerTools.createOccurrence(h, requestContext[0]);
        }
    }
}
