/*
 * Exposes profiler history for Gosu servlet calls by plugging GosuServletCallHistory rows into
 * ServerProfilerToolsBase, supplying the entity type, the query filter, the mapping from URL
 * parameters to entity properties, the profiler config type key, the known entry points, and the
 * REST Occurrence built for each row. Two static values are shared by every instance and built
 * lazily on first use. The first is the sorted set of servlet type names. The second is the
 * immutable query-parameter config. Entry-point names double as filter values, since
 * applyRestrictions matches them against the stored servlet type.
 */
package com.elnovio.api.rest.systemtools;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.system.servlet.GosuServlet;

import entity.GosuServletCallHistory;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerDataSource;
import gw.api.rest.RequestContext;
import gw.api.rest.framework.v1.LinkUtil;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.entity.IEntityType;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence;

import org.jetbrains.annotations.NotNull;

import typekey.ProfilerConfig;

public class GosuServletProfilerTools extends ServerProfilerToolsBase<ProfilerConfig, GosuServletCallHistory, Occurrence> {

  /**
   * Suppliers.memoize runs initAllEntryPoints once, on the first get, and then serves that same
   * set, so servlets registered after that first call are not listed.
   */
  private static Supplier<Set<String>> _allEntryPoints = Suppliers.memoize(GosuServletProfilerTools::initAllEntryPoints);

  private static Set<String> initAllEntryPoints() {
    // Collecting into a TreeSet sorts the type names and removes duplicates, so two servlets whose
    // types share a name give one entry point.
    return GosuServlet.getAllServlets().map(e -> e.getType().getName()).collect(Collectors.toCollection(TreeSet::new));
  }

  /**
   * Built once, by init() on the first get, and then shared by all instances.
   */
  private final static LocklessLazyVar<QueryPropertiesConfig<GosuServletCallHistory>> CONFIG = new LocklessLazyVar<QueryPropertiesConfig<GosuServletCallHistory>>() {

    @Override
    protected QueryPropertiesConfig<GosuServletCallHistory> init() {
      QueryPropertiesConfig<GosuServletCallHistory> work = new QueryPropertiesConfig<>(GosuServletCallHistory.TYPE.get());
      // now create the urlParam to bean property mappings
      QueryPropertiesConfig.populateConfigMaps(work, "name", GosuServletCallHistory.TYPE.get(), GosuServletCallHistory.GOSUSERVLETTYPE_PROP.get(), true);
      // The URL parameters name, complete, server and start map to the servlet type, completion
      // date, server name and start date, in that order.
      QueryPropertiesConfig.populateConfigMaps(work, "complete", GosuServletCallHistory.TYPE.get(), GosuServletCallHistory.COMPLETEDATE_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "server", GosuServletCallHistory.TYPE.get(), GosuServletCallHistory.SERVERNAME_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "start", GosuServletCallHistory.TYPE.get(), GosuServletCallHistory.STARTDATE_PROP.get(), true);
      // Returning an immutable copy keeps callers from changing the shared static config.
      return work.getImmutableCopy();
    }

  };

  @Override
  protected IEntityType getHistoryEntityType() {
    return GosuServletCallHistory.TYPE.get();
  }

  @Override
  protected void applyRestrictions(Query<GosuServletCallHistory> query, String entrypointName) {
    // The base class's inbound-history restriction comes first. A null entrypointName adds no
    // further filter, so every servlet's history matches.
    applyRestrictionsForInboundHistory(query);
    if (entrypointName != null) {
      query.compare(GosuServletCallHistory.GOSUSERVLETTYPE_PROP.get(), Relop.Equals, entrypointName);
    }
  }


  @Override
  protected ProfilerConfig getProfilerConfigTypeKey() {
    return ProfilerConfig.TC_GOSUSERVLETPROFILERCONFIG;
  }

  @Override
  protected Set<String> getAllEntryPoints() {
    return _allEntryPoints.get();
  }

  @Override
  protected ProfilerDataSource getProfilerDataSource(@NotNull GosuServletCallHistory results) {
    // The history row itself serves as the profiler data source, because GosuServletCallHistory is
    // a ProfilerDataSource.
    return results;
  }

  @Override
  protected QueryPropertiesConfig<GosuServletCallHistory> getHistoryConfig() {
    return CONFIG.get();
  }

  @Override
  public Occurrence createOccurrence(GosuServletCallHistory history, RequestContext requestContext) {
    Occurrence occurrence = new Occurrence();
    occurrence.setid(getExternalIdForHistoryBean(history));
    occurrence.setname(history.getGosuServletType());
    occurrence.settype(getProfilerConfigTypeKey());
    occurrence.setcomplete(history.getCompleteDate());
    // Both links use the path "gosuservlets/history/<externalId>". For id abc, download points to
    // gosuservlets/history/abc, and delete points to the same path with the extra "delete"
    // argument.
    occurrence.set_links(LinkUtil.createLinks()
        .with("download", LinkUtil.createLinkForApiPath(requestContext, "gosuservlets/history/" + getExternalIdForHistoryBean(history)))
        .with("delete", LinkUtil.createLinkForApiPath(requestContext, "gosuservlets/history/" + getExternalIdForHistoryBean(history), "delete"))
    );
    occurrence.setserverId(history.getServerName());
    occurrence.setstart(history.getStartDate());
    return occurrence;
  }

  @Override
  public Occurrence createStandardOccurrence(GosuServletCallHistory history, RequestContext requestContext) {
    // The standard and full representations are the same for servlet history.
    return createOccurrence(history, requestContext);
  }

  @NotNull
  @Override
  protected String getLinkRootPath() {
    // Must match the "gosuservlets" prefix used to build the links in createOccurrence.
    return "gosuservlets";
  }
}
