/*
 * Adapts the generic server profiler tools to REST call histories. The base class's query, delete
 * and listing methods call these overrides. The set of valid entry points comes from the REST path
 * tree and is computed once, on first use. The filter and sort property map is built lazily, once,
 * then frozen. Each RestCallHistory row becomes a JSON occurrence carrying download and delete
 * links keyed by its public id.
 */
package com.elnovio.api.rest.systemtools;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.rest.dispatch.PathHandlers;
import com.elnovio.pl.rest.dispatch.PathTree;
import com.elnovio.pl.rest.dispatch.handler.OperationHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.RestCallHistory;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerDataSource;
import gw.api.rest.RequestContext;
import gw.api.rest.framework.v1.LinkUtil;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.entity.IEntityType;
import gw.internal.xml.util.LocklessLazyVar;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence;
import jsonschema.gw.pl.system.server.profiler.rest.v1_0.RestOccurrence;

import org.jetbrains.annotations.NotNull;

import typekey.ProfilerConfig;

public class RestProfilerTools extends ServerProfilerToolsBase<ProfilerConfig, RestCallHistory, RestOccurrence> {
    /**
     * Memoized, so the first successful computation is kept for the life of the class. If the path
     * tree is not yet available at that moment, the empty set stays cached.
     */
    private static Supplier<Set<String>> _allEntryPoints = Suppliers.memoize(RestProfilerTools::initAllEntryPoints);

    /**
     * Maps each public filter or sort name to a RestCallHistory property. For example, a filter on
     * "path" compares against the HTTP operation column. The immutable copy keeps this shared
     * config from being changed by callers.
     */
    private static final LocklessLazyVar<QueryPropertiesConfig<RestCallHistory>> CONFIG = new LocklessLazyVar<QueryPropertiesConfig<RestCallHistory>>() {
        @Override
        protected QueryPropertiesConfig<RestCallHistory> init() {
            QueryPropertiesConfig<RestCallHistory> work = new QueryPropertiesConfig<>(RestCallHistory.TYPE.get());
            QueryPropertiesConfig.populateConfigMaps(work, "name", RestCallHistory.TYPE.get(), RestCallHistory.OPERATIONNAME_PROP.get(), true);
            QueryPropertiesConfig.populateConfigMaps(work, "complete", RestCallHistory.TYPE.get(), RestCallHistory.COMPLETEDATE_PROP.get(), true);
            QueryPropertiesConfig.populateConfigMaps(work, "server", RestCallHistory.TYPE.get(), RestCallHistory.SERVERNAME_PROP.get(), true);
            QueryPropertiesConfig.populateConfigMaps(work, "start", RestCallHistory.TYPE.get(), RestCallHistory.STARTDATE_PROP.get(), true);
            QueryPropertiesConfig.populateConfigMaps(work, "path", RestCallHistory.TYPE.get(), RestCallHistory.HTTPOPERATION_PROP.get(), true);
            QueryPropertiesConfig.populateConfigMaps(work, "traceability", RestCallHistory.TYPE.get(), RestCallHistory.TRACEABILITYID_PROP.get(), true);
            return work.getImmutableCopy();
        }
    };

