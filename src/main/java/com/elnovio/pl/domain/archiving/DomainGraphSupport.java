package com.elnovio.pl.domain.archiving;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.elnovio._generated.entity.PurgedRootInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.domain.extract.impl.EntityGraphInstance;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.domain.extract.impl.RootInfoImpl;
import com.elnovio.pl.persistence.frozenset.ArchivedFrozenRootException;
import com.elnovio.pl.persistence.frozenset.PurgedFrozenRootException;
import com.elnovio.pl.system.archive.ArchiveDomainTables;
import com.elnovio.pl.system.archive.ArchivingContextLocal;
import com.elnovio.pl.system.archive.DetectAndFailIfLinkedWorkItems;
import com.elnovio.pl.system.archive.EntityNotExtractableException;
import com.elnovio.pl.system.archive.SeverCrossGraphLinkAction;
import com.elnovio.pl.system.archive.TagAction;
import com.elnovio.pl.system.bundle.BulkPurgeByKeys;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryRowImpl;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.DomainCycleException;
import com.elnovio.pl.system.exception.EntitiesInViolationException;
import com.elnovio.pl.system.exception.InvalidStateForArchiveException;
import com.elnovio.pl.system.graph.GraphValidationException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SessionImpl;
import com.elnovio.pl.system.transaction.TransactionManager;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.util.io.CheckedPrintWriter;

import entity.ArchiveWorkItem;
import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedBranch;
import entity.EventAware;
import entity.Extractable;
import entity.FrozenSet;
import entity.FrozenSetMember;
import entity.KeyableBean;
import entity.PurgedRootInfo;
import entity.Retireable;
import entity.RootInfo;
import entity.Versionable;

import gw.api.archiving.ArchiveDocumentReferencesUtil;
import gw.api.archiving.ArchivingLogger;
import gw.api.archiving.ArchivingUtil;
import gw.api.archiving.XmlExporterXmlWriterForArchiving;
import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.importing.ImportingUtilHelper;
import gw.api.importing.XmlExporter;
import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.util.RetryableException;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWConfigurationException;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.StaticInt;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.transaction.AbstractBundleTransactionCallback;
import gw.util.Pair;
import gw.util.Predicate;
import gw.util.concurrent.LockingLazyVar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.ArchiveFinalStatus;
import typekey.ArchiveSourceStatus;
import typekey.ArchiveState;
import typekey.BatchProcessType;
import typekey.PurgeType;

public abstract class DomainGraphSupport<T extends RootInfo> implements Startable, ImportingUtilHelper {
  private static final ProfilerTag DETERMINE_ELIGIBILITY = new ProfilerTag("DetermineEligibility");
  private static final ProfilerTag PREPARE_FOR_ARCHIVE = new ProfilerTag("PrepareForArchive");
  private static final ProfilerTag PERFORM_ARCHIVE = new ProfilerTag("PerformArchive");
  private static final ProfilerTag POPULATE_DENORM_FIELDS = new ProfilerTag("UpdateInfo");
  protected static final ProfilerTag APPLICATION_RETAINED_ACTION = new ProfilerTag("RetainedAction");
  protected static final ProfilerTag APPLICATION_PREPARE_DOMAIN_GRAPH = new ProfilerTag("PrepareDomainGraph");

  // Final status and failure of the archive running on the current thread;
  // the ArchiveBatchProcessActions update them as the archive progresses.
  private static final ThreadLocal<ArchiveFinalStatus> _archiveFinalStatus = new ThreadLocal<ArchiveFinalStatus>();
  /**
   * Set when the archive on this thread throws and passed to storeFinally. It is cleared after
   * each archive.
   */
  private static final ThreadLocal<Throwable> _archiveException = new ThreadLocal<Throwable>();

  private boolean _hasGraphValidationError = false;

  /**
   * The same helper is returned for every root info; the argument is not used.
   */
  public ImportingUtilHelper getImportingUtilHelper(final RootInfo rootInfo) {
    return this;
  }

  @Override
  public boolean duplicateIsOkay(KeyableBean bean) {
    return false;
  }

  @Override
  public boolean overrideDatabase(KeyableBean bean) {
    return false;
  }

  @Override
  public void setIdOnBean(KeyableBean bean, String id) {
  }

  @Override
  public boolean excludeFromReferenceEntity(IEntityType entityType) {
    return false;
  }

  @Override
  public EffDatedBranch getEffDatedBranchContext() {
    return null;
  }

  //==================================
  // The domain graph configuration
  //==================================

  private final EntityUniverse _entityUniverse;
  /**
   * Built on the first get(). stop() and captureGraphConstructionInfo clear it, so the next get()
   * builds it again.
   */
  private final LockingLazyVar<EntityGraph> _domainGraph = new LockingLazyVar<EntityGraph>() {
    @Override
    protected EntityGraph init() {
      return EntityGraphConstructor.constructDomainGraph(DomainGraphSupport.this);
    }
  };

  // This lock is used to prevent multiple purges of the same root info at the same time.
  private final DomainGraphSupportPurgeLock _domainGraphSupportPurgeLock = new DomainGraphSupportPurgeLock();

  protected DomainGraphSupport() {
    _entityUniverse = new EntityUniverse(this);
  }

  /**
   * Returns the link from the root info to the root, or null if there is none.
   */
  public abstract ILinkPropertyInfo getLinkFromRootInfoToRoot();

  //==================================
  // Validation related methods
  //==================================
  /**
   * Override isDomainGraphValidationErrorFatalWhenArchiveNotEnabled and return false to turn the domain graph validation errors into warnings when
   * archiving is not enabled.
   */
  protected boolean isDomainGraphValidationErrorFatalWhenArchiveNotEnabled() {
    return true;
  }

  /**
   * Rebuilds the domain graph while logging its construction to the given writer.
   * This is used during development to debug configuration errors.
   */
  public final void captureGraphConstructionInfo(CheckedPrintWriter writer) {
    // Logging is switched on before both caches are cleared, so the whole rebuild is logged. It is
    // switched off in the finally block, even if construction fails.
    try {
      EntityGraphConstructor.setLogging(writer);
      _entityUniverse.clear();
      _domainGraph.clear();
      _domainGraph.get().toTableGraph();
    } finally {
      EntityGraphConstructor.unsetLogging();
    }
  }

  //==================================
  // EntityInfo
  //==================================

  public final EntityInfo getEntityInfo(IEntityType entityType) {
    return _entityUniverse.getEntityInfo(entityType);
  }

  //==================================
  // The domain graph
  //==================================

  /**
   * Returns the domain graph as a TableGraph. The graph is constructed the first time it is needed.
   */
  public final TableGraph getDomainGraph() {
    return _domainGraph.get().toTableGraph();
  }

  public abstract void updateRootInfoObjectOnArchive(T rootInfo);

  public abstract Query<? extends T> getQueryOnRootInfoForArchivingProcess();

  /**
   * Create and return the root info from the work item
   *
   * @param workItem an archive work representing the root info bean
   * @return the bean the work item represents
   */
  @SuppressWarnings({"unchecked"})
  public final T getRootInfoFromWorkItem(ArchiveWorkItem workItem) {
    // The work item's item is used as the root info's ID value. The global cache is bypassed, so
    // the row is read from the database.
    Key key = new Key(getRootInfoType(), workItem.getItem());
    QueryImpl query = new QueryImpl(getRootInfoType());
    query.getPrimaryTableObject().getRestriction().compareEquals(KeyableBean.ID_DYNPROP.get(getRootInfoType()), key, true);
    DBQueryProcessor proc = query.getProcessor();
    proc.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return (T) proc.getAtMostOneRow();
  }

  /**
   * Returns an informational string about the RootInfo the work item represents.
   */
  public final String getInformationalString(ArchiveWorkItem workItem) {
    return getInformationalString(getRootInfoFromWorkItem(workItem));
  }

  /**
   * Returns an informational string about the RootInfo.
   */
  public abstract String getInformationalString(T rootInfo);

  /**
   * Override to change the name of the domain graph. The default
   * implementation is the relative name of the root type.
   */
  public String getDomainGraphName() {
    return getRootType().getRelativeName();
  }

  /**
   * Returns the root info's runtime type.
   */
  public abstract IEntityType getRootInfoType();

  /**
   * Returns the property on the root info that provides the public ID of the root entity.
   */
  public abstract IEntityPropertyInfo getPublicIDOfRootProperty();

