package gw.api.rest.pl.system.v1.server.profiler;

import com.elnovio.api.rest.systemtools.MessageDestinationsProfilerTools;

import entity.InstrumentedMessage;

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
 * Suppressed because the history stream is held as a raw Stream, so mapping it to occurrences is
 * unchecked.
 */
@SuppressWarnings("rawtypes")
public class MessageDestinationsAPIHandler implements gw.lang.reflect.gs.IGosuClassObject {

    /**
     * Each handler instance creates and owns its own tools object, and the inner block below
     * reaches it through the enclosing instance.
     */
    MessageDestinationsProfilerTools _messageDestinationsProfilerTools
            = new MessageDestinationsProfilerTools();

    static {
        // Runs once when the class is loaded, before any handler method or nested class is used.
        Bootstrap.init();
    }

    /**
     * @return The overall list of message destination entry points.
     */
    public EntryPointPage getMessageDestinationEntryPoints(
            Boolean profilingEnabled,
            RequestContext requestContext) {

        return _messageDestinationsProfilerTools.getEntryPoints(profilingEnabled, requestContext);

    }

    /**
     * @param entrypoint The message destination entry point.
     * @return The configuration for the given message destination entry point.
     */
    public EntryPointConfig getConfigurationForMessageDestinationEntryPoint(
            String entrypoint,
            RequestContext requestContext) {

        return _messageDestinationsProfilerTools.getEntryPointConfig(entrypoint);
    }

    /**
     * @param entrypoint The message destination entry point.
     * @return The updated configuration for the given message destination entry point.
     */
    public EntryPointConfig updateConfigurationForMessageDestinationEntryPoint(
            String entrypoint,
            EntryPointConfig body) {

        return _messageDestinationsProfilerTools.updateConfigurationForEntryPoint(entrypoint, body);
    }

    /**
     * @param entrypoint The message destination entry point.
     * @param filter optional filter parameter used to limit the items to those that match the filter
     * @param sort optional parameter used to sort items by one or more properties, in ascending or descending order
     */
    public HistoryPage getOccurrencesForMessageDestinationEntryPoint(
            String entrypoint,
            List<String> filter,
            List<String> sort,
            RequestContext requestContext) {

        // The context is held in an array so the block below can capture it
        RequestContext[] requestContexts = new RequestContext[] {requestContext};
        // The page info is built first because getHistories needs it for paging, and the same
        // instance later turns the mapped stream into the page.
        PageInfo pageInfo = new PageInfo(requestContexts[0]);
        Stream messages = _messageDestinationsProfilerTools.getHistories(entrypoint, pageInfo, filter, sort);
        // The block keeps a reference to the same array, so it reads the context in slot 0 each
        // time it is invoked rather than copying it at construction.
        block_0_ occurrenceBlock = new block_0_(requestContexts);
        // Stream.map is lazy, so createOccurrence runs for each message only as createPage
        // consumes the stream, and only for the messages it actually pulls.
        return HistoryPage.wrap(pageInfo.createPage(messages.map(
                new ProxyFor_2264301921361972227(occurrenceBlock))));
    }

