package com.elnovio.pl.domain.archiving;

import entity.ArchiveDocumentReferences;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.database.IQueryBuilder;
import gw.api.database.Query;
import gw.pl.persistence.core.BundleProvider;

import java.io.InputStream;
import java.util.Collection;
import java.util.Optional;

/**
 * Decentralized the tracking of document IDs by entities being archived
 * from the core archive code.  In order to do this, the core code assumes the
 * existence of an {@link ArchiveReferenceTracker} as a dependency.
 */
public interface ArchiveReferenceTracker {

  /**
   * Is the tracking of document IDs currently enabled?
   */
  boolean isArchiveReferenceTrackingEnabled();

  /**
   * During synchronization, calculate the document IDs used by the given instance.
   */
  ArchiveDocumentReferences buildArchiveDocumentReferences(
      BundleProvider bundleProvider, RootInfo instance, InputStream inputStream);

  /**
   * Find all archive document references that are untracked.
   */
  Query<RootInfo> findUntrackedArchiveDocuments();

  /**
   * Add restrictions to the given query that make it a query for untracked
   * documents.
   */
  void addUntrackedArchiveDocumentRestrictions(IQueryBuilder<?> builder);

  /**
   * Returns the references that track the given entity.
   *
   * @param beans  beans for which any references should be returned
   */
  Query<ArchiveDocumentReferences> findReferencesTo(Collection<? extends KeyableBean> beans);

  /**
   * This is the max number of beans that may be passed to {@link #findReferencesTo(Collection)}.
   *
   * @return  the maximum number of beans
   */
  int getMaxBeansForReferencesQuery();

  /**
   * Retrieves references (one or potentially more) registered for the given entity key.
   */
  Optional<ArchiveDocumentReferences> getReferencesFor(String beanKey);

}