  /**
   * Returns the type of the root.
   */
  public abstract IEntityType getRootType();

  /**
   * Returns true if the value passed in is one of the entity types that
   * can be retained in the domain graph.
   *
   * @param entityType the entity type to check if it can be retained in the domain tables
   */
  public boolean retainEntity(IEntityType entityType) {
    return false;
  }

  //==================================
  // Purging
  //==================================

  /**
   * Retires the RootInfo bean and its related beans, and the retireable beans of the root's domain graph.
   *
   * @param rootBean the root info belonging to the domain graph
   */
  public final void retireDomainGraphInstance(T rootBean) {
    // The root info is always retired. The graph is retired only when the root info still links to
    // a root.
    retireRootInfo(rootBean);
    if (InternalMethods.asRootInfoInternal(rootBean).getRoot() != null) {
      innerRetireDomainGraphInstance((KeyableBean) InternalMethods.asRootInfoInternal(rootBean).getRoot());
    }
  }

  protected void retireRootInfo(T rootBean) {
    // The keys are gathered before the root info is deleted, because they are derived from it.
    List<Pair<IEntityType, List<Key>>> keys = getRootInfoIdsToPurge(rootBean);

    Bundle bundle = rootBean.getBundle();
    bundle.delete(rootBean);
    bundle.delete(rootBean.getArchiveFailure());
    InternalMethods.asRootInfoInternal(rootBean).setArchiveFailure(null);
    bundle.delete(rootBean.getArchiveFailureDetails());
    InternalMethods.asRootInfoInternal(rootBean).setArchiveFailureDetails(null);

    // Delete the other beans of the root info that are not already being deleted.
    for (Pair<IEntityType, List<Key>> entry : keys) {
      for (Key key : entry.getSecond()) {
        // Keys already marked for delete in this bundle are skipped. These include the root info
        // and its failure beans, if they are listed. This way no bean is loaded or deleted twice.
        if (!InternalMethods.asBundleInternal(bundle).isForDelete(key)) {
          KeyableBean bean = bundle.loadBean(key);
          bundle.delete(bean);
        }
      }
    }
  }

  private void innerRetireDomainGraphInstance(KeyableBean rootBean) {
    validateBeanIsOfRootType(rootBean);
    EntityGraphInstance instance = getDomainGraph().loadGraphInstance(rootBean);
    for (KeyableBean bean : instance.getAllBeans()) {
      // Only Retireable beans of the graph are deleted; all other beans of the instance are left
      // as they are.
      if (bean instanceof Retireable) {
        rootBean.getBundle().delete(bean);
      }
    }
  }