    /**
     * @param entrypoint The message destination entry point.
     * @param filter optional filter parameter used to limit the items to those that match the filter
     * @param force If true, profiler analysis for profiling data that is in progress collecting information, will be reset/deleted.
     *              Otherwise this tool will only delete profiler analysis data that has finished collecting information
     */
    public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForMessageDestinationEntryPoint(
            String entrypoint,
            List<String> filter,
            Boolean force,
            RequestContext requestContext) {

        return _messageDestinationsProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint,
                filter, force, requestContext);
    }

    /**
     * @param entrypoint The message destination entry point.
     * @param filter optional filter parameter used to limit the items to those that match the filter
     * @param sort optional parameter used to sort items by one or more properties, in ascending or descending order
     */
    public HistoryPage getOccurrencesForAllMessageDestinationEntryPoints(
            String entrypoint,
            List<String> filter,
            List<String> sort,
            RequestContext requestContext) {

        // Passes every argument through unchanged, so this returns exactly what the single entry
        // point query returns for the same input.
        return getOccurrencesForMessageDestinationEntryPoint(entrypoint, filter, sort, requestContext);
    }

    /**
     * @param entrypoint The message destination entry point.
     * @param filter optional filter parameter used to limit the items to those that match the filter
     * @param force If true, profiler analysis for profiling data that is in progress collecting information, will be reset/deleted.
     *              Otherwise this tool will only delete profiler analysis data that has finished collecting information
     */
    public DeleteHistoryOccurrencesResult deleteProfilerAnalysisForAllMessageDestinationEntryPoints(
            String entrypoint,
            List<String> filter,
            Boolean force,
            RequestContext requestContext) {

        return _messageDestinationsProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint,
                filter, force, requestContext);
    }

    /**
     * @param occurrenceId The identifier of the occurrence.
     * @return profiler data that has finished collecting statistics for the given occurrence
     */
    public byte[] getProfilerAnalysisForMessageDestinationOccurrence(
            String occurrenceId) {

        return _messageDestinationsProfilerTools.getProfilerAnalysisForId(occurrenceId);
    }

    /**
     * @param occurrenceId The identifier of the occurrence.
     * @param force If true, profiler analysis for in progress profiling data is force deleted, otherwise
     *              only the profiler analysis for completed profiler runs may be deleted
     */
    public void deleteProfilerAnalysisForMessageDestinationOccurrence(
            String occurrenceId,
            Boolean force) {

        _messageDestinationsProfilerTools.deleteProfilerAnalysisOccurrence(occurrenceId, force);
    }

    /**
     * Reports the runtime type of this handler, as the IGosuClassObject contract requires.
     */
    public gw.lang.reflect.IType getIntrinsicType() {
        return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
    }

    /**
     * Wraps a block as a java.util.function.Function so it can be handed to Stream.map; each apply
     * forwards one InstrumentedMessage to the block.
     */
    public static class ProxyFor_2264301921361972227 implements Function<InstrumentedMessage, Occurrence>, gw.lang.reflect.gs.IGosuClassObject {

        final gw.lang.function.IBlock _block;

        static final String FUNCTION_TYPE_NAME = "java.util.function.Function<entity.InstrumentedMessage, jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence>";

        static {
            Bootstrap.init();
        }

        public ProxyFor_2264301921361972227(gw.lang.function.IBlock block) {
            _block = block;
        }

        /**
         * Delegates to the wrapped block, so the proxy prints exactly as the block does.
         */
        public String toString() {
            return _block.toString();
        }

        public Occurrence apply(InstrumentedMessage arg) {
            Object ret = _block.invokeWithArgs(new Object[] {
                    arg});

            // An Occurrence or null is returned as is; any other result is converted through the
            // runtime coercer to the Occurrence type looked up by its full name.
            return (ret instanceof Occurrence || ret == null) ? (Occurrence) ret : (Occurrence) gw.internal.gosu.ir.transform.expression.TypeAsTransformer.coerceValue(ret, TypeSystem.getByFullName("jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence", "_default_"), gw.lang.parser.coercers.RuntimeCoercer.instance());
        }

        public gw.lang.reflect.IType getIntrinsicType() {
            return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
        }

    }

    /**
     * An inner class rather than a static one, so invoke can use the enclosing handler's tools
     * field; one instance is made per occurrence query.
     */
    public class block_0_ extends gw.lang.function.Function1  {

        private final gw.api.rest.RequestContext[] requestContext;
        public block_0_(final gw.api.rest.RequestContext[] requestContext) {

            this.requestContext = requestContext;
        }

        public final Object invoke(Object o) {
            // Throws ClassCastException if the history stream yields anything other than an
            // InstrumentedMessage.
            InstrumentedMessage h = (InstrumentedMessage) o;

            return _messageDestinationsProfilerTools.createOccurrence(h, requestContext[0]);
        }
    }
}
