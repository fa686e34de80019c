/*
 * A batch work queue that rebuilds reference-tracking records for archived root infos that lack
 * one. buildBulkInsertSelect refuses to run when tracking is disabled. Otherwise it narrows the
 * bulk-insert source query with the tracker's untracked-document restriction. processWorkItem then
 * retrieves each targeted document from the archive source plugin, builds its references in a
 * fresh bundle and commits that bundle.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.domain.archiving.ArchiveReferenceTracker;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.RootInfo;
import entity.StandardWorkItem;

import gw.api.database.IQueryBuilder;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Bundle;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.processes.BulkInsertWorkQueueBase;

import java.util.List;

import typekey.BatchProcessType;

/**
 * Work queue for rebuilding reference tracking information for archived documents that are not yet tracked.
 */
public final class ArchiveReferenceTrackingSyncWorkQueue extends BulkInsertWorkQueueBase<RootInfo, StandardWorkItem> {
  public ArchiveReferenceTrackingSyncWorkQueue() {
    // The work item type is StandardWorkItem, and the target type is whatever root info type the
    // domain graph support reports.
    super(BatchProcessType.TC_ARCHIVEREFERENCETRACKINGSYNC, StandardWorkItem.TYPE.get(), PLDependencies.getDomainGraphSupport().getRootInfoType());
  }

  @Override
  protected void buildBulkInsertSelect(Object opaqueBuilder, List<Object> batchProcessArgs) {
    final ArchiveReferenceTracker archiveReferenceTracker = PLDependencies.getArchiveReferenceTracker();
    // Checked when work items are selected, so a disabled tracker stops the run before any items
    // are inserted.
    if (!archiveReferenceTracker.isArchiveReferenceTrackingEnabled()) {
      // Fail if archive reference tracking is not enabled.
      throw new UserDisplayableException(DisplayKey.get("Java.Archive.ReferenceTracking.NotEnabled",
              PLConfigParameters.ArchiveReferenceTrackingEnabled.getName(),
              getQueueType().getDisplayName()));
    }
    this.excludeDuplicatesOnStandardWorkItem(opaqueBuilder, false);

    IQueryBuilder<?> queryBuilder = this.extractSourceQuery(opaqueBuilder);
    // Uses the same criteria as findUntrackedArchiveDocuments: archived, including retired, and
    // not yet present in ArchiveDocumentReferences.
    archiveReferenceTracker.addUntrackedArchiveDocumentRestrictions(queryBuilder);
  }

  @Override
  public void processWorkItem(StandardWorkItem item) throws Exception {
    RootInfo rootInfo = this.extractTarget(item);
    // Each item gets its own bundle, so one document's references are committed independently of
    // the other items.
    Bundle bundle = new EntityBundleImpl();
    // If the build throws, commit is never reached and nothing from this item is saved.
    PLDependencies.getArchiveReferenceTracker().buildArchiveDocumentReferences(bundle, rootInfo, Plugins.get(IArchiveSource.class).retrieve(rootInfo));
    bundle.commit();
  }
}