  private void validateBeanIsOfRootType(KeyableBean rootBean) {
    // The bean must be assignable to the graph's single root type; anything else is rejected
    // before the graph is loaded.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(getDomainGraph().getSingleRoot().getEntityType(), rootBean.getIntrinsicType())) {
      throw new IllegalArgumentException("rootBean (" + rootBean.getIntrinsicType().getRelativeName() + ") is not a root type");
    }
  }

  /**
   * Purges the RootInfo bean and the bean's domain graph with an unknown purge type.
   *
   * @param rootInfo the RootInfo belonging to the domain graph
   * @see #purgeDomainGraphInstance(RootInfo, PurgeType)
   */
  public void purgeDomainGraphInstance(T rootInfo) {
    purgeDomainGraphInstance(rootInfo, PurgeType.TC_UNKNOWN);
  }

  /**
   * Purges the RootInfo bean and the bean's domain graph.
   *
   * @param rootInfo  the root info belonging to the domain graph
   * @param purgeType the purge type that will be marked on the {@link PurgedRootInfo purged root info}.
   */
  public void purgeDomainGraphInstance(T rootInfo, PurgeType purgeType) {
    // Set at start when validation errors were downgraded to warnings. Purging then stays refused
    // until the validation runs again without errors.
    if (_hasGraphValidationError) {
      throw new IllegalStateException(DisplayKey.get("Java.Archive.Graph.Validation.Errors.Purge.Disabled"));
    }

    // All purged rows are queued as bulk writes on the session bundle, so a purge outside a
    // transaction has nowhere to go.
    if (!ServerDependencies.getTransactionManager().isSessionOpen()) {
      throw new IllegalStateException("Purge must be done in a transaction");
    }

    // We don't allow purging root that is frozen.
    Object root = InternalMethods.asRootInfoInternal(rootInfo).getRoot();
    if (root instanceof FrozenSetMember && ((FrozenSetMember) root).isFrozen()) {
      throw new PurgedFrozenRootException((KeyableBean) root);
    }

    // We don't allow purging root when the reference tracking is out of sync.
    if (isReferenceTrackingCheckRequiredForPurge(rootInfo)) {
      checkReferenceTrackingForNonArchiveRootInfo(rootInfo);
    }

    // It prevents multiple purges at the same time.
    _domainGraphSupportPurgeLock.acquire(rootInfo);

    ArchiveState archiveState = rootInfo.getArchiveState();
    // A null archive state counts as not archived, so the graph is purged from the main database.
    boolean archived = archiveState != null && archiveState.equals(ArchiveState.TC_ARCHIVED.get());
    if (!archived) {
      // the domain graph is still in the main database
      purgeUnarchivedRoot(rootInfo, purgeType);
    } else {
      // the domain graph is in the archive source
      purgeArchivedRoot(rootInfo, purgeType);
    }
  }

  public boolean isLockedForPurge(T rootInfo) {
    return _domainGraphSupportPurgeLock.isLocked(rootInfo);
  }

  private void checkReferenceTrackingForNonArchiveRootInfo(RootInfo rootInfo) {
    if (!PLDependencies.getArchiveReferenceTracker().isArchiveReferenceTrackingInSync()) {
      throw new UserDisplayableException(DisplayKey.get("Java.Archive.PurgeUnavailable.ArchiveReferenceTrackingOutOfSync",
          rootInfo.getIntrinsicType().getRelativeName(),
          BatchProcessType.TC_ARCHIVEREFERENCETRACKINGSYNC.getDisplayName()));
    }
  }

  /**
   * The check is needed only when archiving is enabled and the root info is not of the globally
   * configured support's root info type. A subclass can still exempt it through
   * canPurgeWithoutInSyncReferenceTracking.
   */
  private boolean isReferenceTrackingCheckRequiredForPurge(RootInfo rootInfo) {
    if (!PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
      return false;
    }
    if (isArchivableRootInfo(rootInfo)) {
      return false;
    }
    if (canPurgeWithoutInSyncReferenceTracking(rootInfo)) {
      return false;
    }

    return true;
  }

  private boolean isArchivableRootInfo(RootInfo rootInfo) {
    return TypeUtil.isNominallyOrStructurallyAssignable(PLDependencies.getDomainGraphSupport().getRootInfoType(), rootInfo.getIntrinsicType());
  }

  /**
   * Override this method to allow the purge of some RootInfo entities even when the archive reference tracking is not in sync.
   */
  protected boolean canPurgeWithoutInSyncReferenceTracking(RootInfo rootInfo) {
    return false;
  }

  protected abstract List<Pair<IEntityType, List<Key>>> getRootInfoIdsToPurge(T rootInfo);

  /**
   * Rows the archive source reports for the document are purged in full (deleteAll true). The root
   * info's own rows are purged retired-only. Then the tracking data is deleted, the document
   * delete is deferred until after commit, and a PurgedRootInfo is added to the same bundle.
   */
  private void purgeArchivedRoot(final T rootInfo, PurgeType purgeType) {
    //final would be used in callback
    final IArchiveSource plugin = Plugins.get(IArchiveSource.class);
    if (!plugin.getStatus().getDeleteStatus().equals(ArchiveSourceStatus.TC_AVAILABLE.get())) {
      throw new RuntimeException("Plugin for archive source is not available");
    }
    EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
    // keys of the root info rows to purge
    List<Pair<IEntityType, List<Key>>> keysToPurge = getRootInfoIdsToPurge(rootInfo);

    // Purge all rows the archive source reports for the deleted archived document
    List<Pair<IEntityType, List<Key>>> infoToUpdate = plugin.updateInfoOnDelete(rootInfo);
    {
      for (Pair<IEntityType, List<Key>> entry : infoToUpdate) {
        if (!entry.getSecond().isEmpty()) {
          purgeRows(bundle, entry.getFirst(), entry.getSecond(), true);
        }
      }
    }

    //purge rootInfo and retired beans, if any
    for (Pair<IEntityType, List<Key>> entry : keysToPurge) {
      if (!entry.getSecond().isEmpty()) {
        purgeRows(bundle, entry.getFirst(), entry.getSecond(), false);
      }
    }

    // delete the archive reference tracking data of the root
    PLDependencies.getArchiveReferenceTracker().getReferencesFor(rootInfo.getPublicIDOfRoot()).ifPresent(bundle::delete);

    // This needs to happen after committing the bundle, use a bundle callback
    ServerDependencies.getTransactionManager().getSession().getBundle().addBundleTransactionCallback(new AbstractBundleTransactionCallback() {
          @Override
          public void afterCommit(Bundle bundle, boolean commitSucceeded) {
            // Runs from the after-commit callback, so the archived document is deleted only once
            // the database work has been committed.
            if (commitSucceeded) {
              plugin.delete(rootInfo);
            }
          }
        }
    );

    createPurgedRootInfo(bundle, rootInfo, purgeType);
  }

  private void createPurgedRootInfo(EntityBundleImpl bundle, T rootInfo, PurgeType purgeType) {
    PurgedRootInfo purgedRootInfo = new PurgedRootInfo(bundle);
    PurgedRootInfoInternal purgedRootInfoInternal = InternalMethods.asPurgedRootInfoInternal(purgedRootInfo);
    // Records the relative name of the key's type, the public ID, the purge type and the current
    // system clock time, before the subclass hook adds its own fields.
    purgedRootInfoInternal.setPurgedEntityType(rootInfo.getID().getType().getRelativeName());
    purgedRootInfoInternal.setPurgedEntityPublicID(rootInfo.getPublicID());
    purgedRootInfoInternal.setPurgeType(purgeType);
    purgedRootInfoInternal.setPurgeDate(PLDependencies.getSystemClock().getDateTime());
    initializePurgedRootInfo(bundle, rootInfo, purgeType, purgedRootInfo);
  }

  /**
   * This allow derived class to initialize the purgedRootInfo. The derived class can decide what information needs to be stored.
   *
   * @param bundle         The bundle where the purgedRootInfo is created
   * @param rootInfo       The root info being purged
   * @param purgeType      Type of the purge
   * @param purgedRootInfo The PurgedRootInfo entity for the implementation to customize
   */
  protected void initializePurgedRootInfo(EntityBundleImpl bundle, T rootInfo, PurgeType purgeType, PurgedRootInfo purgedRootInfo) {
  }

  /**
   * Returns true if only the retired rows of the given type are purged; otherwise all of its rows are purged.
   */
  protected boolean purgeRetiredOnly(IType type) {
    return true;
  }

  /**
   * The root info's rows are purged first; purgeRetiredOnly decides, per type, between
   * retired-only and all rows. Then the graph is loaded, checked against archive document
   * references when required, and purged table by table in the graph's delete order.
   */
  private void purgeUnarchivedRoot(final T rootInfo, PurgeType purgeType) {
    KeyableBean root = (KeyableBean) InternalMethods.asRootInfoInternal(rootInfo).getRoot();
    EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();

    // Purge the rows belonging to the RootInfo
    List<Pair<IEntityType, List<Key>>> keys = getRootInfoIdsToPurge(rootInfo);

    for (Pair<IEntityType, List<Key>> entry : keys) {
      if (!entry.getSecond().isEmpty()) {
        if (purgeRetiredOnly(entry.getFirst())) {
          purgeRows(bundle, entry.getFirst(), entry.getSecond(), false);
        } else {
          purgeRows(bundle, entry.getFirst(), entry.getSecond(), true);
        }
      }
    }

    EntityGraphInstance instance = getDomainGraph().loadGraphInstance(root);

    if (isReferenceTrackingCheckRequiredForPurge(rootInfo)) {
      if (ArchiveDocumentReferencesUtil.isReferencedFromArchiveDocument(instance.getAllBeans())) {
        throw new UserDisplayableException(DisplayKey.get("Java.Archive.PurgeUnavailable.BeansReferencedByOneOrMoreArchiveDocuments",
            getInformationalString(rootInfo)));
      }
    }

    for (TableInfo table : getDomainGraph().getTablesInDeleteOrder()) {
      IEntityType entityType = table.getEntityType();

      //get beans from the entity graph instance for this entity and all beans theirs subtypes
      List<KeyableBean> beans = instance.getBeansByRootType(entityType);
      List<Key> beanKeys = beanIdList(beans);
      if (!beanKeys.isEmpty()) {
        if (purgeRetiredOnly(entityType)) {
          purgeRows(bundle, entityType, beanKeys, false);
        } else {
          purgeRows(bundle, entityType, beanKeys, true);
        }
      }
    }

    // The PurgedRootInfo is created in the same bundle, so it commits together with the purge.
    createPurgedRootInfo(bundle, rootInfo, purgeType);
  }

  private void purgeRows(EntityBundleImpl bundle, IEntityType rootType, List<Key> ids, boolean deleteAll) {
    // purge in batches to avoid getting a statement with a huge number of bind variables
    List<List<Key>> subLists = Lists.partition(ids, 2097);

    for (List<Key> subList : subLists) {
      bundle.addBulkWrite(new BulkPurgeByKeys(rootType, new HashSet<>(subList), deleteAll));
    }
  }

  /**
   * Adds the given event to the event aware bean, loaded in the bundle of the current session.
   *
   * @param eventAwareBean the event aware bean being purged not just the RootInfo.
   * @param eventName      the event to add
   */
  public void addAdditionalPurgedEvent(KeyableBean eventAwareBean, String eventName) {
    // The bean must be EventAware. It is reloaded into the current session's bundle, so the event
    // is committed with that bundle; the session and its bundle must exist.
    ArgCheck.isTrue(eventAwareBean instanceof EventAware, "eventAwareBean");
    TransactionManager tm = ServerDependencies.getTransactionManager();
    ArgCheck.nonNull(tm, "transactionManager", "ServerDependencies.getTransactionManager() must be non null");
    Session session = tm.getSession();
    ArgCheck.nonNull(session, "session", "ServerDependencies.getTransactionManager().getSession() must be non null");
    EntityBundleImpl bundle = session.getBundle();
    ArgCheck.nonNull(bundle, "bundle", "ServerDependencies.getTransactionManager().getSession().getBundle() must be non null");
    KeyableBean eventAwareBeanInContext = bundle.loadBean(eventAwareBean.getID());
    ((EventAware) eventAwareBeanInContext).addEvent(eventName);
  }

  protected final List<Key> beanIdList(List<KeyableBean> beans) {
    ArrayList<Key> keys = new ArrayList<Key>(beans.size());
    for (KeyableBean bean : beans) {
      keys.add(bean.getID());
    }
    return keys;
  }

  //=========================================================
  // Startable - Domain graph validation and initialization
  //=========================================================

  /**
   * This method is final. It validates the domain graph configuration.
   */
  @Override
  public final void start() throws Exception {
    // Only a GraphValidationException that throwOrWarnGraphValidationError did not downgrade
    // becomes a GWConfigurationException, with a dump of the whole graph. An
    // IllegalArgumentException from validateRelationship propagates as it is. The timing is logged
    // in the finally block, even when validation fails.
    try {
      long start = System.currentTimeMillis();
      try {
        ILinkPropertyInfo infoToRoot = getLinkFromRootInfoToRoot();
        if (infoToRoot != null) {
          validateRelationship(getRootInfoType(), getRootType(), infoToRoot);
        }
        validate();
      }
      finally {
        long end = System.currentTimeMillis();
        PLLoggerCategory.ARCHIVING_GRAPH.debug("Archiving graph validation took " + (end - start) + " millis.");
      }
    }
    catch (GraphValidationException e) {
      throw new GWConfigurationException(DisplayKey.get("Java.Archive.Graph.Validation.Errors.Found.Fatal", e.getDetailedMessage(),
          getDomainGraphName(), new GraphDotPrinter(getDomainGraph()).getAllInfo()), e);
    }
    // When errors were downgraded to warnings, one more warning is logged after all checks, and
    // purging stays disabled.
    if (_hasGraphValidationError) {
      PLLoggerCategory.ARCHIVING_GRAPH.warn(DisplayKey.get("Java.Archive.Graph.Validation.Errors.Found.Warning"));
    }
  }

  @Override
  public void stop() throws Exception {
    // Also clears the shared CrossGraphLinks and TraversalExcludedLinks instances, not just this
    // support's caches.
    _entityUniverse.clear();
    _domainGraph.clear();
    CrossGraphLinks.getInstance().clear();
    TraversalExcludedLinks.getInstance().clear();
  }

  /**
   * The link must be declared on exactly the root info type and point to exactly the root type,
   * compared with equals, not by subtyping. It must also be nullable.
   */
  private static void validateRelationship(IEntityType rootInfoType, IEntityType rootType, ILinkPropertyInfo linkFromRootInfoToRoot) {
    ArgCheck.nonNull(rootInfoType, "rootInfoType");
    ArgCheck.nonNull(rootType, "rootType");
    ArgCheck.nonNull(linkFromRootInfoToRoot, "linkFromRootInfoToRoot");
    if (!rootInfoType.equals(linkFromRootInfoToRoot.getOwnersType_Entity())) {
      throw new IllegalArgumentException("The given link \"" + linkFromRootInfoToRoot.getDisplayName() + "\" is not a link on the root info type \"" + rootInfoType.getDisplayName() + "\"");
    }
    if (!rootType.equals(linkFromRootInfoToRoot.getFeatureType())) {
      throw new IllegalArgumentException("The given link \"" + linkFromRootInfoToRoot.getDisplayName() + "\" is not a link to the root type \"" + rootType.getDisplayName() + "\"");
    }
    if (!InternalMethods.asILinkPropInfoInternal(linkFromRootInfoToRoot).allowNullValue()) {
      throw new IllegalArgumentException("The given link \"" + linkFromRootInfoToRoot.getDisplayName() + "\" must be nullable");
    }
  }

  /**
   * The flag is reset first, so each run reflects only the current configuration. A check that
   * throws stops all later checks; a check that only warns lets them continue. Cycle detection
   * runs last.
   */
  final void validate() {
    _hasGraphValidationError = false;

    validateRootInfoIsRetireable();
    validateRootIsVersionable();

    validateCrossDomainLinkConfiguration();
    validateTraversalExcludedLinkConfiguration();
    validateDomainGraphAndExtractableOverlapTablesDelegate();
    validateEntityTypesDoNotNeedExtractableDelegate();
    validateCrossDomainRelationship();
    validateEdgeTablesInDomainGraph();

    validateDomainTablesAreKeyable();
    validateReferenceEntitiesAreRetireable();
    validateExceptionsToLinksFromOutsideTheDomainGraph();

    validateGraphsAreNotPartitioned();

    validateDomainGraphHasNoCycle();
  }

  /**
   * An error becomes a warning only when archiving is disabled and the subclass returns false from
   * isDomainGraphValidationErrorFatalWhenArchiveNotEnabled. In every other case it is thrown.
   */
  private void throwOrWarnGraphValidationError(GraphValidationException graphValidationException) {
    if (!PLConfigParameters.ArchiveEnabled.getValue() && !isDomainGraphValidationErrorFatalWhenArchiveNotEnabled()) {
      _hasGraphValidationError = true;
      PLLoggerCategory.ARCHIVING_GRAPH.warn(graphValidationException.getDetailedMessage());
    }
    else {
      throw graphValidationException;
    }
  }

  private void validateRootInfoIsRetireable() {
    IEntityTypeInternal entityType = InternalMethods.asIEntityTypeInternal(getRootInfoType());
    if (!(entityType.isRetireable())) {
      String message = "RootInfo " + entityType.getRelativeName() + " must be retireable.";
      throwOrWarnGraphValidationError(new GraphValidationException(message));
    }
  }

  private void validateRootIsVersionable() {
    IEntityType entityType = getRootType();
    if (!(entityType.isVersionable())) {
      String message = "Root " + entityType.getRelativeName() + " must be versionable.";
      throwOrWarnGraphValidationError(new GraphValidationException(message));
    }
  }

  private void validateGraphsAreNotPartitioned() {
    visit(getDomainGraph());
  }

  /**
   * The walk follows links in both directions from every root, so direction does not matter. For
   * example, with roots {A}, a link A to B, and C linked to nothing, C is reported as unvisited.
   * Recursion depth grows with the longest chain of tables.
   */
  private void visit(TableGraph tableGraph) {
    HashSet<TableInfo> visited = new HashSet<TableInfo>();
    for (TableInfo root : tableGraph.getRoots()) {
      visit(root, visited);
    }
    Set<TableInfo> unvisited = new HashSet<TableInfo>(tableGraph.getAllTables());
    unvisited.removeAll(visited);
    if (!unvisited.isEmpty()) {
      throwOrWarnGraphValidationError("The graph is partitioned. Only " + visited.size() + " tables were visited; these were not visited:\n", unvisited, GET_ENTITY_NAME_FROM_TABLE_INFO_OPERATION);
    }
  }

  private static void visit(TableInfo tableInfo, Set<TableInfo> visited) {
    visited.add(tableInfo);
    for (TableLinkInfo tableLinkInfo : tableInfo.getLinksFromMe()) {
      TableInfo nextTable = tableLinkInfo.getTo();
      visit(visited, nextTable);
    }
    for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToMe()) {
      TableInfo nextTable = tableLinkInfo.getFrom();
      visit(visited, nextTable);
    }
  }

  private static void visit(Set<TableInfo> visited, TableInfo nextTable) {
    if (!visited.contains(nextTable)) {
      visit(nextTable, visited);
    }
  }

  /**
   * The links from an edge table are grouped by the root type of their target. A group holding an
   * ownership-cycle link must also hold a non-owned link. For example, E with only an
   * ownership-cycle link to X fails, and adding a plain link from E to X passes. An edge table
   * with no ownership-cycle link at all must be an edge table type.
   */
  private void validateEdgeTablesInDomainGraph() {
    for (IEntityType entityType : getDomainGraph().getAllInGraphTypes()) {
      TypeInfo typeInfo = getDomainGraph().getTypeInfoByType(entityType);
      if (typeInfo.getTableInfo().isEdgeTable()) {
        boolean foundSomeOwnershipCycleLink = false;

        Collection<TypeLinkInfo> typeLinkInfos = typeInfo.getLinksFromMe();
        // For each target root type, an ownership cycle link from the edge table requires a non-owned link to the same target.
        Map<IEntityType, Set<TypeLinkInfo>> linksPerTarget = new HashMap<IEntityType, Set<TypeLinkInfo>>();
        for (TypeLinkInfo typeLinkInfo : typeLinkInfos) {
          Set<TypeLinkInfo> links = linksPerTarget.get(typeLinkInfo.getTo().getEntityType().getRootType());
          if (links == null) {
            links = new HashSet<TypeLinkInfo>();
            linksPerTarget.put(typeLinkInfo.getTo().getEntityType().getRootType(), links);
          }
          links.add(typeLinkInfo);
        }

        for (Map.Entry<IEntityType, Set<TypeLinkInfo>> entry : linksPerTarget.entrySet()) {
          boolean foundOwnershipCycleLink = false;
          boolean foundNonOwnedLink = false;

          for (TypeLinkInfo typeLinkInfo : entry.getValue()) {
            if (typeLinkInfo.isOwnershipCycleLink()) {
              foundOwnershipCycleLink = true;
              foundSomeOwnershipCycleLink = true;
            }
            else {
              foundNonOwnedLink = true;
            }
          }

          if (foundOwnershipCycleLink && !foundNonOwnedLink) {
            throwOrWarnGraphValidationError(new GraphValidationException("Edge table " + typeInfo.getEntityName() + " has ownership cycle foreign key to " + entry.getKey().getName() + " but no non-owned foreign key"));
          }
        }

        //Without ownership cycle links the entity must be an edge table type
        if (!foundSomeOwnershipCycleLink && !InternalMethods.asIEntityTypeInternal(typeInfo.getEntityType()).isEdgeTableType()) {
          throwOrWarnGraphValidationError(new GraphValidationException("Edge table " + typeInfo.getEntityName() + " has no ownership cycle foreign keys"));
        }
      }
    }
  }

  private void validateDomainGraphHasNoCycle() {
    try {
      TableGraph cycleInGraph = getDomainGraph().detectCycle();
      if (!cycleInGraph.isEmpty()) {
        throwOrWarnGraphValidationError(new DomainCycleException(cycleInGraph));
      }
    }
    catch (EntityNotExtractableException e) {
      // An entity that cannot be extracted during cycle detection goes through the same
      // throw-or-warn rule as a cycle.
      throwOrWarnGraphValidationError(e);
    }
  }

  private void validateDomainGraphAndExtractableOverlapTablesDelegate() throws GraphValidationException {
    // Reads the issues gathered while the entity graph was built, so it uses the entity graph
    // rather than its table graph.
    List<String> graphIssues = _domainGraph.get().getGraphIssues();
    if (!graphIssues.isEmpty()) {
      throwOrWarnGraphValidationError(new GraphValidationException(Joiner.on('\n').join(graphIssues)));
    }
  }

  /**
   * Types outside the graph that are assignable to Extractable are errors. The subclass filter may
   * remove entries from the set in place before the check. The message lists them sorted by name.
   */
  private void validateEntityTypesDoNotNeedExtractableDelegate() {
    TableGraph graph = getDomainGraph();
    IEntityType extractableDelegateType = Extractable.TYPE.get();
    Set<IEntityType> tablesNotInGraphThatImplementExtractable = new HashSet<IEntityType>();

    for (EntityInfo entityInfo : _entityUniverse.getAllEntityInfos()) {
      IEntityType entityInfoType = entityInfo.getEntityType();
      if (!graph.hasTypeInGraph(entityInfoType)) {
        if (TypeUtil.isNominallyOrStructurallyAssignable(extractableDelegateType, entityInfoType)) {
          tablesNotInGraphThatImplementExtractable.add(entityInfoType);
        }
      }
    }

    filterTablesOutOfGraphWithDelegate(tablesNotInGraphThatImplementExtractable);

    if (!tablesNotInGraphThatImplementExtractable.isEmpty()) {
      throwOrWarnGraphValidationError(DisplayKey.get("Java.Archive.GraphConstruction.TableOutOfGraphMustNotImplementExtractableDelegate",
          extractableDelegateType.getRelativeName(), getDomainGraphName()), tablesNotInGraphThatImplementExtractable, GET_ENTITY_NAME_FROM_TABLE_METADATA_OPERATION, TABLE_METADATA_COMPARATOR);
    }
  }

  /**
   * Called with a mutable set; the entries left after this call are reported as errors.
   */
  protected void filterTablesOutOfGraphWithDelegate(Set<IEntityType> tablesOutOfGraphWithDelegate) {
  }

  private void validateDomainTablesAreKeyable() {
    Collection<TableInfo> nonKeyables = CollectionUtil.select(getDomainGraph().getAllTables(), new Predicate<TableInfo>() {
      public boolean evaluate(TableInfo item) {
        return !InternalMethods.asIEntityTypeInternal(item.getEntityType()).isKeyable();
      }
    });
    if (!nonKeyables.isEmpty()) {
      List<IEntityType> entities = new ArrayList<IEntityType>(nonKeyables.size());
      for (TableInfo nonKeyable : nonKeyables) {
        entities.add(nonKeyable.getEntityType());
      }
      throwOrWarnGraphValidationError(new EntitiesInViolationException("Domain table(s) must be keyable", entities));
    }
  }

  /**
   * The reference entities are the admin entities that domain tables have links to. It is a problem if any of these admin
   * entities are not retireable so check them all here.
   */
  void validateReferenceEntitiesAreRetireable() {
    Set<IEntityType> referenceEntities = getReferenceEntities();
    HashSet<IEntityType> nonRetireables = new HashSet<IEntityType>();
    for (IEntityType referenceEntity : referenceEntities) {
      if (!referenceEntity.isRetireable()) {
        nonRetireables.add(referenceEntity);
      }
    }
    if (!nonRetireables.isEmpty()) {
      throwOrWarnGraphValidationError(new EntitiesInViolationException("Admin entities referenced by domain graph entities must be retireable", nonRetireables));
    }
  }

  /**
   * Returns the known links from outside of the domain graph that point to the domain graph.
   * The owner types of these links must not be in the domain graph.
   */
  protected abstract Set<ILinkPropertyInfo> getKnownLinksFromOutsideOfDomainPointingToDomain();

  protected abstract void filterExceptionsToUnreachableTables(Set<String> exceptions);

  /**
   * The owner type of each known outside link must not be in the graph. Offending tables are
   * listed in their natural order.
   */
  private void validateExceptionsToLinksFromOutsideTheDomainGraph() {
    Set<ILinkPropertyInfo> knownLinkswithIssues = getKnownLinksFromOutsideOfDomainPointingToDomain();
    TableGraph domainGraph = getDomainGraph();

    List<TableInfo> errors = new ArrayList<TableInfo>();
    for (ILinkPropertyInfo knownIssue : knownLinkswithIssues) {
      if (domainGraph.isTypeInGraph(knownIssue.getOwnersType_Entity())) {
        errors.add(domainGraph.getTableByType(knownIssue.getOwnersType_Entity()));
      }
    }

    if (!errors.isEmpty()) {
      throwOrWarnGraphValidationError(DisplayKey.get("Java.Archive.EntityCannotBeInDomainGraph"), errors, GET_ENTITY_NAME_FROM_TABLE_INFO_OPERATION);
    }
  }

  private void validateCrossDomainLinkConfiguration() {
    if (!CrossGraphLinks.getInstance().getErrors().isEmpty()) {
      throwOrWarnGraphValidationError(new GraphValidationException(DisplayKey.get("Java.CrossGraph.Validation.Failure") + "\n" + Arrays.toString(CrossGraphLinks.getInstance().getErrors().toArray())));
    }
  }

  /**
   * Only logs warnings and never fails. It warns when neither end of a cross-graph link is in the
   * graph, or when the owner is in the graph and the target is not. Links whose target is in the
   * graph give no warning. The graph checked is the globally configured support's.
   */
  private void validateCrossDomainRelationship() {
    List<String> validationWarnings = new ArrayList<>();
    if (CrossGraphLinks.getInstance().hasCrossGraphLinks()) {
      TableGraph tableGraph = PLDependencies.getDomainGraphSupport().getDomainGraph();
      Map<ILinkPropertyInfo, IEntityPropertyInfo> crossGraphLinkMap = CrossGraphLinks.getInstance().getCrossGraphLinkMap();

      for (Map.Entry<ILinkPropertyInfo, IEntityPropertyInfo> entry : crossGraphLinkMap.entrySet()) {
        ILinkPropertyInfo linkPropertyInfo = entry.getKey();
        IEntityType ownersType = linkPropertyInfo.getOwnersType_Entity();
        IEntityType targetType = (IEntityType) linkPropertyInfo.getFeatureType();

        boolean isOwnerTypeInGraph = tableGraph.getTableByType(ownersType) != null;
        boolean isTargetTypeInGraph = tableGraph.getTableByType(targetType) != null;

        if (!isOwnerTypeInGraph && !isTargetTypeInGraph) {
          validationWarnings.add(DisplayKey.get("Java.CrossGraph.Validation.Warning.UnusedLinkRelationship.BothRefData",
                  "CrossDomainPublicID",
                  linkPropertyInfo.getName(),
                  linkPropertyInfo.getOwnersType().getName()
          ));
        } else if (isOwnerTypeInGraph && !isTargetTypeInGraph) {
          validationWarnings.add(DisplayKey.get("Java.CrossGraph.Validation.Warning.UnusedLinkRelationship.GraphDataPointToRefData",
                  "CrossDomainPublicID",
                  linkPropertyInfo.getName(),
                  linkPropertyInfo.getOwnersType().getName()
          ));
        }
      }
    }

    if (!validationWarnings.isEmpty()) {
      PLLoggerCategory.ARCHIVING_GRAPH.warn(validationWarnings.toString());
    }
  }

  private void validateTraversalExcludedLinkConfiguration() {
    if (!TraversalExcludedLinks.getInstance().getErrors().isEmpty()) {
      throwOrWarnGraphValidationError(new GraphValidationException(DisplayKey.get("Java.TraversalExcludedLinks.Validation.Failure") + "\n" + Arrays.toString(TraversalExcludedLinks.getInstance().getErrors().toArray())));
    }
  }

  /**
   * Returns the entity types linked from the non-retained types of the domain tables that are
   * outside of the domain graph or retained, and not excluded from the reference entities.
   *
   * @return set of entity types that are the reference entities of the domain graph
   */
  private Set<IEntityType> getReferenceEntities() {
    HashSet<IEntityType> referenceEntities = new HashSet<IEntityType>();
    HashSet<TableInfo> domainTables = new HashSet<TableInfo>(getDomainGraph().getAllTables());
    for (TableInfo table : domainTables) {
      for (IEntityType typeInGraph : table.getTypesInGraph()) {
        if (!retainEntity(typeInGraph)) {
          addReferenceEntities(referenceEntities, typeInGraph);
        }
      }
    }

    return referenceEntities;
  }

  private void addReferenceEntities(HashSet<IEntityType> referenceEntities, IEntityType domainEntity) {
    EntityInfo entityInfo = _entityUniverse.getEntityInfo(domainEntity);
    for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesFromMe()) {
      IEntityType entityType = entityLinkInfo.getLinkTo().getEntityType();
      if (getDomainGraph().isTypeInGraph(entityType) || getDomainGraph().hasSubtypeInGraph(entityType)) {
        // If the entity to which we link is in the domain graph and is not a domain table that should be retained, just ignore.
        if (!retainEntity(entityType)) {
          continue;
        }
      }
      if (defaultExcludeFromReferenceEntity(entityType)) {
        continue;
      }
      if (excludeFromReferenceEntity(entityType)) {
        continue;
      }
      referenceEntities.add(entityType);
    }
  }

  /**
   * FrozenSet entities are never considered as reference entities.
   */
  private boolean defaultExcludeFromReferenceEntity(IEntityType domainEntity) {
    return TypeUtil.isNominallyOrStructurallyAssignable(FrozenSet.TYPE.get(), domainEntity);
  }

  //=========================================
  // Utility
  //=========================================

  /**
   * Adds a line for the title and for each item in items using the callback operation,
   * with the items sorted by the comparator.
   */
  private <T> void throwOrWarnGraphValidationError(String title, Collection<T> items, Operation<T> operation, Comparator<T> comparator) {
    // The items are sorted, so the message lists them in the same order on every run. The message
    // is the title line followed by one line per item.
    List<T> itemsSorted = new ArrayList<T>(items);
    Collections.sort(itemsSorted, comparator);
    throwOrWarnGraphValidationError(title, operation, itemsSorted);
  }

  /**
   * Adds a line for the title and for each item in items using the callback operation,
   * with the items in their natural order.
   */
  private <T extends Comparable> void throwOrWarnGraphValidationError(String title, Collection<T> items, Operation<T> operation) {
    List<T> itemsSorted = new ArrayList<T>(items);
    Collections.sort(itemsSorted);
    throwOrWarnGraphValidationError(title, operation, itemsSorted);
  }

  private <T> void throwOrWarnGraphValidationError(String title, Operation<T> operation, List<T> itemsSorted) {
    StringBuilder message = new StringBuilder(title);
    message.append("\n");
    for (T item : itemsSorted) {
      operation.appendString(item, message);
      message.append("\n");
    }
    throwOrWarnGraphValidationError(new GraphValidationException(message.toString()));
  }

  private static interface Operation<T> {
    void appendString(T item, StringBuilder message);
  }

  private static final Operation<TableInfo> GET_ENTITY_NAME_FROM_TABLE_INFO_OPERATION = new Operation<TableInfo>() {
    public void appendString(TableInfo item, StringBuilder builder) {
      builder.append(item.getEntityName());
      
      if (InternalMethods.asIEntityTypeInternal(item.getEntityType()).isEdgeTableType()){      
        builder.append(" (edge foreign key entity)");
      }
    }
  };

  private static final Operation<IEntityType> GET_ENTITY_NAME_FROM_TABLE_METADATA_OPERATION = new Operation<IEntityType>() {
    public void appendString(IEntityType item, StringBuilder builder) {
      builder.append(item.getName());
      if (InternalMethods.asIEntityTypeInternal(item).isEdgeTableType()){      
        builder.append(" (edge foreign key entity)");
      }
    }
  };

  private static final Comparator<IEntityType> TABLE_METADATA_COMPARATOR = new Comparator<IEntityType>() {
    public int compare(IEntityType o1, IEntityType o2) {
      return o1.getName().compareTo(o2.getName());
    }
  };

  //==========================================================================
  // Utility Methods
  //==========================================================================

  public boolean visitLink(IEntityType type, ILinkPropertyInfo propertyInfo) {
    if ((InternalMethods.asIEntityTypeInternal(type).isEffDated() || InternalMethods.asIEntityTypeInternal(type).isEffDatedBranch())
        && EffDatedBase.BASEDONID_DYNPROP.getColumnName().equals(InternalMethods.asIEntityPropInfoInternal(propertyInfo).getColumnName())) {
      return false;
    }
    if (InternalMethods.asIEntityTypeInternal(type).isEffDated()) {
      if (EffDated.FIXEDID_DYNPROP.getColumnName().equals(InternalMethods.asIEntityPropInfoInternal(propertyInfo).getColumnName())) {
        return false;
      }
    }
    if (InternalMethods.asIEntityTypeInternal(type).isEffDatedBranch()) {
      if (EffDatedBranch.PERIODID_DYNPROP.getColumnName().equals(InternalMethods.asIEntityPropInfoInternal(propertyInfo).getColumnName())) {
        return false;
      }
    }
    return true;
  }

  protected boolean includesOptionalGraphEntities() {
    return false;
  }

  public abstract void goToPage(T primaryRootEntity);

  /**
   * For example, "Foo" resolves to pcf.Foo. Its "go" method is matched by the given argument types
   * and called with a null receiver.
   */
  protected final void goToPageWithParameters(String pcfPageRelativeName, IType[] argTypes, Object[] params) {
    IType pcfPage = TypeSystem.getByFullName("pcf." + pcfPageRelativeName);
    IMethodInfo method = pcfPage.getTypeInfo().getMethod("go", argTypes);
    method.getCallHandler().handleCall(null, params);
  }

  //==========================================================================
  // Archive Methods
  //==========================================================================

  public BatchProcessType getBatchProcessType() {
    return BatchProcessType.TC_ARCHIVE.get();
  }

  /**
   * Used by the archive process to perform the actual archiving.
   *
   * @param rootInfo root information
   */
  public void archiveDomainGraphInstance(RootInfo rootInfo) {
    // Fail early during a rolling upgrade process that archiving is disabled.
    if (UpgradeStateMachine.isRollingUpgradeProcessInProgress()) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Archiving.Disabled"));
    }

    // Archiving is skipped while the archive store is not available
    if (!PLDependencies.getArchiveOverlord().isStoreAvailable()) {
      PLLoggerCategory.WORK_QUEUE.info(PLDependencies.getArchiveOverlord().getStoreStatus().getDescription());
      return;
    }

    // Reset the final status; it is set as the archive progresses
    _archiveFinalStatus.set(null);

    // We don't allow archiving frozen root.
    Object root = InternalMethods.asRootInfoInternal(rootInfo).getRoot();
    if (root instanceof FrozenSetMember && ((FrozenSetMember) root).isFrozen()) {
      throw new ArchivedFrozenRootException((KeyableBean) root);
    }

    // Check empty and already archived
    if (rootInfo == null || InternalMethods.asRootInfoInternal(rootInfo).isArchived()) {
      ArchivingLogger.warn("Already archived: {}", rootInfo);
      return;
    }

    ArchivingContextLocal.newThreadLocal();
    try {
      prepareForArchive(rootInfo);
      // Later steps use this bundle's copy of the root info, loaded again after prepareForArchive.
      // The eligibility check runs on a copy in the shared read-only bundle.
      rootInfo = (RootInfo) rootInfo.getBundle().loadBean(rootInfo.getID());
      try {
        if (determineEligibility(ReadOnlyBundle.getSharedInstance().add(rootInfo))) {
          runArchive(rootInfo);
        }
      }
      catch (Throwable e) {
        _archiveException.set(e);
        ExceptionUtil.throwUnchecked(e);
      }
      finally {
        // Stores the last status the archive reached, with any recorded exception. The status
        // moves from FAILEDPRESTORE to FAILEDSTORE, then FAILEDCOMMIT, then SUCCEEDED. If
        // plugin.store throws, FAILEDSTORE is stored. When eligibility is denied, the
        // FAILEDPRESTORE set by prepareForArchive is what gets stored. Only the exception slot is
        // cleared afterwards.
        if (_archiveFinalStatus.get() != null) {
          RootInfoImpl.storeFinally(rootInfo, _archiveFinalStatus.get(), _archiveException.get());
        }
        _archiveException.set(null);
      }
    }
    finally {
      ArchivingContextLocal.clear();
    }
  }

  private void prepareForArchive(RootInfo rootInfo) {
    ProfilerFrame profilerFrame = Profiler.push(PREPARE_FOR_ARCHIVE);
    try {
      // load the rootInfo in the shared read-only bundle so that the caller's bundle is not affected
      rootInfo = (RootInfo) ReadOnlyBundle.getSharedInstance().loadBean(rootInfo.getID());
      PLDependencies.getArchiveOverlord().prepareForArchive(rootInfo);
      _archiveFinalStatus.set(ArchiveFinalStatus.TC_FAILEDPRESTORE.get());
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Returns true only if checkArchiveEligibility completes. A RuntimeException caused by
   * InvalidStateForArchiveException marks the root info and returns false. Any other
   * RuntimeException is rethrown unchanged.
   */
  private boolean determineEligibility(RootInfo rootInfo) {
    try {
      ProfilerFrame profilerFrame = Profiler.push(DETERMINE_ELIGIBILITY);
      try {
        InternalMethods.asRootInfoInternal(rootInfo).checkArchiveEligibility();
      }
      finally {
        Profiler.pop(profilerFrame);
      }
      return true;
    }
    catch (RuntimeException e) {
      RuntimeException unhandled = checkIfInvalidStateForArchiveException(rootInfo, e);
      if (unhandled == null) { // handled exception
        return false;
      }
      throw unhandled;
    }
  }

  /**
   * Check if the exception was caused by an InvalidStateForArchiveException. A null return result means that
   * the exception has been handled. A non-null value is a runtime exception that must be rethrown.
   *
   * @param rootInfo Root info that was being archived
   * @param e        Exception thrown
   * @return null if the exception was handled, otherwise the exception to rethrow
   */
  private RuntimeException checkIfInvalidStateForArchiveException(RootInfo rootInfo, RuntimeException e) {
    // The mark is written through a new bundle and committed at once, apart from the caller's
    // bundle. isSkip() picks skip-this-time; otherwise the root info is excluded because of rules,
    // with the cause's message.
    Throwable cause = ExceptionUtil.findExceptionCause(e);
    if (cause instanceof InvalidStateForArchiveException) {
      Bundle bundle = new EntityBundleImpl();
      rootInfo = (RootInfo) bundle.loadBean(rootInfo.getID());
      if (((InvalidStateForArchiveException) cause).isSkip()) {
        InternalMethods.asRootInfoInternal(rootInfo).skipArchivingThisTime(cause.getMessage());
      }
      else {
        InternalMethods.asRootInfoInternal(rootInfo).excludeFromArchiveBecauseOfRules((cause).getMessage());
      }
      bundle.commit();
      return null; // exception handled
    }
    else {
      return e; // unrelated exception - should be rethrown
    }
  }

  /**
   * Runs the archive actions for the root info in a single transaction and records the outcome on the root info.
   */
  private void runArchive(final RootInfo rootInfo) {
    // No RuntimeException leaves this method. Each one is recorded in _archiveException and turned
    // into a skip-this-time, an exclusion or nothing, so archiveDomainGraphInstance sees a normal
    // return. The tag count is set up before the transaction and reset in the finally block on
    // every path.
    try {
      TagAction.initTagCount();
      ArchiveBatchProcessAction singleAction = ArchiveBackgroundProcessUtil.wrapInTransaction(new ArchiveBatchProcessAction() {
        public void act() {
          try {
            // The archive partition is the root info's ID value for the whole transaction. It is
            // cleared in the finally block so that later work on this thread is not tagged with
            // it.
            ExtractableImpl.setPartition(rootInfo.getID().getValue());
            Session session = ServerDependencies.getTransactionManager().getSession();
            final RootInfo localRootInfo = session.getBundle().add(rootInfo);
            // This runs before any tagging or move action. It bumps the root's version when the
            // root is a different bean from the root info. It updates the denormalized fields with
            // pre-update rules ignored, flushes, and then compares the bean version held by
            // rootInfo with the value read from the database.
            ArchiveBatchProcessAction populateDenormedFields = new ArchiveBatchProcessAction() {
              public void act() {

                Versionable rootBean = (Versionable) InternalMethods.asRootInfoInternal(localRootInfo).getRoot();
                if (!rootBean.equals(rootInfo)) {
                  //we might pick up changes to the root data when updating the RootInfo
                  //so bump the bean version here
                  InternalMethods.asVersionableInternal(rootBean).setBeanVersion(StaticInt.inc(rootBean.getBeanVersion()));
                }

                InternalMethods.asRootInfoInternal(localRootInfo).updateInfoOnArchive();

                // the pre-update rules are ignored for this update
                ServerDependencies.getTransactionManager().getSession().getBundle().getCommitOptions().setIgnorePreUpdateRules(true);

                // write the update right away
                ((SessionImpl) session).flush();

                // fail if the root info was changed after the eligibility check
                verifyBeanVersionIsAsExpected(rootInfo);
              }

              @Override
              public ProfilerTag getProfilerTag() {
                return POPULATE_DENORM_FIELDS;
              }
            };
            actOnBatchProcessAction(populateDenormedFields);


            List<ArchiveBatchProcessAction> actions = actionsToArchiveDomainData(localRootInfo);
            for (ArchiveBatchProcessAction action : actions) {
              actOnBatchProcessAction(action);
            }
          }
          finally {
            ExtractableImpl.setPartition(null);
          }
        }

        @Override
        public ProfilerTag getProfilerTag() {
          return PERFORM_ARCHIVE;
        }
      });

      // The root's key is read before the actions run, because those actions delete the archived
      // rows from the main store. It is used afterwards to evict the root from the global cache.
      Key rootId = ((KeyableBean) InternalMethods.asRootInfoInternal(rootInfo).getRoot()).getID();

      actOnBatchProcessAction(singleAction);

      // SUCCEEDED is set only after the whole transaction returns normally. An exception from the
      // store or the commit leaves FAILEDSTORE or FAILEDCOMMIT in place.
      _archiveFinalStatus.set(ArchiveFinalStatus.TC_SUCCEEDED.get());

      String rootInfoDescription = PLDependencies.getDomainGraphSupport().getInformationalString(rootInfo);
      PLLoggerCategory.ARCHIVING_SUCCESS.info(DisplayKey.get("Java.Archive.ArchiveWorkQueue.Success", rootInfoDescription));

      //Note: Only the root is evicted from the global cache.
      PLDependencies.getGlobalCache().evictBean(rootId);
    }
    catch (RuntimeException e) {
      String workItemDescription = PLDependencies.getDomainGraphSupport().getInformationalString(rootInfo);

      logExceptionForDebugging(e, workItemDescription);

      _archiveException.set(e);

      Throwable exceptionCause = ExceptionUtil.findExceptionCause(e, RetryableException.class);
      // A deadlock is wrapped as RetryableException("Deadlock", cause). It then takes the retry
      // path, and getCause() returns the deadlock's own exception for the skip message.
      if (DatabaseDependencies.getDatabase().getDBSupport().exceptionWasCausedByDeadlock(exceptionCause)) {
        ArchivingLogger.info("A deadlock was detected during archiving so the object will be skipped from archiving during this run. \n" +
            "It will be picked up during the next archiving run and the system will attempt to archive it again at that time.");
        exceptionCause = new RetryableException("Deadlock", exceptionCause);
      }

      // The transaction is spent, so the root info is reloaded into a fresh bundle. That bundle is
      // committed on its own to mark the root info as skipped for this run only.
      if (exceptionCause instanceof RetryableException) {
        //reload the bean as we have consumed the transaction
        Bundle bundle = new EntityBundleImpl();
        RootInfo localRootInfo = (RootInfo) bundle.loadBean(rootInfo.getID());
        //We try to use the the informational message of the cause which tries to provide more information.
        InternalMethods.asRootInfoInternal(localRootInfo).skipArchivingThisTime(exceptionCause.getCause().getMessage());
        bundle.commit();
        return;
      }

      // A null result means the InvalidStateForArchiveException was already handled and committed.
      // Any other exception excludes the root info because of failure. The exclusion is skipped
      // when the reloaded row already shows ARCHIVED, so a recorded success is not overwritten.
      RuntimeException runtimeException = checkIfInvalidStateForArchiveException(rootInfo, e);
      if (runtimeException != null) {
        //reload the bean as we have consumed the transaction
        Bundle bundle = new EntityBundleImpl();
        RootInfo localRootInfo = (RootInfo) bundle.loadBean(rootInfo.getID());
        //We don't overwrite the message if the bean is already successfully archived
        if (localRootInfo.getArchiveState() != ArchiveState.TC_ARCHIVED) {
          InternalMethods.asRootInfoInternal(localRootInfo).excludeFromArchiveBecauseOfFailure(runtimeException);
          bundle.commit();
        }
        return;
      }
    }
    finally {
      TagAction.resetTagCount();
    }
  }

  private void actOnBatchProcessAction(ArchiveBatchProcessAction action) {
    ProfilerFrame profilerFrame = Profiler.push(action.getProfilerTag());
    try {
      action.act();
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * This is the list of actions that sequentially transition the bulk of the data from the
   * main store to the archive store.
   */
  private List<ArchiveBatchProcessAction> actionsToArchiveDomainData(RootInfo rootInfo) {
    // The list order is the execution order, because runArchive runs the actions one by one in one
    // transaction. The root table and domain rows are tagged first. Then cross-graph links are
    // severed, if any are configured, then the linked-work-item and shared-overlap checks run, and
    // last the data is moved.
    ArchiveDomainTables domainTables = new ArchiveDomainTables(PLDependencies.getDomainGraphSupport());

    List<ArchiveBatchProcessAction> list = new ArrayList<ArchiveBatchProcessAction>();
    list.add(domainTables.tagRootTable(rootInfo));
    list.addAll(domainTables.actionsToTagDomainRows((KeyableBean) InternalMethods.asRootInfoInternal(rootInfo).getRoot()));

    if (CrossGraphLinks.getInstance().hasCrossGraphLinks()) {
      list.add(new SeverCrossGraphLinkAction());
    }

    list.add(new DetectAndFailIfLinkedWorkItems());
    list.add(new DetectAndFailIfSharedOverlapData());
    list.addAll(actionToMoveDomainData(domainTables, rootInfo));
    return list;
  }

  /**
   * Returns the actions that export the domain graph to XML, remove the archived data from the main store
   * and store the XML in the archive source.
   *
   * @param rootInfo root information
   */
  private List<ArchiveBatchProcessAction> actionToMoveDomainData(final ArchiveDomainTables domainTables, final RootInfo rootInfo) {
    // The exporter is created before any action runs, and an IOException becomes an
    // IllegalStateException. Order: application prepare, generate XML, mark archived, delete
    // archived rows, retained-table action, reset partition, record document references from the
    // same XML, and store the document last.
    final List<ArchiveBatchProcessAction> actions = new ArrayList<ArchiveBatchProcessAction>();

    final XmlExporter archiveXml;
    try {
      archiveXml = new XmlExporterXmlWriterForArchiving();
    }
    catch (final IOException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }

    actions.add(applicationActionToPrepareDomainGraph(domainTables, rootInfo));

    actions.add(domainTables.actionToGenerateXml(archiveXml, rootInfo));

    //Once the xml has been generated, mark the root info archived and delete the archived data
    actions.add(domainTables.actionToMarkRootInfoAsArchived(rootInfo));
    actions.addAll(domainTables.actionsToDeleteArchivedData((KeyableBean) InternalMethods.asRootInfoInternal(rootInfo).getRoot()));

    actions.add(applicationActionToDealWithRetainedTables(domainTables, rootInfo));

    //Reset the archive partition on the rows that remain after the archive
    //is done
    actions.add(domainTables.actionToResetArchivePartitionOnRetainedTables());

    actions.add(domainTables.actionToRecordArchiveDocumentReferences(rootInfo, archiveXml));

    actions.add(actionToExportXml(archiveXml, rootInfo));
    return actions;
  }

  private void verifyBeanVersionIsAsExpected(RootInfo rootInfo) {
    Integer expectedBeanVersion = ((Versionable) rootInfo).getBeanVersion();
    IEntityType rootInfoEntityType = rootInfo.getIntrinsicType();
    //read the bean version from the database rather than from the bean
    Query q = new QueryImpl(rootInfoEntityType);
    q.getPrimaryTableObject().getRestriction().compareEquals(InternalMethods.asIEntityTypeInternal(rootInfoEntityType).getIDProperty(), rootInfo.getID(),
        true);
    IQueryResult result = q.getProcessor().select(new QueryColumnBeanPath(Versionable.BEANVERSION_DYNPROP.get(rootInfoEntityType)));
    Integer beanVersionInDB = (Integer) ((QueryRowImpl) result.getAtMostOneRow()).getColumn(0);
    if (!beanVersionInDB.equals(expectedBeanVersion)) {
      throw new IllegalStateException("RootInfo was changed after checking eligibility, but before archiving is started. Old version: " +
          expectedBeanVersion + "; new version: " + beanVersionInDB);
    }
  }

  private void logExceptionForDebugging(RuntimeException e, String workItemDescription) {
    // Logged at info level when running tests, at debug level otherwise
    if (InitTab.isRunningTests()) {

      ArchivingLogger.info(DisplayKey.get("Java.Archive.ArchiveWorkQueue.ExceptionOccurred", workItemDescription), e);
    }
    else {
      ArchivingLogger.debug(DisplayKey.get("Java.Archive.ArchiveWorkQueue.ExceptionOccurred", workItemDescription), e);
    }
  }

  private ArchiveBatchProcessAction actionToExportXml(final XmlExporter exporter, final RootInfo rootInfo) {
    return new ArchiveBatchProcessAction() {
      public void act() {
        ProfilerFrame profilerFrame = Profiler.push(ArchivingUtil.STORE_XML_TAG);
        try {
          IArchiveSource plugin = Plugins.get(IArchiveSource.class);
          // The status is FAILEDSTORE while the plugin stores the document and FAILEDCOMMIT once
          // it returns, because the surrounding transaction has still to commit.
          _archiveFinalStatus.set(ArchiveFinalStatus.TC_FAILEDSTORE);
          plugin.store(exporter.getInputStream(), rootInfo);
          _archiveFinalStatus.set(ArchiveFinalStatus.TC_FAILEDCOMMIT);
        }
        catch (FileNotFoundException e) {
          throw new IllegalStateException(e.getMessage(), e);
        }
        finally {
          Profiler.pop(profilerFrame);
        }
        exporter.releaseResources();
      }

      @Override
      public ProfilerTag getProfilerTag() {
        return ArchiveDomainTables.EXPORT_XML_ACTION_TAG;
      }
    };
  }

  /**
   * Returns the application specific action for the retained tables.
   * The default implementation doesn't do anything.
   */
  protected ArchiveBatchProcessAction applicationActionToDealWithRetainedTables(ArchiveDomainTables domainTables, RootInfo rootInfo) {
    return new ArchiveBatchProcessAction() {
      public void act() {
      }

      @Override
      public ProfilerTag getProfilerTag() {
        return APPLICATION_RETAINED_ACTION;
      }
    };
  }

  /**
   * Called after a root info is restored. The default implementation doesn't do anything.
   */
  public void applicationPostRestore(RootInfo info, ArchiveFinalStatus status, List<String> beansContainInfo) {
  }

  /**
   * Returns {@code true} if the given entry in the overlap table should
   * not be treated as data from another preexisting domain graph.
   */
  public boolean isSafeOverlapEntry(KeyableBean fromBean, ILinkPropertyInfo linkProperty, Key key) {
    return false;
  }

  /**
   * Virtual links are not handled; this always returns false.
   */
  @Override
  public final boolean handleVirtualLink(ILinkPropertyInfo propertyInfo) {
    // Final, so no subclass can make virtual links handled.
    return false;
  }

  /**
   * Perform the application specific action to prepare the domain graph before it can be archived.
   * The default implementation doesn't do anything.
   */
  protected ArchiveBatchProcessAction applicationActionToPrepareDomainGraph(ArchiveDomainTables domainTables, RootInfo rootInfo) {
    return new ArchiveBatchProcessAction() {
      public void act() {
      }

      @Override
      public ProfilerTag getProfilerTag() {
        return APPLICATION_PREPARE_DOMAIN_GRAPH;
      }
    };
  }
}
