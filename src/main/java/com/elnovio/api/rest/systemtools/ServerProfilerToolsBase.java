package com.elnovio.api.rest.systemtools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.InboundHistory;
import entity.KeyableBean;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerStacksDownloaderUploader;
import gw.api.rest.RequestContext;
import gw.api.rest.exceptions.BadInputException;
import gw.api.rest.exceptions.NotFoundException;
import gw.api.rest.framework.v1.LinkUtil;
import gw.api.rest.framework.v1.PageInfo;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.api.rest.framework.v1.QueryUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.transaction.Transaction;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jsonschema.gw.pl.framework.linking.v1_0.LinkObject;
import jsonschema.gw.pl.framework.linking.v1_0.Links;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointConfig;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointPage;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointPageRow;
import jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import typekey.ProfilerConfig;

/**
 * Base class for the server profiler tools REST API.
 * <p>
 * C is the profiler config type key, H the history entity and O the occurrence type.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class ServerProfilerToolsBase<C extends ProfilerConfig, H extends KeyableBean, O> {


    public ServerProfilerToolsBase() {
    }

    // These three checks ask the current database; the matching EntryPointConfig fields are left
    // unset when the database lacks the feature.
    public static boolean supportsQueryOptimizerTracing() {
        return DatabaseDependencies.getDatabase().getDBSupport().supportsQueryOptimizerTracing();
    }

    public static boolean supportsExtendedQueryTracing() {
        return DatabaseDependencies.getDatabase().getDBSupport().supportsExtendedQueryTracing();
    }

    public static boolean supportsDbmsCounterSnapshot() {
        return DatabaseDependencies.getDatabase().getDBSupport().supportsDbmsCounterSnapshot();
    }

    protected abstract C getProfilerConfigTypeKey();

    /**
     * @return all known entry points
     */
    protected abstract Set<String> getAllEntryPoints();

    /**
     * @return the base path for a request. E.g. "rest".
     */
    @NotNull
    protected abstract String getLinkRootPath();

    protected abstract ProfilerDataSource getProfilerDataSource(@NotNull H history);

    protected abstract QueryPropertiesConfig<H> getHistoryConfig();

    /**
     * Return the history entities for the provided filter criteria
     *
     * @param entrypoint    The entry point
     * @param page          Paging information to set in the response
     * @param filterStrings Filters to apply to the history query
     * @param sortStrings   Sorting to apply to the history query
     * @return Stream of requested history entities
     */
    public Stream<H> getHistories(@Nullable String entrypoint, PageInfo page, List<String> filterStrings, List<String> sortStrings) {
        // A null entry point is allowed and means histories of all entry points; an unknown one is
        // reported as not found rather than giving an empty list.
        if (entrypoint != null && !isValidEntryPoint(entrypoint)) {
            throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetEntryPointConfig.InvalidEntryPoint", entrypoint));
        }

        final Query<H> query = Queries.createQuery(getHistoryEntityType());
        applyRestrictions(query, entrypoint);
        return QueryUtil.performQuery(page, query, filterStrings, sortStrings, getHistoryConfig());
    }

    /**
     * Delete the history records based on the query parameters.
     *
     * @param entrypoint   The entry point.
     * @param filterString Filters to apply
     * @param force        Whether to also delete histories whose completion date is not set
     * @return the {@link DeleteHistoryOccurrencesResult}
     */
    public DeleteHistoryOccurrencesResult deleteOccurrencesForAllEntryPoints(@Nullable String entrypoint, List<String> filterString, Boolean force, RequestContext requestContext) {
        // isValidEntryPoint accepts null, so a null entry point passes and the delete spans every
        // entry point.
        if (!isValidEntryPoint(entrypoint)) {
            throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetEntryPointConfig.InvalidEntryPoint", entrypoint));
        }

        final Query<H> query = Queries.createQuery(getHistoryEntityType());
        applyRestrictions(query, entrypoint);
        DeleteHistoryOccurrencesResult rtn = new DeleteHistoryOccurrencesResult();
        // All matching histories are handled in one new bundle, so their removals are committed
        // together; a null force counts as false.
        Transaction.runWithNewBundle(bundle ->
                QueryUtil.performQuery(new PageInfo(), query, filterString, Collections.emptyList(), getHistoryConfig())
                        .forEach(h -> deleteHistory(bundle.add(h), rtn, force != null && force, requestContext)));
        return rtn;
    }

    // A history is removed when forced or when it does not require force. Otherwise it stays, and
    // the result gets a link keyed by its external ID that repeats the delete with force=true.
    void deleteHistory(final H history, final DeleteHistoryOccurrencesResult rtn, boolean force, RequestContext requestContext) {
        final String externalId = getExternalIdForHistoryBean(history);
        if (force || !requiresForce(history)) {
            markHistoryDeleted(history);
            rtn.addToDeleteAttemptedOccurrenceIds(externalId);
        } else {
            Links links = rtn.get_links();
            // The links object is created only for the first skipped history, so a result with
            // nothing skipped has no links.
            if (links == null) {
                links = new Links();
                rtn.set_links(links);
            }
            LinkObject link = LinkUtil.createLinkForApiPath(
                    requestContext,
                    getLinkRootPath() +
                            "/history/" +
                            externalId +
                            "?force=true", "delete");
            links.setAdditionalProperty(externalId, link);
        }
    }

    /**
     * Delete the history record if possible.
     *
     * @param id    ID of the history record.
     * @param force Whether to also delete the history if its completion date is not set
     */
    public void deleteProfilerAnalysisOccurrence(String id, Boolean force) {
        // Lookup, force check and removal all run in one new bundle.
        Transaction.runWithNewBundle(bundle -> {
            final H keyableBean = (H) getHistoryBeanForExternalId(id, bundle);
            if (keyableBean == null) {
                throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetProfilerAnalysisForId.HistoryMissingForOccurrenceId", id));
            } else if (requiresForce(keyableBean)) {
                // An incomplete history is deleted only when force is explicitly true; null counts
                // as false.
                if (force == null || !force) {
                    throw new BadInputException(DisplayKey.get("Rest.API.ServerProfilerTools.DeleteProfilerAnalysisForId.ProfilingIncompleteForOccurrenceId", id));
                }
            }
            markHistoryDeleted(keyableBean);
        });

    }

    // Only InboundHistory is handled here; any other history type throws, so subclasses with other
    // types must override. A history needs force while its completion date is unset.
    protected boolean requiresForce(H history) {
        if (history instanceof InboundHistory) {
            return ((InboundHistory) history).getCompleteDate() == null;
        }
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Returns a zipped file with all profiler analysis data for the given History.
     *
     * @param id the ID of the history
     * @return the compressed stream
     */
    public byte[] getProfilerAnalysisForId(String id) {
        try {
            // The bundle is only used to read the history; nothing is committed in this method.
            final Bundle bundle = Transaction.newBundle();
            final H keyableBean = (H) getHistoryBeanForExternalId(id, bundle);
            if (keyableBean == null) {
                throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetProfilerAnalysisForId.HistoryMissingForOccurrenceId", id));
            }
            ByteArrayOutputStream baos = ProfilerStacksDownloaderUploader.zipProfilerStacks(getProfilerDataSource(keyableBean));
            return baos.toByteArray();
        } catch (NotFoundException enf) {
            throw enf;
        } catch (Throwable e) {
            throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetProfilerAnalysisForId.HistoryMissingForOccurrenceId", id));
        }
    }

    /**
     * Get the entry points based on whether they are configured or not.
     *
     * @param profilingOn    true for entry points with profiling enabled, false for entry points
     *                       without a config, null for all entry points
     * @param requestContext The request context
     * @return A page of entry points
     */
    public EntryPointPage getEntryPoints(Boolean profilingOn, RequestContext requestContext) {
        // The entry points are an in-memory stream, not a database query; the fetch limit is
        // raised to Integer.MAX_VALUE for them.
        final PageInfo pageInfo = new PageInfo(requestContext).withFetchLimit(Integer.MAX_VALUE);
        Stream<String> entryPoints;
        if (Boolean.TRUE.equals(profilingOn)) {
            // TRUE lists only entry points whose stored config has profiling on.
            List<entity.ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(getProfilerConfigTypeKey(), null, Boolean.TRUE);
            entryPoints = profilerConfigs.stream().map(entity.ProfilerConfig::getEntryPoint);
        } else if (Boolean.FALSE.equals(profilingOn)) {
            // first find all entry points with configs
            Set<String> configed = ProfilerConfiguration.getProfilerConfigs(getProfilerConfigTypeKey(), null).stream()
                    .map(entity.ProfilerConfig::getEntryPoint)
                    .collect(Collectors.toSet());
            // FALSE excludes every entry point that has a config at all, even one with profiling
            // switched off.
            entryPoints = getAllEntryPoints().stream().filter(e -> !configed.contains(e));
        } else {
            entryPoints = getAllEntryPoints().stream();
        }

        // Only the "entrypoint" filter field is accepted, compared as a string against the name
        // itself; no sorting is applied, so the order is that of the source stream.
        Stream<String> items = QueryUtil.filterStream(entryPoints,
                QueryUtil.parseFilters((List<String>) requestContext.getQueryParameterValue("filter"), Collections.singletonMap("entrypoint", QueryUtil.STRING_PARSE)),
                Collections.emptyList(),
                pageInfo,
                Collections.emptyMap(),
                Collections.singletonMap("entrypoint", (Function<String, Stream<? extends Comparable>>) Stream::of));


        return EntryPointPage.wrap(pageInfo.createPage(items.map(e -> createEntryPointPageRow(e, requestContext))));
    }

    // Returns the stored config or, when none exists, a config with everything off that may be
    // transient.
    entity.ProfilerConfig getProfilerConfig(String entryPointCode) {
        return ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(getProfilerConfigTypeKey(), entryPointCode);
    }

    EntryPointConfig getEntryPointConfigForProfilerConfig(entity.ProfilerConfig profilerConfig) {
        EntryPointConfig entryPointConfig = new EntryPointConfig();
        // A null config yields an EntryPointConfig with every field unset.
        if (profilerConfig != null) {
            entryPointConfig.setprofiling(profilerConfig.isProfilerEnabled());
            entryPointConfig.setstackTraceTracking(profilerConfig.isStackTraceTracking());
            if (supportsQueryOptimizerTracing()) {
                entryPointConfig.setqueryOptimizerTracing(profilerConfig.isQueryOptimizerTracing());
            }
            if (supportsExtendedQueryTracing()) {
                entryPointConfig.setextendedQueryTracing(profilerConfig.isExtendedQueryTracing());
            }
            if (supportsDbmsCounterSnapshot()) {
                entryPointConfig.setdiffDBMSInstrumentationCounters(profilerConfig.isDiffDbmsCounters());
                entryPointConfig.setdbmsInstrumentationCaptureThresholdInMillis(profilerConfig.getDbmsCounterThresholdMs());
            }
        }
        return entryPointConfig;
    }

    /**
     * Get the config for the given entry point
     *
     * @param entrypoint The entry point.
     * @return entry point configuration
     */
    public EntryPointConfig getEntryPointConfig(String entrypoint) {
        if (!isValidEntryPoint(entrypoint)) {
            throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetEntryPointConfig.InvalidEntryPoint", entrypoint));
        }
        /**
         * Get any profiler config. This may return db bean or transient bean.
         * If db bean it may or may not be active
         */
        entity.ProfilerConfig profilerConfig = getProfilerConfig(entrypoint);
        return getEntryPointConfigForProfilerConfig(profilerConfig);
    }

    /**
     * Update the EntryPointConfig for the given entry point code,
     * using the passed in json object as the source of values.
     *
     * @param entrypoint The entry point.
     * @param jsonbody   The new entry point configuration.
     * @return the update entry point configuration
     */
    public EntryPointConfig updateConfigurationForEntryPoint(String entrypoint, EntryPointConfig jsonbody) {
        if (!isValidEntryPoint(entrypoint)) {
            throw new NotFoundException(DisplayKey.get("Rest.API.ServerProfilerTools.GetEntryPointConfig.InvalidEntryPoint", entrypoint));
        }

        /**
         * Get only persistent profiler config
         */
        entity.ProfilerConfig profilerConfig = ProfilerConfiguration.getProfilerConfig(getProfilerConfigTypeKey(), entrypoint);
        // Creating a config needs an explicit profiling flag; this rejects such a request before
        // any builder work.
        if (profilerConfig == null && jsonbody.getprofiling() == null) {
            throw new BadInputException(
                    DisplayKey.get("Rest.API.ServerProfilerTools.PatchEntryPointConfig.InvalidEntryPointConfig", entrypoint));
        }

        final ProfilerConfiguration.ProfilerConfigBuilder profilerConfigBuilder = new ProfilerConfiguration.ProfilerConfigBuilder(getProfilerConfigTypeKey(), entrypoint);
        // if profiling is disabled don't pay attention to any other parameters
        if (Boolean.FALSE == jsonbody.getprofiling()) {
            profilerConfigBuilder.withProfilerEnabled(Boolean.FALSE);
        } else {
            if (jsonbody.getprofiling() != null) {
                profilerConfigBuilder.withProfilerEnabled(jsonbody.getprofiling());
            }
            if (jsonbody.getstackTraceTracking() != null) {
                profilerConfigBuilder.withStackTraceTracking(jsonbody.getstackTraceTracking());
            }
            if (jsonbody.getextendedQueryTracing() != null) {
                profilerConfigBuilder.withExtendedQueryTracing(jsonbody.getextendedQueryTracing());
            }
            if (jsonbody.getqueryOptimizerTracing() != null) {
                profilerConfigBuilder.withQueryOptimizerTracing(jsonbody.getqueryOptimizerTracing());
            }
            if (jsonbody.gethiResClock() != null) {
                profilerConfigBuilder.withHiResClock(jsonbody.gethiResClock());
            }
            if (jsonbody.getdiffDBMSInstrumentationCounters() != null) {
                profilerConfigBuilder.withDiffDbmsCounters(jsonbody.getdiffDBMSInstrumentationCounters());
            }
            if (jsonbody.getdbmsInstrumentationCaptureThresholdInMillis() != null) {
                profilerConfigBuilder.withDbmsCounterThresholdMs(jsonbody.getdbmsInstrumentationCaptureThresholdInMillis());
            }
        }
        if (profilerConfig == null) {
            // a new config needs an explicit profiling flag
            if (profilerConfigBuilder.getProfilerEnabled() == null) {
                throw new BadInputException(
                        DisplayKey.get("Rest.API.ServerProfilerTools.PatchEntryPointConfig.InvalidEntryPointConfig", entrypoint));
            }
            ProfilerConfiguration.createProfilerConfigWithValues(profilerConfigBuilder);
        } else {
            // An existing config that is switched off cannot take other options unless the request
            // also sets the profiling flag.
            if (profilerConfigBuilder.getProfilerEnabled() == null && !profilerConfig.isProfilerEnabled()) {
                throw new BadInputException(
                        DisplayKey.get("Rest.API.ServerProfilerTools.PatchEntryPointConfig.InvalidEntryPointConfig", entrypoint));
            }
            // update the profiler config as usual
            ProfilerConfiguration.updateProfilerConfigWithValues(profilerConfigBuilder);
        }
        // Reads the config back so the response shows what is stored after the change.
        return getEntryPointConfig(entrypoint);
    }

    /**
     * Return an DB IEntityType for the History Bean type
     */
    protected abstract IEntityType getHistoryEntityType();

    protected abstract O createOccurrence(H glue, RequestContext requestContext);

    public abstract Occurrence createStandardOccurrence(H glue, RequestContext requestContext);

    protected abstract void applyRestrictions(Query<H> query, String entrypoint);

    // Null is valid and stands for all entry points.
    public boolean isValidEntryPoint(String entryPoint) {
        return entryPoint == null || getAllEntryPoints().contains(entryPoint);
    }

    private EntryPointPageRow createEntryPointPageRow(String entryPoint, RequestContext requestContext) {
        EntryPointPageRow row = new EntryPointPageRow();
        row.setname(entryPoint);
        Links links = new Links();
        // The entry point name is encoded so characters in it do not change the link path.
        links.setAdditionalProperty("config", LinkUtil.createLinkForApiPath(requestContext,
                getLinkRootPath() + "/entrypoints/" + LinkUtil.encode(entryPoint) + "/config"));
        links.setAdditionalProperty("history", LinkUtil.createLinkForApiPath(requestContext,
                getLinkRootPath() + "/entrypoints/" + LinkUtil.encode(entryPoint) + "/history"));
        row.set_links(links);

        return row;
    }

    void applyRestrictionsForInboundHistory(Query<H> query) {
        // Only histories with profiler data count; those without it are never listed or deleted in
        // bulk.
        query.compare(InboundHistory.PROFILERDATA_PROP.get(), Relop.NotEquals, null);
    }

    // The public ID serves as the external ID in links and responses.
    String getExternalIdForHistoryBean(KeyableBean history) {
        return history.getPublicID();
    }

    // Finds a history by external ID and adds it to the given bundle; returns null when none is
    // found.
    protected KeyableBean getHistoryBeanForExternalId(String id, Bundle bundle) {
        // an id of the form "<prefix>:<number>" is first looked up by key in the global cache
        final String[] parts = id.split(":", 2);
        // Example: "abc:42" is tried as key 42 of the history type; "abc:x" or "abc:4:2" fail to
        // parse and go to the public ID lookup.
        if (parts.length == 2) {
            try {
                final Long historyEntityOid = Long.parseLong(parts[1]);
                final Key historyEntityKey = new Key(getHistoryEntityType(), historyEntityOid);
                KeyableBean result = PLDependencies.getGlobalCache().getBean(historyEntityKey);
                // The cached bean is used only when its public ID equals the whole ID, so a key
                // match whose public ID differs falls through to the public ID lookup.
                if (result != null && id.equals(result.getPublicID())) {
                    return bundle.add(result);
                }
            } catch (NumberFormatException ignore) {
                // not a numeric key; fall back to the public id lookup
            }
        }
        // otherwise look the history up by its public id
        KeyableBean result = PLDependencies.getCoreFinder().baseFindByPublicId(getHistoryEntityType(), id);

        return result == null ? null : bundle.add(result);
    }

    // Removal happens in the caller's bundle and takes effect when that bundle commits.
    protected void markHistoryDeleted(H history) {
        history.remove();
    }
}