    /**
     * Visits every node of the REST path tree and gathers the profiler key of each operation
     * handler, skipping null keys. The TreeSet sorts the names and merges duplicates, so two
     * handlers sharing one key yield a single entry point. Returns an empty set when the supplier
     * or the tree is absent.
     */
    private static Set<String> initAllEntryPoints() {
        final TreeSet<String> operations = new TreeSet<>();
        if (PLDependencies.getRestPathTreeSupplier() != null) {
            final PathTree<PathHandlers> pathTree = PLDependencies.getRestPathTreeSupplier().getTree();
            if (pathTree != null) {
                pathTree.visit(ph -> operations.addAll(
                        ph.getOperations()
                                .values().stream()
                                .map(OperationHandler::getProfilerKey)
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList())));
            }
        }
        return operations;
    }

    @Override
    protected ProfilerConfig getProfilerConfigTypeKey() {
        return ProfilerConfig.TC_RESTPROFILERCONFIG;
    }

    @Override
    protected Set<String> getAllEntryPoints() {
        // Backs the base class's isValidEntryPoint and getEntryPoints, so an entry point missing
        // from this set is rejected as not found.
        return _allEntryPoints.get();
    }

    @Override
    protected ProfilerDataSource getProfilerDataSource(@NotNull RestCallHistory history) {
        // The history row itself is the profiler data source that the base class zips for
        // download.
        return history;
    }

    @Override
    protected QueryPropertiesConfig<RestCallHistory> getHistoryConfig() {
        return CONFIG.get();
    }

    @Override
    @NotNull
    protected String getLinkRootPath() {
        // Prefix for links built in the base class, such as "rest/entrypoints/<name>/config" or
        // "rest/history/<id>?force=true".
        return "rest";
    }

    @Override
    protected IEntityType getHistoryEntityType() {
        return RestCallHistory.TYPE.get();
    }

    /**
     * Builds the REST-specific occurrence. Beyond the base fields it adds the HTTP path and
     * traceability id. The download and delete links both target rest/history/<public id>, and the
     * delete link is tagged "delete".
     */
    @Override
    public RestOccurrence createOccurrence(RestCallHistory history, RequestContext requestContext) {
        RestOccurrence restOccurrence = new RestOccurrence();
        restOccurrence.setname(history.getOperationName());
        restOccurrence.setid(getExternalIdForHistoryBean(history));
        restOccurrence.settype(getProfilerConfigTypeKey());
        restOccurrence.setcomplete(history.getCompleteDate());
        restOccurrence.set_links(LinkUtil.createLinks()
                .with("download", LinkUtil.createLinkForApiPath(requestContext, "rest/history/" + getExternalIdForHistoryBean(history)))
                .with("delete", LinkUtil.createLinkForApiPath(requestContext, "rest/history/" + getExternalIdForHistoryBean(history), "delete")));
        restOccurrence.setserverId(history.getServerName());
        restOccurrence.setstart(history.getStartDate());
        restOccurrence.sethttpPath(history.getHttpOperation());
        restOccurrence.settraceabilityId(history.getTraceabilityId());
        return restOccurrence;
    }

    /**
     * Same mapping as createOccurrence, but limited to the base Occurrence fields, so the HTTP
     * path and traceability id are left out.
     */
    @Override
    public Occurrence createStandardOccurrence(RestCallHistory history, RequestContext requestContext) {
        Occurrence restOccurrence = new Occurrence();
        restOccurrence.setname(history.getOperationName());
        restOccurrence.setid(getExternalIdForHistoryBean(history));
        restOccurrence.settype(getProfilerConfigTypeKey());
        restOccurrence.setcomplete(history.getCompleteDate());
        restOccurrence.set_links(LinkUtil.createLinks()
                .with("download", LinkUtil.createLinkForApiPath(requestContext, "rest/history/" + getExternalIdForHistoryBean(history)))
                .with("delete", LinkUtil.createLinkForApiPath(requestContext, "rest/history/" + getExternalIdForHistoryBean(history), "delete")));
        restOccurrence.setserverId(history.getServerName());
        restOccurrence.setstart(history.getStartDate());
        return restOccurrence;
    }

    /**
     * Keeps only histories whose profiler data is not null. A non-null entry point further
     * requires an exact operation name match, while null leaves all entry points in the query.
     */
    @Override
    protected void applyRestrictions(Query<RestCallHistory> query, String entrypoint) {
        applyRestrictionsForInboundHistory(query);
        if (entrypoint != null) {
            query.compare(RestCallHistory.OPERATIONNAME_PROP.get(), Relop.Equals, entrypoint);
        }
    }
}
