package com.elnovio.pl.domain.archiving.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.ArchiveReferenceTracker;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgrader;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.ArchiveDocumentReferenceItem;
import entity.ArchiveDocumentReferences;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.archiving.ArchivingLogger;
import gw.api.archiving.upgrade.Issue;
import gw.api.database.IQueryBuilder;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.graph.CrossGraphLinkInfo;
import gw.api.importing.graph.Element;
import gw.api.importing.graph.Graph;
import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.BundleProvider;
import gw.util.Pair;
import gw.util.concurrent.LockingLazyVar;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import typekey.ArchiveState;

/**
 * Implementation of the interface that provides support for tracking references
 * to beans contained in archived documents.
 */
@SuppressWarnings("WeakerAccess")
public final class ArchiveReferenceTrackerImpl implements ArchiveReferenceTracker {

  /**
   * The maximum size of the bean list supported by 
   * {@link #findReferencesTo(java.util.Collection)}.
   */
  private static final int MAX_BEAN_LIST_SIZE_FOR_QUERY = 1048;
  /**
   * Name of the persisted boolean parameter recording that every archived document has been
   * reference tracked. It is read with a default of false.
   */
  private static final String IN_SYNC_PARAMETER_NAME =
          "ArchiveReferenceTrackingInSync";
  /**
   * Computed once, under the lock, on first access. The result, true or false, is then returned
   * as-is until it is cleared.
   */
  private final LockingLazyVar<Boolean> _cachedInSyncQueryResult =
          new LockingLazyVar<Boolean>(new ReentrantLock()) {
            @Override
            protected Boolean init() {
              return checkSyncStatus();
            }
          };
  
  private ArchiveReferenceTrackerImpl() {
    // prevent instantiation
  }
  
  /**
   * Initializes the implementation singleton.
   */
  @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
  public static void init() {
    // Each call registers a fresh instance, so its cached sync state starts out unloaded.
    PLDependencies.setArchiveReferenceTracker(new ArchiveReferenceTrackerImpl());
  }
  
  @Override
  public ArchiveDocumentReferences buildArchiveDocumentReferences(
        final BundleProvider bundleProvider, final RootInfo rootInfo, 
        final InputStream archiveDocument) {
    
    final ArchivedDocumentUpgrader archivedDocumentUpgrader =
          new ArchivedDocumentUpgrader();
    final Pair<Graph, List<Issue>> upgradeResult = 
          archivedDocumentUpgrader.upgrade(rootInfo, archiveDocument);
    
    final Graph archiveGraph = upgradeResult.getFirst();
    final List<Issue> issues = upgradeResult.getSecond();
    // Any upgrade issue rejects the whole document, so no references are ever built from a
    // partially upgraded graph.
    if (!issues.isEmpty()) {
      final StringBuilder msgBuf = new StringBuilder();
      msgBuf.append(DisplayKey.get(
            "Java.Archive.ReferenceTracking.DocumentProcessingIssues.Preamble",
            PLDependencies.getDomainGraphSupport().
                  getInformationalString(rootInfo)));
      for (Issue issue : issues) {
        msgBuf.append("\n  ").append(issue);
      }
      throw new UserDisplayableException(msgBuf.toString());
    }
    
    final ArchiveDocumentReferences archiveDocumentReferences =
          new ArchiveDocumentReferences(bundleProvider);

    // Once committed, the root public ID is what makes the untracked-document subselect exclude
    // this root.
    InternalMethods.asArchiveDocumentReferencesInternal(archiveDocumentReferences).
            setRootPublicID(rootInfo.getPublicIDOfRoot());
    
    // Typekey elements add nothing. Reference elements add one item each. Any other element adds
    // one item for each cross-graph link of its entity whose public ID attribute is set.
    for (String elementID : archiveGraph.getElementIds()) {
      final Element element = archiveGraph.getElement(elementID);
      if (!element.isTypeKey()) {
        if (element.isReference()) {
          addReferenceItem(archiveDocumentReferences, element.getPublicId(), 
                element.getEntityTypeName());
        } else {
          final List<CrossGraphLinkInfo> crossGraphLinks = 
                archiveGraph.getCrossGraphInfo().getCrossGraphLinkInfoByOwner(
                      toEntityName(element.getEntityTypeName()));
          for (CrossGraphLinkInfo crossGraphLink : crossGraphLinks) {
            final String publicID = element.getAttribute(
                  crossGraphLink.getCrossDomainPublicIDFieldName());
            if (publicID != null) {
              addReferenceItem(archiveDocumentReferences, publicID,
                    crossGraphLink.getTargetEntityName());
            }
          }
        }
      }
    }

    // The root info is notified only after all reference items have been added to the references
    // entity.
    InternalMethods.asRootInfoInternal(rootInfo).onArchiveReferenceTracking(bundleProvider, archiveGraph);
    return archiveDocumentReferences;
  }

