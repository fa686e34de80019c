package com.elnovio.pl.domain.archiving;

import com.elnovio.GWConfigurationException;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.domain.archive.tl.ArchiveSourceStatus;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgradeManager;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.domain.extract.impl.EntityGraphInstance;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.BaseSubExpression;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.database.query.InListQueryHelper;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.exception.DomainCycleException;
import com.elnovio.pl.system.exception.EntitiesInViolationException;
import com.elnovio.pl.system.graph.GraphValidationException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.purge.ArchiveState;
import com.elnovio.util.ArgCheck;

import gw.api.database.BeanCacheControl;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.transaction.AbstractBundleTransactionCallback;
import gw.util.Pair;
import gw.util.Predicate;
import gw.util.concurrent.LazyVar;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DomainGraphSupport<T extends RootInfo> implements Startable {
  /**
   * The graph is built on the first get(), using getRootInfoType and getRootType, so subclasses
   * must be able to answer those by then. clear() makes the next get() rebuild it.
   */
  private final LazyVar<EntityGraph> _domainGraph = new LazyVar<EntityGraph>() {
    @Override
    protected EntityGraph init() {
      return EntityGraphConstructor.constructDomainGraph(
              DomainGraphSupport.this.getRootInfoType(),
              DomainGraphSupport.this.getRootType()
      );
    }
  };

  protected DomainGraphSupport() {

  }

  private static void validateRelationship(
          IEntityType rootInfoType,
          IEntityType rootType,
          ILinkPropertyInfo linkFromRootInfoToRoot )
      {

    ArgCheck.nonNull(rootInfoType, "rootInfoType");
    ArgCheck.nonNull(rootType, "rootType");
    ArgCheck.nonNull(linkFromRootInfoToRoot, "linkFromRootInfoToRoot");

    // The link must be declared on the RootInfo type and point at exactly the root type. A link to
    // a supertype or subtype fails here.
    if (!rootInfoType.equals(linkFromRootInfoToRoot.getOwnersType())) {
      throw new IllegalArgumentException(
          "The given link \"" + linkFromRootInfoToRoot.getDisplayName() + "\" is not a link on the root info type \"" + rootInfoType.getDisplayName() + "\""
      );
    }

    if (!rootType.equals(linkFromRootInfoToRoot.getFeatureType())) {
      throw new IllegalArgumentException(
          "The given link \"" + linkFromRootInfoToRoot.getDisplayName() + "\" is not a link to the root type \"" + rootType.getDisplayName() + "\""
      );
    }

    // The link must be nullable because severLinkBetweenRootInfoAndRoot sets it to null before
    // purging.
    if (!linkFromRootInfoToRoot.allowNullValue()) {
      throw new IllegalArgumentException(
          "The given link \"" + linkFromRootInfoToRoot.getDisplayName() + "\" must be nullable"
      );
    }

  }

  public final void captureGraphConstructionInfo(PrintWriter writer) {
    try {
      // The universe and cached graph are cleared so construction runs again with logging on. The
      // graph built during this logged run stays cached afterwards.
      EntityGraphConstructor.setLogging( writer );
      EntityUniverse.clear();
      _domainGraph.clear();
      _domainGraph.get().toTableGraph();
    }
    finally {
      // Logging is turned off even if construction throws.
      EntityGraphConstructor.unsetLogging();
    }
  }

  /**
   * Return the domain graph. The graph is lazy constructed on the first call.
   *
   * @return  the domain graph
   */
  public final TableGraph getDomainGraph() {
    return _domainGraph.get().toTableGraph();
  }

  /**
   * Clears the entity universe and the cached domain graph.
   */
  public void stop() throws Exception {
    EntityUniverse.clear();
    _domainGraph.clear();
  }

  /**
   * Returns the link from the core info type (alerts, work items, messages) to the domain graph root.
   *
   * @return  the link from the core info type (alerts, work items, messages) to the domain graph root.
   */
  public abstract ILinkPropertyInfo getLinkFromRootInfoToRoot();

  /**
   * The RootInfo object is the archive equivalent of the domain graph root. For example, for Claim archiving:
   *  - the root for Claim archiving is Claim
   *  - the root info for Claim archiving is Activity (first selection in the Claim "Add Activity" menu).
   *
   * This method, to be called by the archiving process (batch process), is to associate with the RootInfo
   * the bean beginning of the domain graph. Once this is done, purge of the domain graph can be done.
   *
   * This method may do various purge operations, e.g. (for Claim archiving):
   *   nulling out relationships
   *   setting field values (for example to make sure fields do not add too much size to the RootInfo.
   *
   * @param rootInfo  the RootInfo
   */
  public abstract void updateRootInfoObjectOnArchive(T rootInfo);

  /**
   * This method is used by the archiving process.
   *
   * This method is to return a query on RootInfo. For example, for Claim archiving:
   *   - the root for Claim archiving is Claim
   *   - the root info for Claim archiving is Activity (first selection in the Claim "Add Activity" menu).
   *
   * For example (similar to Claim archiving):
   * <pre>
   *   return Query.make( Activity.class ).addJoin( Activity.Claim );
   * </pre>
   *
   * @return  a query on RootInfo
   */
  public abstract Query<? extends T> getQueryOnRootInfoForArchivingProcess();

  /**
   * Returns the RootInfo bean represented by the given workItem.
   *
   * @param workItem  the work item
   * @return the RootInfo
   */
  final public T getRootInfoFromWorkItem(ArchiveWorkItem workItem) {
    Key key = new Key(getRootInfoType(), workItem.getItem());

    QueryImpl q = new QueryImpl(getRootInfoType());
    // The global cache is bypassed so the RootInfo is read as it currently is in the database, and
    // exactly one row is expected for the work item's id.
    q.getPrimaryTableObject().getRestriction().compareEquals(KeyableBean.ID_DYNPROP.<Object>get(getRootInfoType()), key, true);
    DBQueryProcessor processor = q.getProcessor();
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return (T) processor.getOnlyResult();
  }

  /**
   * Returns a string that can be use to allow user to identify quickly the context.
   *
   * For example, in eClaim, this string is something like:
   * "Abc 0001231 (1444 Ave)".
   *
   * There are two versions of this method.
   * This one is also used by the RootInfo "Title" attribute. It is called when creating rootInfo.
   *
   * Important: This method cannot rely on the value of the link from RootInfo to Root because it will not be set.
   *
   * @param rootInfo  the rootInfo
   * @return a string that can be use to allow user to identify quickly the context.
   */
  public abstract String getInformationalString(final T rootInfo);

  /**
   * Returns a string that can be use to allow user to identify quickly the context.
   *
   * For example, in eClaim, this string is something like:
   * "Abc 0001231 (1444 Ave)".
   *
   * This method is used by the archiving process.
   *
   * @param workItem  the workItem
   * @return a string that can be use to allow user to identify quickly the context.
   */
  final public String getInformationalString(final ArchiveWorkItem workItem) {
    return getInformationalString( getRootInfoFromWorkItem( workItem ) );
  }

  /**
   * Returns the domain graph name. This name must be unique across all domain graphs.
   *
   * It is typically the pc entity name (without its package), e.g. "Claim" for Claim archiving.
   *
   * @return  the domain graph name
   */
  public abstract String getDomainGraphName();

  /**
   * Returns the RootInfo type.
   *
   * @return  the RootInfo type
   */
  public abstract IEntityType getRootInfoType();

  /**
   * Returns the root type.
   *
   * @return  the root type
   */
  public abstract IEntityType getRootType();

  /**
   * Called by the framework when an upgrade script fails for a given root (Claim, Policy, ...).
   * Do not call directly.
   *
   * @param rootId   the root id
   * @param message  the message
   */
  public abstract void attachUpgradeIssuesToRoot(KeyableBean rootId, StringBuilder message);

  /**
   * Retires the domain graph instance from the RootInfo.
   * 
   * This method cannot be made package because it can be call from PCFs.
   * But it is not for use by client code. It is used by the archiving framework. 
   *
   * @param rootInfoBean  the RootInfo
   */
  public final void retireDomainGraphInstance(final T rootInfoBean) {
    // The RootInfo is retired before the graph reached from its root.
    retireRootInfo(rootInfoBean);
    KeyableBean rootBean = (KeyableBean) rootInfoBean.getRoot();
    innerRetireDomainGraphInstance(rootBean);
  }

  protected void retireRootInfo(final T rootInfoBean) {
    // The keys are collected before the RootInfo and its failure beans are removed from the
    // bundle.
    List<Pair<IEntityType, List<Key>>> keys = getRootInfoIdsToPurge(rootInfoBean);
    final EntityBundle bundle = rootInfoBean.getBundle();

    bundle.remove((KeyableBean) rootInfoBean);

    //remove and null field
    bundle.remove(rootInfoBean.getArchiveFailure());
    rootInfoBean.setArchiveFailure(null);

    //remove and null field
    bundle.remove(rootInfoBean.getArchiveFailureDetails());
    rootInfoBean.setArchiveFailureDetails(null);

    for (Pair<IEntityType, List<Key>> entry : keys) {
      for (Key key : entry.getSecond()) {
        //it seems a bit expensive but probably safer than "remove on key".
        if (!bundle.isRemoved(key)) {
          KeyableBean keyableBean = bundle.loadBean(key);
          bundle.remove(keyableBean);
        }
      }
    }

  }

  private void innerRetireDomainGraphInstance(KeyableBean rootBean) {
    validateBeanIsOfRootType(rootBean);

    EntityGraphInstance entityGraphInstance = getDomainGraph().loadGraphInstance(rootBean);

    for (KeyableBean entityBean : entityGraphInstance.getAllBeans()) {
      // Only EditableRetireableBean instances are removed; any other bean in the graph instance
      // stays in the bundle.
      if (entityBean instanceof EditableRetireableBean) {
        EditableRetireableBean retireableBean = (EditableRetireableBean) entityBean;

        rootBean.getBundle().remove(retireableBean);
      }
    }
  }

  private void validateBeanIsOfRootType(KeyableBean rootId) {
    IEntityType rootEntityType = getDomainGraph().getSingleRoot().getEntityType();
    IEntityType beanEntityType = rootId.getEntityIntrinsicType();
    if (!rootEntityType.equals(beanEntityType)) {
      throw new IllegalArgumentException( "rootBean (" + beanEntityType.getRelativeName() + ") is not a root type" );
    }
  }

  /**
   * this method can be called by client code to purge a RootInfo, as long as this rootInfo has not been archived yet.
   *
   * @param rootInfo  the RootInfo
   */
  public void purgeDomainGraphInstance(final T rootInfo) {
    // Both branches register afterCommit callbacks on the current session's bundle, so a session
    // must already be open.
    if ( !ServerDependencies.getTransactionManager().isSessionOpen() ) {
      throw new IllegalStateException("Purge must be done in a transaction");
    }

    ArchiveState archiveState = rootInfo.getArchiveState();
    // A null archive state counts as not archived, so the graph is purged from the database. Only
    // TC_ARCHIVED takes the archive-source path.
    boolean isNotArchived = archiveState == null || !archiveState.equals(ArchiveState.TC_ARCHIVED.get());
    if ( isNotArchived ) {
      // The root is read before severLinkBetweenRootInfoAndRoot nulls the link in the database.
      final KeyableBean rootId = (KeyableBean) rootInfo.getRoot();

      // The link is nulled first so that deleting the root's graph does not fail a foreign key
      // constraint from the RootInfo row.
      severLinkBetweenRootInfoAndRoot(rootInfo);
      final EntityGraphInstance instance = purgeDomainGraphFromRoot(rootId);
      // The deletes in this branch run as direct SQL rather than through the bundle, so the global
      // cache can still hold those beans. Eviction waits until after commit, so a rollback leaves
      // the cache untouched.
      ServerDependencies.getTransactionManager().getSession().getBundle().getCommitOptions().addBundleTransactionCallback(new AbstractBundleTransactionCallback() {
        @Override
        public void afterCommit() {
          PLDependencies.getGlobalCache().evictBean(((KeyableBean) rootInfo).getId());
          for (KeyableBean bean : instance.getAllBeans()) {
            PLDependencies.getGlobalCache().evictBean(bean.getId());
          }
        }
      });
      purgeRootInfo(rootInfo);
    } else {
      final IArchiveSource plugin = Plugins.get(IArchiveSource.class);
      // An archived RootInfo can only be purged while the archive source reports delete status
      // AVAILABLE. Otherwise nothing is deleted and a RuntimeException is thrown.
      if (plugin.getStatus().getDeleteStatus().equals(ArchiveSourceStatus.TC_AVAILABLE.get())) {
        List<Pair<IEntityType, List<Key>>> keys = getRootInfoIdsToPurge(rootInfo);
        // The plugin's keys go to the front of the list, so they are deleted before the RootInfo
        // rows. deleteAllById ignores the retired flag, so archived rows are removed whatever
        // their retired value.
        keys.addAll(0, plugin.updateInfoOnDelete(rootInfo));
        for (Pair<IEntityType, List<Key>> entry : keys) {
          deleteAllById(entry.getFirst(), entry.getSecond());
        }
        // The archive store is only deleted from after the database commit succeeds. If
        // plugin.delete then fails, the database rows are already gone.
        ServerDependencies.getTransactionManager().getSession().getBundle().getCommitOptions().addBundleTransactionCallback(new AbstractBundleTransactionCallback() {
          @Override
          public void afterCommit() {
            plugin.delete(rootInfo);
            PLDependencies.getGlobalCache().evictBean(((KeyableBean) rootInfo).getId());
          }
        });
      } else {
        throw new RuntimeException("Plugin for archive source is not available");
      }
    }
  }

  /**
   * The list (generally only 1) of entity types and list in Keys for the database table.
   *
   * @return the list
   */

  protected abstract List<Pair<IEntityType, List<Key>>> getRootInfoIdsToPurge(T rootInfo);

  /**
   * This method deletes the root info.
   *
   * @param rootInfo the core info
   */
  protected final void purgeRootInfo(T rootInfo) {
    List<Pair<IEntityType, List<Key>>> keys = getRootInfoIdsToPurge(rootInfo);
    for (Pair<IEntityType, List<Key>> entry : keys) {
      deleteById(entry.getFirst(), entry.getSecond());
    }
  }

  /**
   * This method nulls out the link between Core Info and Domain Graph Root before we start deleting the graph.
   * this a safety measure to make there are no SQL error CONSTRAINT violation in the process.
   *
   * @param rootInfo  the rootInfo
   */
  private void severLinkBetweenRootInfoAndRoot(T rootInfo) {
    UpdateBuilder updateBuilder = new UpdateBuilder(getRootInfoType());
    updateBuilder.setNull(getLinkFromRootInfoToRoot());
    // The update touches only the row whose id matches this RootInfo.
    IColumnPropInfoInternal idProperty = Keyable.ID_DYNPROP.get(getRootInfoType());
    updateBuilder.where().addEqualsExpression(idProperty, rootInfo.getFieldValue(idProperty));
    updateBuilder.execute();
  }

  private EntityGraphInstance purgeDomainGraphFromRoot(KeyableBean rootId) {
    validateBeanIsOfRootType(rootId);

    EntityGraphInstance entityGraphInstance = getDomainGraph().loadGraphInstance(rootId);

    // Delete in order from deepest to shallowest, so that deletion of rows to satisfy foreign key constraints is a non-issue.
    List<TableInfo> tablesInDeleteOrder = getDomainGraph().getTablesInDeleteOrder();
    for (TableInfo tableInfo : tablesInDeleteOrder) {
      final IEntityType entityType = tableInfo.getEntityType();
      List<KeyableBean> beanList = entityGraphInstance.getBeansByRootType(entityType);
      List<Key> idList = beanIdList(beanList);
      deleteById(entityType, idList);
    }

    return entityGraphInstance;
  }

  protected final void deleteById(final IEntityType entityType, List<Key> idList) {
    // An empty list returns without running any SQL.
    if (idList.isEmpty()) {
      return;
    }

    // Large id lists are split into pieces, and each piece runs its own DELETE. A failure part way
    // through leaves earlier pieces already executed within the transaction.
    InListQueryHelper.operateOnPotentiallyLargeINList(idList, new InListQueryHelper.InListOperation<Key>() {
      public void operate(List<Key> piece) {
        DeleteBuilder delete = new DeleteBuilder(entityType);
        BaseSubExpression expr = (BaseSubExpression) delete.where();
        expr.addIn(KeyableBean.ID_DYNPROP.<Object>get(entityType), piece);
        // For retireable types this adds a Retired <> 0 condition, so only rows whose retired
        // column is non-zero are deleted; deleteAllById has no such condition and deletes every
        // listed id.
        if (entityType.isRetireable()) {
          delete.where().addNotEqualsValue(EditableRetireable.RETIRED_DYNPROP.get(entityType), 0);
        }
        delete.execute();
      }
    });
  }

  protected final void deleteAllById(final IEntityType entityType, List<Key> idList) {
    if (idList.isEmpty()) {
      return;
    }

    InListQueryHelper.operateOnPotentiallyLargeINList(idList, new InListQueryHelper.InListOperation<Key>() {
      public void operate(List<Key> piece) {
        DeleteBuilder delete = new DeleteBuilder(entityType);
        BaseSubExpression expr = (BaseSubExpression) delete.where();
        expr.addIn(KeyableBean.ID_DYNPROP.<Object>get(entityType), piece);
        delete.execute();
      }
    });
  }

  protected final List<Key> beanIdList(List<KeyableBean> beanList) {
    // Ids keep the order of beanList; the list is presized to its length.
    ArrayList<Key> idList = new ArrayList<Key>(beanList.size());
    for (KeyableBean bean : beanList) {
      idList.add(bean.getId());
    }
    return idList;
  }

  /**
   * @throws GWConfigurationException to force startup issues to fail the application
   */
  public final void start() throws Exception {
    // Only GraphValidationException and its subclasses are wrapped in GWConfigurationException.
    // Other failures, such as the IllegalArgumentException from validateRelationship, propagate as
    // they are.
    try {
      long start = System.currentTimeMillis();
      try {
        validateRelationship(getRootInfoType(), getRootType(), getLinkFromRootInfoToRoot());
        validate();
      }
      finally {
        long end = System.currentTimeMillis();
        PLLoggerCategory.ARCHIVING_GRAPH.debug( "Archiving graph validation took " + (end-start) + " millis." );
      }
    } catch (GraphValidationException e) {
      StringBuilder message = new StringBuilder(4096);
      message.append( "Archiving graph validation failed. Error details:\n" ).append( e.getDetailedMessage() );
      throw new GWConfigurationException(message.toString(), e);
    }
  }

  // basic 'self' consistency validations
  final void validate() {
    ArchivedDocumentUpgradeManager upgradeManager = DatabaseDependencies.getArchivedDocumentUpgradeManager();
    // This check only runs when Java assertions are enabled.
    assert upgradeManager != null :
        "Archiving is enabled but no ArchivedDocumentUpgradeManager is defined. " +
        "App team should create one (see ArchivedDocumentUpgradeManager).";

    // The checks run in this order and the first failure stops startup, so later problems are only
    // reported once earlier ones are resolved.
    validateRootInfoIsRetireable();
    validateRootIsVersionable();
    validateGraphsAreNotPartitioned();
    validateEdgeTablesInDomainGraph();
    validateDomainGraphHasNoCycle();
    validateDomainGraphAndExtractableDelegate();
    validateOverlapTablesHaveOverlapTableDelegate();
    validateDomainTablesAreKeyable();
    validateReferenceEntitiesAreRetireable();
    validateExceptionsToLinksFromOutsideTheDomainGraph();

  }

  private void validateRootInfoIsRetireable() {
    IEntityTypeInternal rootInfoType = (IEntityTypeInternal) getRootInfoType();

    if (!rootInfoType.isRetireable()) {
      String message = "RootInfo " + rootInfoType.getRelativeName() + " must be retireable."; //TODO translation
      throw new GraphValidationException(message);
    }
  }

  private void validateRootIsVersionable() {
    IEntityType rootType = getRootType();
    if (!rootType.isVersionable()) {
      String message = "Root " + rootType.getRelativeName() + " must be versionable."; //TODO translation
      throw new GraphValidationException(message);
    }
  }

  /*
     we want to make sure that the graph is not partitioned:
     every table must be reachable from a root.
   */

  private void validateGraphsAreNotPartitioned() {
    visit(getDomainGraph());
  }

  private static void visit(TableGraph tableGraph) {
    HashSet<TableInfo> visited = new HashSet<TableInfo>();

    for (TableInfo root : tableGraph.getRoots()) {
      visit(root, visited);
    }

    HashSet<TableInfo> nonVisited = new HashSet<TableInfo>(tableGraph.getAllTables());
    nonVisited.removeAll(visited);

    if (!nonVisited.isEmpty()) {
      throwGraphValidationException(
              "The graph is partitioned. Only " + visited.size() + " tables were visited; these were not visited:\n",
              nonVisited,
              GET_ENTITY_NAME_FROM_TABLE_INFO_OPERATION
      );
    }
  }

  private static void visit(TableInfo tableInfo, Set<TableInfo> visited ) {
    // Marking a table before recursing keeps shared and back links from being revisited.
    visited.add(tableInfo);

    // Links are followed in both directions, so a table only counts as partitioned when no chain
    // of links in either direction connects it to a root. Recursion depth grows with the longest
    // such chain.
    for (TableLinkInfo tableLinkInfo : tableInfo.getLinksFromMe()) {
      final TableInfo nextTable = tableLinkInfo.getTo();
      visit(visited, nextTable);
    }

    for (TableLinkInfo tableLinkInfo : tableInfo.getLinksToMe()) {
      final TableInfo nextTable = tableLinkInfo.getFrom();
      visit(visited, nextTable);
    }
  }

  private static void visit(Set<TableInfo> visited, TableInfo nextTable) {
    if (!visited.contains(nextTable)) {
      visit(nextTable, visited);
    }
  }

  /**
   * if table is an edgetable:
   * - it must have at least 1 fk on owner cycle, unless its type is an edge table type
   * - for each target table reached through an ownership cycle fk, it must also have a non-owned fk to that table
   *
   */
  private void validateEdgeTablesInDomainGraph() {
    for (TableInfo tableInfo : getDomainGraph().getAllTables()) {
      if (tableInfo.isEdgeTable()) {
        boolean foundSomeOwnershipCycleLink = false;

        final List<TableLinkInfo> tableLinkInfos = tableInfo.getLinksFromMe();
        // Links are grouped by target table because each target is checked separately.
        Map<TableInfo, Set<TableLinkInfo>> linksPerTarget = new HashMap<TableInfo, Set<TableLinkInfo>>();
        for (TableLinkInfo tableLinkInfo : tableLinkInfos) {
          Set<TableLinkInfo> links = linksPerTarget.get(tableLinkInfo.getTo());
          if (links == null) {
            links = new HashSet<TableLinkInfo>();
            linksPerTarget.put(tableLinkInfo.getTo(), links);
          }
          links.add(tableLinkInfo);
        }

        for (Map.Entry<TableInfo, Set<TableLinkInfo>> entry : linksPerTarget.entrySet()) {
          boolean foundOwnershipCycleLink = false;
          boolean foundNonOwnedLink = false;
          for (TableLinkInfo tableLinkInfo : entry.getValue()) {
            if (tableLinkInfo.isOwnershipCycleLink()) {
              foundOwnershipCycleLink = true;
              foundSomeOwnershipCycleLink = true;
            } else {
              foundNonOwnedLink = true;
            }
          }
          // For each target, an ownership-cycle link requires at least one non-owned link to the
          // same table.
          if (foundOwnershipCycleLink && !foundNonOwnedLink) {
            throw new GraphValidationException("Edge table " + tableInfo.getEntityName() + " has ownership cycle foreign key to " + entry.getKey().getEntityName() + " but no non-owned foreign key");
          }
        }

        // Across all targets an edge table needs at least one ownership-cycle link, unless its
        // entity type is itself an edge table type.
        if (!foundSomeOwnershipCycleLink && !((IEntityTypeInternal) tableInfo.getEntityType()).isEdgeTableType()) {
          throw new GraphValidationException("Edge table " + tableInfo.getEntityName() + " has no ownership cycle foreign keys");
        }
      }
    }
  }

  private void validateDomainGraphHasNoCycle() {
    TableGraph cycleInGraph = getDomainGraph().detectCycle();
    if (!cycleInGraph.isEmpty()) {
      final DomainCycleException domainCycleException = new DomainCycleException(cycleInGraph);
      throw domainCycleException;
    }
  }

  private void validateOverlapTablesHaveOverlapTableDelegate() {
    Set<TableInfo> overlapTables = getDomainGraph().getOverlapTables();
    List<TableInfo> overlapTablesWithoutDelegate = new ArrayList<TableInfo>();
    for (TableInfo overlapTable : overlapTables) {
      // Overlap tables must be assignable to OverlapTable; all offenders are reported together.
      if (!OverlapTable.TYPE.get().isAssignableFrom(overlapTable.getEntityType())) {
        overlapTablesWithoutDelegate.add(overlapTable);
      }
    }
    if (!overlapTablesWithoutDelegate.isEmpty()) {
      String errorTitle = PLDisplayKeys.Java_Archive_GraphConstruction_OverlapTablesMustImplementOverlapDelegate.localize( OverlapTable.TYPE.get().getRelativeName());
      throwGraphValidationException(errorTitle, overlapTablesWithoutDelegate, GET_ENTITY_NAME_FROM_TABLE_INFO_OPERATION);
    }
  }
  
  private void validateDomainGraphAndExtractableDelegate() {
    validateGraphAndDelegate( getDomainGraph(), Extractable.TYPE.get(), PLDisplayKeys.Java_Archive_Graph_Domain.localize() );
  }

  private void validateGraphAndDelegate( TableGraph graph, IEntityType delegateEntityType, String graphName ) {
    // checks that the delegate interface is implemented by all tables in the graph
    Set<TableMetadata> tablesInGraphWithoutDelegate = new HashSet<TableMetadata>();
    Set<TableMetadata> tablesOutOfGraphWithDelegate = new HashSet<TableMetadata>();
    // Every entity in the universe is scanned, not only graph tables, so both tables in the graph
    // and tables outside it are checked against the delegate.
    for( EntityInfo entityInfo : EntityUniverse.getInstance().getAllEntities() ) {
      if( graph.hasTableForType( entityInfo.getEntityType() ) && DomainGraphIssues.implementsDelegateEntity( delegateEntityType, entityInfo.getEntityType(), false ) ) {
        tablesInGraphWithoutDelegate.add( TableMetadata.getTableMetadata( entityInfo.getEntityType() ) );
      }
      //we want tables not in the graph to not be extractable
      else if( !graph.hasTableForType( entityInfo.getEntityType() ) && DomainGraphIssues.implementsDelegateEntity( delegateEntityType, entityInfo.getEntityType(), true ) ) {
        tablesOutOfGraphWithDelegate.add( TableMetadata.getTableMetadata( entityInfo.getEntityType() ) );
      }
    }


    if( !tablesInGraphWithoutDelegate.isEmpty() ) {
      String errorTitle = PLDisplayKeys.Java_Archive_GraphConstruction_TableInGraphMustImplementDelegate.localize( delegateEntityType.getRelativeName(), graphName );
      throwGraphValidationException( errorTitle, tablesInGraphWithoutDelegate, GET_ENTITY_NAME_FROM_TABLE_METADATA_OPERATION, TABLE_METADATA_COMPARATOR );
    }
      
      
    if( !tablesOutOfGraphWithDelegate.isEmpty() ) {
      String errorTitle = PLDisplayKeys.Java_Archive_GraphConstruction_TableOutOfGraphMustNotImplementExtractableDelegate.localize( delegateEntityType.getRelativeName(), graphName );
      throwGraphValidationException( errorTitle, tablesOutOfGraphWithDelegate, GET_ENTITY_NAME_FROM_TABLE_METADATA_OPERATION, TABLE_METADATA_COMPARATOR );
    }
  }

  //all domain graph entities must be keyable
  private void validateDomainTablesAreKeyable() {
    Collection<TableInfo> nonKeyables = CollectionUtil.select(getDomainGraph().getAllTables(), new Predicate<TableInfo>() {
      public boolean evaluate(TableInfo item) {
        return !item.getEntityType().isKeyable();
      }
    });
    if (!nonKeyables.isEmpty()) {
      List<IEntityType> entities = new ArrayList<IEntityType>(nonKeyables.size());
      for (TableInfo nonKeyable : nonKeyables) {
        entities.add(nonKeyable.getEntityType());
      }
      throw new EntitiesInViolationException(
          "Domain table(s) must be keyable", entities
      );
    }
  }

  //all entities referenced from the domain graph via links must be retireable
  void validateReferenceEntitiesAreRetireable() {
    Set<IEntityType> referenceEntities = getReferenceEntities();
    HashSet<IEntityType> nonRetireables = new HashSet<IEntityType>();
    for (IEntityType referenceEntity : referenceEntities) {
      if (!referenceEntity.isRetireable()) {
        nonRetireables.add(referenceEntity);
      }
    }
    if (!nonRetireables.isEmpty()) {
      throw new EntitiesInViolationException(
          "Admin entities referenced by domain graph entities must be retireable", nonRetireables);
    }
  }

  private Set<IEntityType> getReferenceEntities() {
    HashSet<IEntityType> referenceEntities = new HashSet<IEntityType>();
    HashSet<TableInfo> domainTables = new HashSet<TableInfo>(getDomainGraph().getAllTables());
    for (TableInfo table : domainTables) {
      IEntityType rootEntity = table.getEntityType();
      addReferenceEntities(referenceEntities, rootEntity );
      // Subtypes are scanned as well, since links declared on a subtype are also references from
      // the domain graph.
      for( IEntityType subtypeEntity : rootEntity.getAllSubtypes() ) {
        addReferenceEntities( referenceEntities, subtypeEntity );
      }
    }
    return referenceEntities;
  }

  private void addReferenceEntities( HashSet<IEntityType> referenceEntities, IEntityType domainEntity ) {
    EntityInfo entityInfo = EntityUniverse.getInstance().getEntityInfo( domainEntity );
    for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesFromMe()) {
        IEntityType entityType = entityLinkInfo.getLinkTo().getEntityType();
        // Only link targets outside the domain graph count as reference entities.
        if (!getDomainGraph().hasTableForType(entityType)) {
          referenceEntities.add(entityType);
        }
      }
  }

  private void validateExceptionsToLinksFromOutsideTheDomainGraph() {
    final Set<ILinkPropertyInfo> knownLinkswithIssues = getKnownLinksFromOutsideOfDomainPointingToDomain();
    TableGraph domainGraph = getDomainGraph();
    List<TableInfo> errors = new ArrayList<TableInfo>();
    for (ILinkPropertyInfo knownIssue : knownLinkswithIssues) {
      // A known link from outside the domain into it is only allowed while its owning type stays
      // outside the domain graph; any such owner found in the graph is an error.
      if (domainGraph.hasTableForType(knownIssue.getOwnersType())) {
        errors.add(domainGraph.getTableByType(knownIssue.getOwnersType()));
      }
    }

    if (!errors.isEmpty()) {
      throwGraphValidationException(
          PLDisplayKeys.Java_Archive_EntityCannotBeInDomainGraph.localize(),
          errors,
          GET_ENTITY_NAME_FROM_TABLE_INFO_OPERATION
      );
    }
  }

  protected abstract Set<ILinkPropertyInfo> getKnownLinksFromOutsideOfDomainPointingToDomain();

  protected abstract void filterExceptionsToUnreachableTables( final Set<String> tableNames );

  private static <T> void throwGraphValidationException(String title, Collection<T> items, Operation<T> operation, Comparator<T> comparator) {
    // Items are sorted so the error message lists them in a stable order, here by entity name.
    List<T> itemsSorted = new ArrayList<T>(items);
    Collections.sort(itemsSorted, comparator);
    throwGraphValidationException( title, operation, itemsSorted );
  }

  /**
   * This overload relies on the items' natural ordering, so TableInfo has to be Comparable.
   */
  private static <T extends Comparable> void throwGraphValidationException(String title, Collection<T> items, Operation<T> operation) {
    List<T> itemsSorted = new ArrayList<T>(items);
    Collections.sort(itemsSorted);
    throwGraphValidationException( title, operation, itemsSorted );
  }

  /**
   * This always throws, with one item per line under the title.
   */
  private static <T> void throwGraphValidationException(String title, Operation<T> operation, List<T> itemsSorted) {
    StringBuilder message = new StringBuilder(title);
    message.append("\n");
    for (T item : itemsSorted) {
      operation.appendString(item, message);
      message.append("\n");
    }
    throw new GraphValidationException( message.toString() );
  }

  /**
   * special navigation method, meaning to be called from a PCF.
   * Generally only called after checking that the rootInfo has been archived.
   *
   * @param rootInfo  the rootInfo
   */
  public abstract void goToPage(T rootInfo);

  private interface Operation<T> {
    void appendString(T item, StringBuilder str);
  }

  private static final Operation<TableInfo> GET_ENTITY_NAME_FROM_TABLE_INFO_OPERATION = new Operation<TableInfo>() {
    public void appendString(TableInfo item, StringBuilder str) {
      str.append(item.getEntityName());
      // Edge table types are flagged in the message so they can be told apart from ordinary
      // entities.
      if ( ((IEntityTypeInternal) item.getEntityType()).isEdgeTableType() ) {
        str.append(" (edge foreign key entity)");
      }
    }
  };

  private static final Operation<TableMetadata> GET_ENTITY_NAME_FROM_TABLE_METADATA_OPERATION = new Operation<TableMetadata>() {
    public void appendString(TableMetadata item, StringBuilder str) {
      str.append(item.getEntityName());
      if ( item.getType().isEdgeTableType() ) {
        str.append(" (edge foreign key entity)");
      }
    }
  };

  private static final Comparator<TableMetadata> TABLE_METADATA_COMPARATOR = new Comparator<TableMetadata>() {
    public int compare( TableMetadata o1, TableMetadata o2 ) {
      return o1.getEntityName().compareTo(o2.getEntityName());
    }
  };

  protected final void goToPageWithParameters( String pcfPageRelativeName, IType[] argTypes, Object[] params ) {
    // The page is resolved as a type named "pcf." plus the given relative name. Its go method must
    // have exactly argTypes and is called with a null receiver, which treats it as static.
    IType pcfPage = TypeSystem.getByFullName("pcf." + pcfPageRelativeName);
    IMethodInfo method = pcfPage.getTypeInfo().getMethod("go", argTypes);
    method.getCallHandler().handleCall(null, params);
  }

}
