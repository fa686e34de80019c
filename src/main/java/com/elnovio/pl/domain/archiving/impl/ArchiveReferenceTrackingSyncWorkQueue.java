package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.domain.archiving.ArchiveReferenceTracker;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.RootInfo;
import entity.StandardWorkItem;

import gw.api.database.IQueryBuilder;
import gw.pl.persistence.core.Bundle;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.processes.BulkInsertWorkQueueBase;

import java.util.List;

import typekey.BatchProcessType;

/**
 * Work queue for the archive reference tracking sync batch process.
 */
public final class ArchiveReferenceTrackingSyncWorkQueue
      extends BulkInsertWorkQueueBase<RootInfo,StandardWorkItem> {

  public ArchiveReferenceTrackingSyncWorkQueue() {
    super(BatchProcessType.TC_ARCHIVEREFERENCETRACKINGSYNC,
          StandardWorkItem.TYPE.get(), PLDependencies.getDomainGraphSupport().getRootInfoType());
  }

  /**
   * Selects the archived root infos whose archive documents have not yet
   * been reference tracked.
   */
  @Override
  protected void buildBulkInsertSelect(Object opaqueBuilder, List<Object> batchProcessArgs) {
    // The source query is restricted to the same untracked set that the tracker's sync check uses.
    final ArchiveReferenceTracker archiveReferenceTracker = PLDependencies.getArchiveReferenceTracker();

    // dedupe on StandardWorkItem because it is the one being inserted by this insert bulk
    excludeDuplicatesOnStandardWorkItem(opaqueBuilder, false);

    final IQueryBuilder<?> queryBuilder = extractSourceQuery(opaqueBuilder);
    // Once a root's references commit, its public ID is in ArchiveDocumentReferences, so later
    // runs no longer select it.
    archiveReferenceTracker.addUntrackedArchiveDocumentRestrictions(queryBuilder);
  }

  @Override
  public void processWorkItem(final StandardWorkItem command) throws Exception {
    final RootInfo rootInfo = extractTarget(command);
    // A new bundle per work item means each root info's references commit on their own. If
    // building throws, nothing is committed for that item.
    Bundle bundle = new EntityBundleImpl();
    PLDependencies.getArchiveReferenceTracker().buildArchiveDocumentReferences(bundle, rootInfo, Plugins.get(IArchiveSource.class).retrieve(rootInfo));
    bundle.commit();
  }

}