  /**
   * Used to indicate whether all valid archive documents have had references tracked.
   * The result is cached.
   * <p/>
   * The persisted in-sync state is written by {@link #setInSyncParameterValue(boolean)}.
   *
   * @return true if all valid {@link entity.RootInfo}s have had their tracking
   * state resolved.
   */
  @Override
  public boolean isArchiveReferenceTrackingInSync() {
    return _cachedInSyncQueryResult.get();
  }

  /**
   * Resets the persisted in-sync parameter to false and clears the cached result.
   */
  @VisibleForTesting
  public void resetArchiveReferenceTrackingInSyncCache() throws TransactionException {
    // set the parameter back to false before clearing the cached result; this is done even when
    // the result was never loaded, since the parameter may still hold true
    ServerDependencies.getTransactionManager().executeInJoinedThread(setInSyncParameterValue(false), null);
    _cachedInSyncQueryResult.clear();
  }

  /**
   * Do the check for the sync status. If the in-sync parameter is not set,
   * query for untracked archive documents; if there are none, record the
   * in-sync state in a parallel transaction.
   *
   * @return boolean where true means all {@link RootInfo}s have been tracked.
   */
  private boolean checkSyncStatus() {
    boolean result;
    // A persisted true skips the database query entirely.
    if ((result = getInSyncParameterValue())) {
      return true;
    }

    // Only true is ever persisted. A false result writes nothing, so the query runs again after
    // the cache is cleared. The write is in a parallel thread so it commits independently of the
    // caller's transaction.
    if ((result = findUntrackedArchiveDocuments().select().isEmpty())) {
      // everything is tracked, so persist the in-sync state in a separate transaction
      ServerDependencies.getTransactionManager().executeInParallelThread(setInSyncParameterValue(true));
    }

    return result;
  }

  private Transaction setInSyncParameterValue(final boolean value) {
    return new BootstrapTransaction(() -> {
      final EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
      PLDependencies.getParameterAccess().setParameterBoolean(bundle, IN_SYNC_PARAMETER_NAME, value);
    });
  }

  private boolean getInSyncParameterValue() {
    return PLDependencies.getParameterAccess().getParameterBoolean(IN_SYNC_PARAMETER_NAME, false);
  }

  /**
   * Add restrictions to the supplied query builder capturing all restrictions that
   * distinguish an "untracked" archive document.
   * <p/>
   * These are:
   * <ul>
   *   <li>Retired rows are included</li>
   *   <li>State of the {@link entity.RootInfo} is {@link typekey.ArchiveState#TC_ARCHIVED}</li>
   *   <li>The root public id is not in the list of root public ids found on the
   *       {@link entity.ArchiveDocumentReferences} table.</li>
   * </ul>
   *
   * @param rootInfoQueryBuilder the query builder to restrict with the above restrictions.
   */
  @Override
  public void addUntrackedArchiveDocumentRestrictions(IQueryBuilder<?> rootInfoQueryBuilder) {
    // Retired root infos also count as untracked. The NOT IN subselect treats any row in
    // ArchiveDocumentReferences with the same root public ID as tracked.
    rootInfoQueryBuilder.
            withFindRetired(true).
            compare(RootInfo.ARCHIVESTATE_DYNPROP.get(rootInfoQueryBuilder.getEntityType()), Relop.Equals, ArchiveState.TC_ARCHIVED).
            subselect(PLDependencies.getDomainGraphSupport().getPublicIDOfRootProperty(),
                    InOperation.CompareNotIn, ArchiveDocumentReferences.ROOTPUBLICID_PROP.get());
  }
  
  /**
   * Implements the way to locate all valid {@link entity.RootInfo} objects
   * that haven't yet been reference tracked.
   * 
   * @return all {@link entity.RootInfo}s configured for the domain that
   * are in {@link typekey.ArchiveState#TC_ARCHIVED} and don't have a matching 
   * entry in the {@link entity.ArchiveDocumentReferences} table.
   */
  @Override
  public Query<RootInfo> findUntrackedArchiveDocuments() {
    final IEntityType archiveRootInfoType = PLDependencies.getDomainGraphSupport().getRootInfoType();
    Query<RootInfo> query = Queries.createQuery(archiveRootInfoType);
    addUntrackedArchiveDocumentRestrictions(query);
    return query;
  }
  
