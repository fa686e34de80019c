/*
 * Exposes profiler history stored on InstrumentedMessage rows through ServerProfilerToolsBase,
 * where each entry point is a messaging destination. Destination names, keyed by their integer
 * IDs, are read once from the messaging configuration and cached statically. Callers list and
 * filter by name, and applyRestrictions turns a name back into its ID for the query. A row counts
 * as history only while its profiler data is non-null. Deleting a row clears that data and leaves
 * the row in place, and a row with no end time requires force.
 */
package com.elnovio.api.rest.systemtools;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;

import entity.InstrumentedMessage;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerDataSource;
import gw.api.rest.RequestContext;
import gw.api.rest.framework.v1.LinkUtil;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.entity.IEntityType;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence;

import org.jetbrains.annotations.NotNull;

import typekey.ProfilerConfig;

public class MessageDestinationsProfilerTools extends ServerProfilerToolsBase<ProfilerConfig, InstrumentedMessage, Occurrence> {

  /**
   * Memoized, so the destination configuration is read on the first get only, and later
   * destination changes are not reflected.
   */
  private static Supplier<Map<Integer, String>> _allEntryPoints = Suppliers.memoize(MessageDestinationsProfilerTools::initAllEntryPoints);

  private static Map<Integer, String> initAllEntryPoints() {
    // Collectors.toMap throws IllegalStateException if two destinations share an ID, and throws
    // NullPointerException if a name is null.
    return Arrays.stream(PLDependencies.getMessagingConfiguration().getDestinations()).collect(Collectors.toMap(DestinationConfig::getDestID, DestinationConfig::getName));
  }
  private final static LocklessLazyVar<QueryPropertiesConfig<InstrumentedMessage>> CONFIG = new LocklessLazyVar<QueryPropertiesConfig<InstrumentedMessage>>() {

    @Override
    protected QueryPropertiesConfig<InstrumentedMessage> init() {
      QueryPropertiesConfig<InstrumentedMessage> work = new QueryPropertiesConfig<>(InstrumentedMessage.TYPE.get());
      // now create the urlParam to bean property mappings
      QueryPropertiesConfig.populateConfigMaps(work, "name", InstrumentedMessage.TYPE.get(), InstrumentedMessage.DESTINATIONID_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "complete", InstrumentedMessage.TYPE.get(), InstrumentedMessage.ENDTIME_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "server", InstrumentedMessage.TYPE.get(), InstrumentedMessage.SERVERID_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "start", InstrumentedMessage.TYPE.get(), InstrumentedMessage.STARTTIME_PROP.get(), true);
      return work.getImmutableCopy();
    }
  };

  @Override
  protected IEntityType getHistoryEntityType() {
    return InstrumentedMessage.TYPE.get();
  }

  @Override
  public Occurrence createOccurrence(InstrumentedMessage history, RequestContext requestContext) {
    // The full and standard representations are the same, and both are built in
    // createStandardOccurrence.
    return createStandardOccurrence(history, requestContext);
  }

  @Override
  public Occurrence createStandardOccurrence(InstrumentedMessage history, RequestContext requestContext) {
    Occurrence occurrence = new Occurrence();
    occurrence.setname(history.getName());
    occurrence.setid(getExternalIdForHistoryBean(history));
    occurrence.settype(getProfilerConfigTypeKey());
    // The links follow the pattern "messagedestinations/history/<externalId>". For id 42, delete
    // points to messagedestinations/history/42 with the "delete" argument.
    occurrence.set_links(LinkUtil.createLinks()
        .with("download", LinkUtil.createLinkForApiPath(requestContext, "messagedestinations/history/" + getExternalIdForHistoryBean(history)))
        .with("delete", LinkUtil.createLinkForApiPath(requestContext, "messagedestinations/history/" + getExternalIdForHistoryBean(history), "delete"))
    );
    occurrence.setserverId(history.getServerId());
    occurrence.setstart(history.getStartTime());
    occurrence.setcomplete(history.getEndTime());
    return occurrence;
  }

  @NotNull
  @Override
  protected String getLinkRootPath() {
    return "messagedestinations";
  }

  private Integer getDestinationIdForEntrypoint(String entrypointName) {
    // Does a linear scan of the cached map. An unknown name gives null. When several destinations
    // share a name, the first match in the map's iteration order wins.
    return _allEntryPoints.get().entrySet().stream().filter((e) -> entrypointName.equals(e.getValue())).map(Map.Entry::getKey).findFirst().orElse(null);
  }

  @Override
  protected void applyRestrictions(Query<InstrumentedMessage> query, String entrypointName) {
    // Filtering out null profiler data hides ordinary messages and any rows already cleared by
    // markHistoryDeleted.
    query.compare( InstrumentedMessage.PROFILERDATA_PROP.get(), Relop.NotEquals, null);
    if (entrypointName != null) {
      // An unrecognised name gives null here, so the equality is compared against null.
      query.compare( InstrumentedMessage.DESTINATIONID_PROP.get(), Relop.Equals, getDestinationIdForEntrypoint(entrypointName) );
    }
  }


  @Override
  protected ProfilerConfig getProfilerConfigTypeKey() {
    return ProfilerConfig.TC_MDPROFILERCONFIG;
  }

  @Override
  protected Set<String> getAllEntryPoints() {
    // Builds a fresh sorted copy of the names on each call, so callers cannot change the cached
    // map. Duplicate names collapse into one entry.
    return _allEntryPoints.get() != null ? new TreeSet<>(_allEntryPoints.get().values()) : null;
  }

  @Override
  protected ProfilerDataSource getProfilerDataSource(@NotNull InstrumentedMessage results) {
    return results;
  }

  @Override
  protected QueryPropertiesConfig<InstrumentedMessage> getHistoryConfig() {
    return CONFIG.get();
  }

  @Override
  protected boolean requiresForce(InstrumentedMessage history) {
    // A message with no end time is still in progress, so deleting its history needs force.
    return (history.getEndTime() == null);
  }

  @Override
  protected void markHistoryDeleted(InstrumentedMessage history) {
    // Deletion clears the profiler data and keeps the message, which then drops out of history
    // queries through the restriction in applyRestrictions.
    history.setProfilerData(null);
  }


}
