/*
 * Declares archive reference tracking: building reference records for a root from its XML stream,
 * checking that tracking is in sync, and querying untracked roots and the references to given
 * beans.
 */
package com.elnovio.pl.domain.archiving;

import entity.ArchiveDocumentReferenceItem;
import entity.ArchiveDocumentReferences;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.database.IQueryBuilder;
import gw.api.database.Query;
import gw.pl.persistence.core.BundleProvider;

import java.io.InputStream;
import java.util.Collection;
import java.util.Optional;

public interface ArchiveReferenceTracker {
  ArchiveDocumentReferences buildArchiveDocumentReferences(BundleProvider bundleProvider, RootInfo root, InputStream xml);

  boolean isArchiveReferenceTrackingInSync();

  /**
   * Finds the {@link RootInfo} beans whose archive documents are not tracked.
   */
  Query<RootInfo> findUntrackedArchiveDocuments();

  /**
   * Adds restrictions to a query builder the caller supplies, so the untracked filter can be
   * combined with other criteria.
   */
  void addUntrackedArchiveDocumentRestrictions(IQueryBuilder<?> query);

  Query<ArchiveDocumentReferenceItem> findReferencesTo(Collection<? extends KeyableBean> beans);

  int getMaxBeansForReferencesQuery();

  /**
   * Returns an empty Optional when nothing is found for the root id.
   */
  Optional<ArchiveDocumentReferences> getReferencesFor(String rootId);
}