  /**
   * Finds the set of {@link entity.ArchiveDocumentReferenceItem}s in the db 
   * that correspond to the supplied beans.
   * 
   * @param beans beans for which archive document references should be located
   * @return the references found.
   * @throws NullPointerException if {@code beans} is {@code null}.
   * @throws IllegalArgumentException if more than {@link #MAX_BEAN_LIST_SIZE_FOR_QUERY} 
   * items are specified.
   */
  @Override
  public Query<ArchiveDocumentReferenceItem> findReferencesTo(
        final Collection<? extends KeyableBean> beans) {
    // The size limit is checked before emptiness, so an empty collection fails with the
    // empty-input message.
    Preconditions.checkArgument(beans.size() <= MAX_BEAN_LIST_SIZE_FOR_QUERY, 
          beans.size() + " is greater than the maximum allowed number of beans (" +
                MAX_BEAN_LIST_SIZE_FOR_QUERY + ")");
    Preconditions.checkArgument(!beans.isEmpty(), "empty input collection");
    final Set<String> distinctEntityNames = getDistinctEntityNames(beans);
    // The query filters on a single referenced entity name, so every bean must map to the same
    // root type. Subtypes of one root type are allowed.
    Preconditions.checkArgument(distinctEntityNames.size() == 1,
          "input collection has beans of different root types: " +
                distinctEntityNames);
    Query<ArchiveDocumentReferenceItem> query =
          Queries.createQuery(ArchiveDocumentReferenceItem.TYPE);
    final String referencedEntity = distinctEntityNames.iterator().next();
    query.compare(ArchiveDocumentReferenceItem.REFERENCEDENTITY_PROP.get(),
          Relop.Equals, referencedEntity);
    // Sorting makes the first and last IDs the minimum and maximum. For example, IDs ["a:9",
    // "a:2", "b:1"] sort so the range becomes "a:2" to "b:1".
    final List<String> referencedEntityPublicIds =
          beans.stream().
                map(KeyableBean::getPublicID).
                sorted().
                collect(Collectors.toList());
    // The BETWEEN range is added alongside the IN list only when there are two or more IDs. Every
    // ID in the list falls inside the range, so the result is unchanged.
    if (referencedEntityPublicIds.size() > 1) {
      query.between(ArchiveDocumentReferenceItem.REFERENCEDENTITYPUBLICID_PROP.get(),
            referencedEntityPublicIds.get(0), referencedEntityPublicIds.get(
                  referencedEntityPublicIds.size() - 1));
    }
    query.compareIn(ArchiveDocumentReferenceItem.REFERENCEDENTITYPUBLICID_PROP.get(),
          referencedEntityPublicIds);
    return query;
  }
  
  private Set<String> getDistinctEntityNames(
        final Collection<? extends KeyableBean> beans) {
    return beans.stream().
          map(ArchiveReferenceTrackerImpl::getReferenceEntityName).
          collect(Collectors.toSet());
  }
  
  @Override
  public int getMaxBeansForReferencesQuery() {
    return MAX_BEAN_LIST_SIZE_FOR_QUERY;
  }

  /**
   * @param rootPublicID String representation of the publicid 
   * of the {@link entity.RootInfo} whose archive document references is
   * desired.
   *
   * @return the {@link entity.ArchiveDocumentReferences}
   * corresponding to the supplied root public id, if there is one,
   * otherwise an empty {@link Optional}.
   */
  @Override
  public Optional<ArchiveDocumentReferences> getReferencesFor(String rootPublicID) {
    return Optional.ofNullable(
            Queries.createQuery(ArchiveDocumentReferences.TYPE).
                    compare(ArchiveDocumentReferences.ROOTPUBLICID_PROP.get(),
                            Relop.Equals, rootPublicID).select().getAtMostOneRow()
    );
  }
  
  /**
   * Uses the root type's name so beans of subtypes match the names stored by addReferenceItem.
   */
  private static String getReferenceEntityName(final Bean bean) {
    return getReferenceEntityName(bean.getIntrinsicType());
  }

  private static String getReferenceEntityName(final IEntityType entityType) {
    // Maps every subtype to the relative name of its root type.
    return entityType.getRootType().getRelativeName();
  }

  private void addReferenceItem(
        ArchiveDocumentReferences archiveDocumentReferences, String publicID, 
        String entityTypeOrName) {
    final String entityName = toEntityName(entityTypeOrName);
    final IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().
          getEntityIntrinsicType(entityName);
    // An unknown type is logged and skipped without failing the document. Effective-dated types
    // are also skipped without logging.
    if (entityType == null) {
      ArchivingLogger.error("Unable to locate entity type for entity with " +
            "name '{}' (publicID: '{}')", entityName, publicID);
    } else if (!InternalMethods.asIEntityTypeInternal(entityType).isEffDated()) {
      // effective-dated entity types are skipped
      final ArchiveDocumentReferenceItem newItem = new ArchiveDocumentReferenceItem(archiveDocumentReferences);

      InternalMethods.asArchiveDocumentReferenceItemInternal(newItem).
          setReferencedEntity(getReferenceEntityName(entityType));
      InternalMethods.asArchiveDocumentReferenceItemInternal(newItem).setReferencedEntityPublicID(publicID);
      InternalMethods.asArchiveDocumentReferencesInternal(archiveDocumentReferences).addToReferenceItems(newItem);
    }
  }

  /**
   * Strips a leading "entity." prefix, so "entity.Foo" becomes "Foo". Names without the prefix are
   * returned unchanged.
   */
  private String toEntityName(String entityTypeOrName) {
    String result;
    if (entityTypeOrName.startsWith("entity.")) {
      result = entityTypeOrName.substring(
            "entity.".length());
    } else {
      result = entityTypeOrName;
    }
    return result;
  }
}
