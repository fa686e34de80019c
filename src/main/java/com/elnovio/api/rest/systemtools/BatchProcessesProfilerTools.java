/*
 * Exposes batch-process profiler history through the shared server-profiler REST base, using
 * ProcessHistory rows as both the stored history and the profiler data source. Queries keep only
 * rows that still have profiler data and can be narrowed to one batch process type by its code.
 * Each row is turned into a full BatchProcessOccurrence or a plainer Occurrence, both carrying
 * download and delete links under batchprocesses/history. Deleting a history clears its profiler
 * data instead of removing the row, so the query filter hides it afterwards.
 */
package com.elnovio.api.rest.systemtools;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import entity.ProcessHistory;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerDataSource;
import gw.api.rest.RequestContext;
import gw.api.rest.framework.v1.LinkUtil;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.entity.IEntityType;
import gw.internal.xml.util.LocklessLazyVar;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence;
import jsonschema.gw.pl.system.server.profiler.batch_processes.v1_0.BatchProcessOccurrence;

import org.jetbrains.annotations.NotNull;

import typekey.BatchProcessType;
import typekey.ProfilerConfig;

public class BatchProcessesProfilerTools extends ServerProfilerToolsBase<ProfilerConfig, ProcessHistory, BatchProcessOccurrence> {

  /**
   * Built on the first get() and reused afterwards, so type keys added later are not picked up.
   */
  private static Supplier<Set<String>> _allEntryPoints = Suppliers.memoize(BatchProcessesProfilerTools::initAllEntryPoints);

  private static Set<String> initAllEntryPoints() {
    // Collecting into a TreeSet returns the codes sorted alphabetically, with any duplicate codes
    // kept once.
    return BatchProcessType.TYPE.get().getTypeKeys(false).stream()
        .map(BatchProcessType::getCode)
        .collect(Collectors.toCollection(TreeSet::new));
  }

  @Override
  protected IEntityType getHistoryEntityType() {
    return ProcessHistory.TYPE.get();
  }

  /**
   * Built lazily on first use; the immutable copy it returns is shared by all callers through
   * getHistoryConfig.
   */
  private final static LocklessLazyVar<QueryPropertiesConfig<ProcessHistory>> CONFIG = new LocklessLazyVar<QueryPropertiesConfig<ProcessHistory>>() {
    @Override
    protected QueryPropertiesConfig<ProcessHistory> init() {
      final QueryPropertiesConfig<ProcessHistory> work = new QueryPropertiesConfig<>(ProcessHistory.TYPE.get());
      // Each call maps an API property name, such as "name", to a ProcessHistory property, so API
      // queries can refer to history fields by these names.
      QueryPropertiesConfig.populateConfigMaps(work, "name", ProcessHistory.TYPE.get(), ProcessHistory.PROCESSTYPE_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "complete", ProcessHistory.TYPE.get(), ProcessHistory.COMPLETEDATE_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "server", ProcessHistory.TYPE.get(), ProcessHistory.SERVERID_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "start", ProcessHistory.TYPE.get(), ProcessHistory.STARTDATE_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "description", ProcessHistory.TYPE.get(), ProcessHistory.DESCRIPTION_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "successful", ProcessHistory.TYPE.get(), ProcessHistory.RANTOCOMPLETION_PROP.get(), true);
      return work.getImmutableCopy();
    }
  };

  @NotNull
  @Override
  protected String getLinkRootPath() {
    return "batchprocesses";
  }

  @Override
  public BatchProcessOccurrence createOccurrence(ProcessHistory history, RequestContext requestContext) {
    final BatchProcessOccurrence batchOccurrence = new BatchProcessOccurrence();
    // The name is the process type code, the same form getAllEntryPoints lists and
    // applyRestrictions turns back into a type key.
    batchOccurrence.setname(history.getProcessType().getCode());
    batchOccurrence.setid(getExternalIdForHistoryBean(history));
    batchOccurrence.settype(getProfilerConfigTypeKey());
    batchOccurrence.setcomplete(history.getCompleteDate());
    // Both links use the same history path built from the external id; the delete link differs
    // only by its extra "delete" argument.
    batchOccurrence.set_links(LinkUtil.createLinks()
        .with("download", LinkUtil.createLinkForApiPath(requestContext, "batchprocesses/history/" + getExternalIdForHistoryBean(history)))
        .with("delete", LinkUtil.createLinkForApiPath(requestContext, "batchprocesses/history/" + getExternalIdForHistoryBean(history), "delete")));
    batchOccurrence.setserverId(history.getServerId());
    batchOccurrence.setstart(history.getStartDate());
    batchOccurrence.setdescription(history.getDescription());
    batchOccurrence.setsuccessful(history.isRanToCompletion());
    return batchOccurrence;
  }

  @Override
  public Occurrence createStandardOccurrence(ProcessHistory history, RequestContext requestContext) {
    // Same shared fields and links as createOccurrence, but without the description and the
    // successful flag.
    final Occurrence batchOccurrence = new Occurrence();
    batchOccurrence.setname(history.getProcessType().getCode());
    batchOccurrence.setid(getExternalIdForHistoryBean(history));
    batchOccurrence.settype(getProfilerConfigTypeKey());
    batchOccurrence.setcomplete(history.getCompleteDate());
    batchOccurrence.set_links(LinkUtil.createLinks()
        .with("download", LinkUtil.createLinkForApiPath(requestContext, "batchprocesses/history/" + getExternalIdForHistoryBean(history)))
        .with("delete", LinkUtil.createLinkForApiPath(requestContext, "batchprocesses/history/" + getExternalIdForHistoryBean(history), "delete")));
    batchOccurrence.setserverId(history.getServerId());
    batchOccurrence.setstart(history.getStartDate());
    return batchOccurrence;
  }

  @Override
  protected void applyRestrictions(Query<ProcessHistory> query, String entrypointName) {
    // Rows whose profiler data is null are excluded, which covers histories already cleared by
    // markHistoryDeleted.
    query.compare(ProcessHistory.PROFILERDATA_PROP.get(), Relop.NotEquals, null);
    // A null name leaves the query spanning every batch process type.
    if (null != entrypointName) {
      query.compare(ProcessHistory.PROCESSTYPE_PROP.get(), Relop.Equals, BatchProcessType.getTypeKey(entrypointName));
    }
  }

  @Override
  protected ProfilerDataSource getProfilerDataSource(@NotNull ProcessHistory result) {
    // ProcessHistory is handed back unchanged because it already serves as its own profiler data
    // source.
    return result;
  }

  @Override
  protected QueryPropertiesConfig<ProcessHistory> getHistoryConfig() {
    return CONFIG.get();
  }

  @Override
  protected boolean requiresForce(ProcessHistory history) {
    // A null complete date means the run has not been recorded as finished; for such histories
    // this method returns true.
    return history.getCompleteDate() == null;
  }

  @Override
  protected ProfilerConfig getProfilerConfigTypeKey() {
    return ProfilerConfig.TC_BPPROFILERCONFIG;
  }

  @Override
  protected Set<String> getAllEntryPoints() {
    return _allEntryPoints.get();
  }

  @Override
  protected void markHistoryDeleted(ProcessHistory history) {
    // Only the profiler data is cleared and the history row is kept, so the query filter in
    // applyRestrictions no longer returns it.
    history.setProfilerData(null);
  }
}
