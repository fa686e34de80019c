/*
 * Supplies the startable-plugin details that ServerProfilerToolsBase needs to list, filter and
 * present profiling history. These are the StartablePluginHistory entity type, the query property
 * map, the profiler config type key, the known entry points and the JSON Occurrence mapping.
 * History beans serve as their own profiler data source. Every occurrence links to download and
 * delete paths under startableservices/history.
 */
package com.elnovio.api.rest.systemtools;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginDef;

import entity.StartablePluginHistory;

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

public class StartableServiceProfilerTools
    extends ServerProfilerToolsBase<ProfilerConfig, StartablePluginHistory, Occurrence>
{
  /**
   * Memoized, so the cluster's startable plugin names are read once on first use and the same
   * sorted set is returned afterwards.
   */
  private static Supplier<Set<String>> _allEntryPoints = Suppliers.memoize(StartableServiceProfilerTools::initAllEntryPoints);

  private static Set<String> initAllEntryPoints()
  {
    // The TreeSet keeps plugin names sorted and drops duplicates.
    return PLDependencies.getPluginConfig().getStartablePluginsForCluster().stream()
        .map(PluginDef::getName)
        .collect(Collectors.toCollection(TreeSet::new));
  }

  private static final LocklessLazyVar<QueryPropertiesConfig<StartablePluginHistory>> CONFIG = new LocklessLazyVar<QueryPropertiesConfig<StartablePluginHistory>>()
  {
    @Override
    protected QueryPropertiesConfig<StartablePluginHistory> init()
    {
      QueryPropertiesConfig<StartablePluginHistory> work = new QueryPropertiesConfig<>(StartablePluginHistory.TYPE.get());
      // Maps the API property names name, complete, server and start onto the matching
      // StartablePluginHistory columns; the map is frozen with getImmutableCopy before being
      // cached.
      QueryPropertiesConfig.populateConfigMaps(work, "name", StartablePluginHistory.TYPE.get(), StartablePluginHistory.PLUGINNAME_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "complete", StartablePluginHistory.TYPE.get(), StartablePluginHistory.COMPLETEDATE_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "server", StartablePluginHistory.TYPE.get(), StartablePluginHistory.SERVERID_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "start", StartablePluginHistory.TYPE.get(), StartablePluginHistory.STARTDATE_PROP.get(), true);
      return work.getImmutableCopy();
    }
  };

  @Override
  protected IEntityType getHistoryEntityType()
  {
    return StartablePluginHistory.TYPE.get();
  }

  @Override
  protected void applyRestrictions(Query<StartablePluginHistory> query, String entrypointName)
  {
    // The shared inbound-history restrictions come first; a null entry point leaves the query
    // unfiltered by plugin name.
    applyRestrictionsForInboundHistory(query);
    if (entrypointName != null)
    {
      query.compare(StartablePluginHistory.PLUGINNAME_PROP.get(), Relop.Equals, entrypointName);
    }
  }

  @Override
  protected ProfilerConfig getProfilerConfigTypeKey()
  {
    return ProfilerConfig.TC_SPPROFILERCONFIG;
  }

  @Override
  protected Set<String> getAllEntryPoints()
  {
    return _allEntryPoints.get();
  }

  @Override
  protected ProfilerDataSource getProfilerDataSource(@NotNull StartablePluginHistory result)
  {
    // StartablePluginHistory is itself a ProfilerDataSource, so the bean is returned unchanged.
    return result;
  }

  @Override
  protected boolean requiresForce(StartablePluginHistory history)
  {
    // Always false for this history type, whatever the bean holds.
    return false;
  }

  @Override
  public Occurrence createOccurrence(StartablePluginHistory history, RequestContext requestContext)
  {
    // The full occurrence is the standard one, since Occurrence is also this class's occurrence
    // type.
    return createStandardOccurrence(history, requestContext);
  }

  @Override
  public Occurrence createStandardOccurrence(StartablePluginHistory history, RequestContext requestContext)
  {
    Occurrence occurrence = new Occurrence();
    occurrence.setname(history.getName());
    occurrence.setid(getExternalIdForHistoryBean(history));
    occurrence.settype(getProfilerConfigTypeKey());
    occurrence.setcomplete(history.getCompleteDate());
    // Both links use the same history path built from the external id; the delete link differs
    // only by the extra "delete" argument.
    occurrence.set_links(LinkUtil.createLinks()
        .with("download", LinkUtil.createLinkForApiPath(requestContext, "startableservices/history/" + getExternalIdForHistoryBean(history)))
        .with("delete", LinkUtil.createLinkForApiPath(requestContext, "startableservices/history/" + getExternalIdForHistoryBean(history), "delete"))
    );
    occurrence.setserverId(history.getServerId());
    occurrence.setstart(history.getStartDate());
    return occurrence;
  }

  @Override
  @NotNull
  protected String getLinkRootPath()
  {
    return "startableservices";
  }

  @Override
  protected QueryPropertiesConfig<StartablePluginHistory> getHistoryConfig()
  {
    return CONFIG.get();
  }
}
