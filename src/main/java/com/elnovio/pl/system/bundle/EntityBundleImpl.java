package com.elnovio.pl.system.bundle;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;
import com.elnovio.commons.collections.FastOrderedSet;
import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.domain.persistence.core.impl.BundleInternal;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.DefaultBundleTransactionCallbacks;
import com.elnovio.pl.system.transaction.TransactionManager;

import entity.EffDatedBase;
import entity.EffDatedBranch;
import entity.EventAware;
import entity.KeyableBean;
import entity.Message;
import entity.Retireable;
import entity.Versionable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.api.validation.BundleValidationOption;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.transaction.BundleTransactionCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.ObjectUtils;

public class EntityBundleImpl implements BundleInternal {

  /**
   * Current version of the bundle; pushed with pushVersion and undone with rollbackVersion.
   */
  private EntityBundleVersionImpl _version;

  /**
   * All beans in this bundle, by id.
   */
  private Map<Key, KeyableBean> _allBeansById;

  /**
   * Ids of beans staged for update. Changes to it dump the cached change summary.
   */
  private SetWithCallbacks<Key> _editedIds;

  /**
   * Pending changes to array memberships.
   */
  private ArrayDeltaMap _arrayDeltas;

  /**
   * Bulk writes added to this bundle; applied to the bundle when all versions are committed.
   */
  private BulkWrites _bulkWrites;

  /**
   * Ids of beans to be inserted, in insert order.
   */
  private FastOrderedSet<Key> _idsToBeInsertedInOrder;

  /**
   * The bundle version in which each bean was added.
   */
  private Map<Key, EntityBundleVersionImpl> _versionAddedById;

  /**
   * The bundle version in which each bean was removed.
   */
  private MapWithCallbacks<Key, EntityBundleVersionImpl> _versionRemovedById;

  /**
   * If a bean is replaced by another bean in a bundle (_allBeansById), but the bean was read at version X, and the _version of the bundle
   * has since been incremented to version Y, then we need to know about beans that were replaced at point X so that if we then rollback
   * past Y we can get back to version X.
   */
  private Map<EntityBundleVersionImpl, List<ReplacedBeanWrapper>> _replacedBeansByVersion;

  /**
   * Options for the next commit; start as a copy of the thread's commit options, or the defaults.
   */
  private CommitOptions _commitOptions = null;

  /**
   * Beans indexed by their root entity's type and id.
   */
  private Map<IEntityType, Map<Key, KeyableBean>> _setOfBeansByRootType;

  /**
   * Generates the ids of new beans.
   */
  private transient KeyGenerator _keyGenerator;

  /**
   * Permanent ids reserved for beans with temporary ids, by temporary id.
   */
  private Map<Key, Rekey> _reservedRekeyMapByTempId;

  /**
   * Index of common effdated heirarchy objects.
   */
  private EffDatedMap _effDatedMap;

  /**
   * Cached summary of the bundle's changes; reset by dumpBundleChangeCaches.
   */
  private BundleChanges _bundleChanges;

  /**
   * Incremented each time beans are evicted or refreshed.
   */
  private int _changeCount = 0;

  private List<BundleTransactionCallback> _bundleTransactionCallbacks;
  private List<BundleTransactionCallback> _defaultTransactionCallbacks;

  public void setGeneratingMessages(boolean generatingMessages) {
    _generatingMessages = generatingMessages;
  }

  /**
   * While set, only messages and temporary beans may be removed from this bundle.
   */
  private boolean _generatingMessages = false;

  private int _commitDisallow = 0;

  @Override
  public CommitOptions getCommitOptions() {
    return _commitOptions;
  }

  @Override
  public void addBundleTransactionCallback(BundleTransactionCallback callback) {
    if (_bundleTransactionCallbacks == null) {
      // A copy-on-write list lets a callback add callbacks while they are being fired; the loop in
      // progress does not see the new ones.
      _bundleTransactionCallbacks = new CopyOnWriteArrayList<BundleTransactionCallback>();
    }
    _bundleTransactionCallbacks.add(callback);
  }

  /**
   * Set of BundleTransactionCallback instances.
   */
  @Override
  public List<BundleTransactionCallback> getBundleTransactionCallbacks() {
    return _bundleTransactionCallbacks == null ? Collections.<BundleTransactionCallback>emptyList() : _bundleTransactionCallbacks;
  }

  /**
   * Clears the callbacks, keeping the default callbacks unless clearDefaults is set.
   */
  public void clearBundleTransactionCallbacks(boolean clearDefaults) {
    _bundleTransactionCallbacks = new CopyOnWriteArrayList<BundleTransactionCallback>();
    if (!clearDefaults) {
      // The list is always replaced; the defaults come back unless clearDefaults is set.
      _bundleTransactionCallbacks.addAll(_defaultTransactionCallbacks);
    }
  }

  @Override
  public Bundle getBundle() {
    return this;
  }

  private abstract class IWishIHadBlocks {
    public abstract void fireMe(BundleTransactionCallback callback);
  }

  private void doBundleCallbacks(IWishIHadBlocks method) {
    if (_bundleTransactionCallbacks != null) {
      for (BundleTransactionCallback callback : _bundleTransactionCallbacks) {
        method.fireMe(callback);
      }
    }
  }

  public void fireBeforeCommit() {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.beforeCommit(EntityBundleImpl.this);
      }
    });
  }

  public void fireAfterPreUpdate() {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterPreUpdate(EntityBundleImpl.this);
      }
    });
  }

  public void fireBeforeSearchDenormObjects() {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.beforeSearchDenormObjects(EntityBundleImpl.this);
      }
    });
  }

  public void fireAfterSearchDenormObjects() {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterSearchDenormObjects(EntityBundleImpl.this);
      }
    });
  }

  public void fireAfterValidation() {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterValidation(EntityBundleImpl.this);
      }
    });
  }

  public void fireAfterSetIds() {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterSetIds(EntityBundleImpl.this);
      }
    });
  }

  public void fireAfterWriteToDatabase() {
    doBundleCallbacks(new IWishIHadBlocks() {
      @Override
      public void fireMe(BundleTransactionCallback callback) {
        callback.afterWriteToDatabase(EntityBundleImpl.this);
      }
    });
  }

  public void setCommitOptions(CommitOptions commitOptions) {
    ArgCheck.nonNull(commitOptions, "commitOptions");
    _commitOptions = commitOptions;
  }

  private TransactionManager getTransactionManager() {
    return ServerDependencies.getTransactionManager();
  }

  public final EntitySource getBackingEntitySource() {
    return _backingEntitySource;
  }

  public void setBackingEntitySource(EntitySource backingEntitySource) {
    _backingEntitySource = backingEntitySource;
  }

  /**
   * @param keyGenerator The KeyGenerator to be used by this bundle for id generation.
   */
  public void setKeyGenerator(KeyGenerator keyGenerator) {
    _keyGenerator = keyGenerator;
  }

  /**
   * Source from which beans that are not in this bundle are loaded and refreshed.
   */
  private transient EntitySource _backingEntitySource;

  public EntityBundleImpl(EntitySource backingEntitySource) {
    _version = new EntityBundleVersionImpl(0, this);

    _allBeansById = new HashMap<Key, KeyableBean>();

    CallbackRunnable dumpBundleChangeCachesCallback = new CallbackRunnable() {
      @Override
      public void run() {
        EntityBundleImpl.this.dumpBundleChangeCaches();
      }
    };

    _editedIds = new SetWithCallbacks<Key>(new HashSet<Key>(), dumpBundleChangeCachesCallback);
    _idsToBeInsertedInOrder = new FastOrderedSet<Key>();
    _versionAddedById = new HashMap<Key, EntityBundleVersionImpl>();
    _versionRemovedById = new MapWithCallbacks<Key, EntityBundleVersionImpl>(new HashMap<Key, EntityBundleVersionImpl>(), dumpBundleChangeCachesCallback);
    _replacedBeansByVersion = new HashMap<EntityBundleVersionImpl, List<ReplacedBeanWrapper>>();
    _keyGenerator = new BundleKeyGenerator();
    _setOfBeansByRootType = new HashMap<IEntityType, Map<Key, KeyableBean>>();
    _reservedRekeyMapByTempId = new HashMap<Key, Rekey>();
    _arrayDeltas = new ArrayDeltaMap(dumpBundleChangeCachesCallback);
    _effDatedMap = new EffDatedMap();
    _bulkWrites = new BulkWrites();

    if (CommitOptions.hasThreadCommitOptions()) {
      _commitOptions = new CommitOptions(CommitOptions.getThreadCommitOptions());
    } else {
      _commitOptions = new CommitOptions();
    }
    DefaultBundleTransactionCallbacks callbacksDep = ServerDependencies.getDefaultBundleTransactionCallbacks();
    // With default callbacks, both lists start from them. Without any, _bundleTransactionCallbacks
    // stays null and clearing restores no defaults.
    if (callbacksDep != null) {
      _bundleTransactionCallbacks = new CopyOnWriteArrayList<BundleTransactionCallback>(ServerDependencies.getDefaultBundleTransactionCallbacks().getDefaultCallbacks());
      _defaultTransactionCallbacks = new ArrayList<BundleTransactionCallback>(_bundleTransactionCallbacks);
    } else {
      _defaultTransactionCallbacks = Collections.emptyList();
    }
    _backingEntitySource = backingEntitySource;
  }

  public EntityBundleImpl() {
    this(new EntitySourceWrapper());
  }

  @Override
  public <B extends KeyableBean> B add(B bean) {
    if (bean == null) {
      return null;
    }

    // A bean can take over its own addition and return the bean to use instead.
    KeyableBean override = InternalMethods.asKeyableBeanInternal(bean).overrideBundleAdd(this);
    if (override != null) {
      //noinspection unchecked
      return (B) override;
    }

    // putInBundle is called on the bean returned by add, which can be a clone or an instance
    // already held here.
    bean = (B) add(bean, _version, true);
    InternalMethods.asKeyableBeanInternal(bean).putInBundle();
    return bean;
  }

  private KeyableBean add(KeyableBean bean, EntityBundleVersionImpl version, boolean shouldCloneOwnedArrays) {
    if (bean == null) {
      return null;
    }
    if (!_commitOptions.allowReadOnlyBeanChanges() && InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).isReadOnly()) {
      // A read-only bean that already has an id is handed back as it is and is not put in the
      // bundle.
      if (bean.getID() == null) {
        throw new IllegalArgumentException("Can't insert a read-only bean into a bundle that doesn't allow changes to read-only beans.");
      } else {
        // a read-only bean that already has an id is left as it is
        return bean;
      }
    }
    assertBeanIsOk(bean);

    bean = putBean(bean, version, shouldCloneOwnedArrays);

    // Once an id has been removed, it can only come back through a version rollback.
    if (_versionRemovedById.containsKey(bean.getID())) {
      throw new IllegalArgumentException(
          "Cannot re-add " + bean.getIntrinsicType().getRelativeName() + ":" + bean.getID() + " since it has already been removed.  " +
              "You must use bundle rollback to undo a remove.");
    }

    return bean;
  }

  @Override
  public KeyableBean evict(Key id) {
    // Evicting an id that is not in the bundle returns null and changes nothing. Otherwise the id
    // leaves every map, and the bean is detached, which bumps the change count and drops its array
    // deltas.
    KeyableBean bean = removeInternal(id);

    if (bean != null) {
      _versionAddedById.remove(id);
      _versionRemovedById.remove(id);
      _idsToBeInsertedInOrder.remove(id);

      setBundle(bean, null);
    }
    return bean;
  }

  @Override
  public KeyableBean remove(KeyableBean bean) {
    return delete(bean);
  }

  @Override
  public KeyableBean delete(KeyableBean bean) {
    if (bean == null) {
      return null;
    }
    // A bean can take over its own removal; when it returns a bean, the bundle is left untouched.
    KeyableBean override = InternalMethods.asKeyableBeanInternal(bean).overrideBundleRemove(this);
    if (override != null) {
      return override;
    }

    if (!_commitOptions.allowReadOnlyBeanChanges() && InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).isReadOnly()) {
      throw new IllegalArgumentException("Can't remove a read-only bean if bundle doesn't allow changes to read-only beans");
    }
    assertBeanIsOk(bean);
    Key id = bean.getID();
    // A temporary bean exists only in the bundle that created it, so removing one that is not held
    // here is an error.
    Assert.check((id.isTemporary() && getBeanInBundle(bean.getID()) == null) ? buildAssertMsg("Can't remove a temporary bean that isn't in this bundle", bean) : null);
    // While messages are being generated, only Message beans and temporary beans may be removed.
    if (_generatingMessages && !TypeUtil.isNominallyOrStructurallyAssignable(bean.getIntrinsicType(), Message.TYPE.get()) &&
        !InternalMethods.asKeyableBeanInternal(bean).isTemporary()) {
      throw new IllegalStateException("Can't remove a bean while generating messages");
    }

    // The delete permission stays set only for the span of these steps and is always cleared, even
    // when one of them throws.
    PermCheck.setAndCheckDelete(bean);
    try {
      // putBean may clone the bean into this bundle, so the bean that is marked removed and
      // returned is the one held here.
      bean = putBean(bean, _version, true);
      _versionRemovedById.put(id, _version);
      // A temporary bean that is removed is never inserted.
      _idsToBeInsertedInOrder.remove(id);
      InternalMethods.asKeyableBeanInternal(bean).removed();
    } finally {
      PermCheck.clear();
    }

    return bean;
  }

  @Override
  public KeyableBean loadByKey(Key key) {
    return loadBean(key);
  }

  @Override
  public KeyableBean loadByPublicId(IEntityType type, String publicId) {
    return add(PLDependencies.getCoreFinder().baseFindByPublicId(type, publicId));
  }

  @Override
  public Collection getBeansByRootType(IEntityType eit) {
    Map<Key, KeyableBean> beans = _setOfBeansByRootType.get(eit.getRootType());
    if (beans == null) {
      return ImmutableList.of();
    }
    // A snapshot is returned, so later changes to the bundle do not show in it.
    return ImmutableList.copyOf(beans.values());
  }

  @Override
  public void setValidationOption(BundleValidationOption option) {
    getCommitOptions().setValidationOption(option);
  }

  /**
   * @return findAll read only beans.
   */
  @Override
  public Collection<KeyableBean> getReadBeans() {
    return getBundleChangeSummary().getReadOnlyBeans();
  }

  /**
   * @return the beans in this bundle that are stale
   */
  public Collection<KeyableBean> getStaleModifiedBeans() {
    Collection<KeyableBean> modifiedBeans = getUpdatedBeans();
    GlobalCache globalCache = PLDependencies.getGlobalCache();

    Collection<KeyableBean> staleBeans = new HashSet<KeyableBean>();

    for (KeyableBean modifiedBean : modifiedBeans) {
      IEntityType beanType = modifiedBean.getIntrinsicType();
      if (beanType.isVersionable()) {
        // The bean version as originally read is compared with the current one. A local 3 against
        // a cached 4 is stale; with no cached copy, a count of 0 rows with this id and version 3
        // means the row changed or no longer exists.
        Integer localBeanVersion = (Integer) modifiedBean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(beanType));

        Versionable beanInCache = globalCache.getBean(modifiedBean.getID());
        if (beanInCache != null) {
          if (!beanInCache.getBeanVersion().equals(localBeanVersion)) {
            staleBeans.add(modifiedBean);
          }
        } else {
          Query q = new QueryImpl<>(beanType);
          ((QueryImpl) q).setActiveORMCall();
          Restriction restriction = q.getPrimaryTableObject().getRestriction();
          restriction.compareEquals(InternalMethods.asIEntityTypeInternal(beanType).getIDProperty(), modifiedBean.getID(), true);
          restriction.compareEquals(Versionable.BEANVERSION_DYNPROP.get(beanType), localBeanVersion, true);
          if (q.getProcessor().getCount() == 0) {
            staleBeans.add(modifiedBean);
          }
        }
      }
    }
    return staleBeans;
  }

  /**
   * Returns the cached change summary, building it if needed.
   *
   * @return the change summary
   */
  public BundleChanges getBundleChangeSummary() {
    if (_bundleChanges == null) {
      // The summary is built over the live maps; _editedIds, _versionRemovedById and _arrayDeltas
      // reset it through their callbacks whenever they change.
      _bundleChanges = new BundleChanges(_allBeansById, _editedIds, _idsToBeInsertedInOrder, _versionRemovedById.keySet(), _arrayDeltas, this);
    }
    return _bundleChanges;
  }

  /**
   * Returns a list of beans that will be removed during the next commit.
   *
   * @param inclTempIDs - set to true to include beans with temporary ids in the list.
   * @return the beans that will be deleted.
   */
  @Override
  public List getBeansToBeRemoved(boolean inclTempIDs) {
    List<KeyableBean> toBeRemovedList = new ArrayList<KeyableBean>();
    for (Map.Entry<Key, EntityBundleVersionImpl> entry : _versionRemovedById.entrySet()) {
      Key id = entry.getKey();
      // A removal with a null version was already committed by commitAllVersions and is no longer
      // listed.
      if (entry.getValue() != null) {
        KeyableBean bean = getBeanInBundle(id);
        if (!inclTempIDs && InternalMethods.asKeyableBeanInternal(bean).isTemporary()) {
          continue;
        }
        toBeRemovedList.add(bean);
      }
    }
    return toBeRemovedList;
  }

  /**
   * @param id the bean
   * @return The status of the bean with respect to the bundle: delete, insert, update or read, or null if the bean is not in
   * the bundle.
   */
  @Override
  public BeanStatus getStatusInBundle(Key id) {
    KeyableBean bean = getBeanInBundle(id);
    if (bean == null) {
      return null;
    }
    // The checks run in the order delete, insert, update, so a new bean that was later removed
    // reports DELETE.
    if (isForDelete(id)) {
      return BeanStatus.DELETE;
    }
    if (isForInsert(id)) {
      return BeanStatus.INSERT;
    }
    if (InternalMethods.asKeyableBeanInternal(bean).isBeanChanged()) {
      return BeanStatus.UPDATE;
    }
    return BeanStatus.READ;
  }

  /**
   * Is the object for delete.
   *
   * @param id id of the object.
   * @return true if the object for delete.
   */
  @Override
  public boolean isForDelete(Key id) {
    return _versionRemovedById.containsKey(id);
  }

  /**
   * Is the object for insert.
   *
   * @param id id of the object.
   * @return true if the object for insert.
   */
  @Override
  public boolean isForInsert(Key id) {
    return _idsToBeInsertedInOrder.contains(id);
  }

  /**
   * Returns the bean with the given id if it is in this bundle, otherwise null.
   */
  @Override
  public KeyableBean getBeanInBundle(Key id) {
    return getInternal(id);
  }

  /**
   * Evicts beans from bundle that are not reachable from any of the given rootBeans.
   *
   * @param rootBeans beans whose connected beans are kept
   * @return the list of removed beans
   */
  @Override
  public List evictUnrootedBeansFromBundle(KeyableBean... rootBeans) {
    return evictUnrootedBeansFromBundle(Collections.<ILinkPropertyInfo>emptySet(), rootBeans);
  }

  /**
   * Evicts beans from bundle that are not reachable from any of the given rootBeans.
   *
   * @param refToWhichRoot Which of the foreign keys to follow from root to them
   * @param rootBeans beans whose connected beans are kept
   * @return the list of removed beans
   */
  @Override
  public List<KeyableBean> evictUnrootedBeansFromBundle(Set<ILinkPropertyInfo> refToWhichRoot, KeyableBean... rootBeans) {
    BundleForeignKeyMap bundleMap = new BundleForeignKeyMap(this);
    bundleMap.buildMap();
    KeyableBean[] connectedBeans;
    connectedBeans =
        bundleMap.getAllConnectedBeans(refToWhichRoot, rootBeans);

    // Make an id map to make it easier to compare against all the other beans
    Set<Key> rootedIDs = new HashSet<Key>();
    for (KeyableBean connectedBean : connectedBeans) {
      rootedIDs.add(connectedBean.getID());
    }

    List<KeyableBean> removedBeanList = new ArrayList<KeyableBean>();
    // Evict every bean that is neither connected nor already removed
    for (Key storedId : getAllIds()) {
      if (!rootedIDs.contains(storedId) && !isForDelete(storedId)) {
        KeyableBean evictedBean = getBeanInBundle(storedId);
        // A temporary bean cannot be evicted, because no row exists to load it again, so it is
        // marked for removal instead and stays in the bundle.
        if (storedId.isTemporary()) {
          delete(evictedBean);
        } else if (InternalMethods.asKeyableBeanInternal(evictedBean).isBeanChanged()) {
          // A changed persistent bean is kept as a replaced bean so that rollback can restore it
          EntityBundleVersionImpl replacedVersion = _versionAddedById.get(storedId);
          removeInternal(storedId);
          replaceBean(evictedBean, _version, replacedVersion);
        } else {
          evict(storedId);
        }
        removedBeanList.add(evictedBean);
      }
    }
    return removedBeanList;
  }

  static Predicate<KeyableBean> ALL_NONREMOVED_BEANS = new Predicate<KeyableBean>() {
    @Override
    public boolean apply(KeyableBean bean) {
      // Not in removed list
      return !InternalMethods.asBundleInternal(bean.getBundle()).isForDelete(bean.getID());
    }
  };

  public boolean hasBeansWithCustomEvents() {
    Iterator iterator;
    // Removed beans are skipped unless custom events for removed beans are enabled. The search
    // stops at the first bean that has events.
    if (!getCommitOptions().isCustomEventsForRemovedBeansEnabled()) {
      Predicate filter = ALL_NONREMOVED_BEANS;
      iterator = Iterators.filter(getBeansInBundleDirect().iterator(), filter);
    } else {
      iterator = getBeansInBundleDirect().iterator();
    }
    boolean retVal = false;
    while (!retVal && iterator.hasNext()) {
      Bean bean = (Bean) iterator.next();
      if (bean instanceof EventAware) {
        retVal = InternalMethods.asEventAwareInternal((EventAware) bean).getEvents().length > 0;
      }
    }
    return retVal;
  }

  /**
   * Is there at least one bean that is marked for insert, update or delete.
   */
  @Override
  public boolean hasModifiedBeans() {
    // Pending bulk writes also count as modifications.
    return !getInsertedBeans().isEmpty() || !getRemovedBeans().isEmpty() ||
        !getUpdatedBeans().isEmpty() || !_bulkWrites.isEmpty();
  }

  /**
   * Returns a new collection of all beans that will be inserted, updated, or deleted during the next commit.
   */
  @Override
  public Collection<KeyableBean> getModifiedBeans() {
    // This relies on getInsertedBeans returning a new list that can be extended.
    Collection<KeyableBean> modifiedBeans = getInsertedBeans();
    modifiedBeans.addAll(getRemovedBeans());
    modifiedBeans.addAll(getUpdatedBeans());
    return modifiedBeans;
  }

  void incrementCommitDisallow() {
    // Calls must be paired with decrementCommitDisallow; a decrement without a matching increment
    // throws.
    _commitDisallow++;
  }

  void decrementCommitDisallow() {
    _commitDisallow--;
    if (_commitDisallow < 0) {
      throw new IllegalStateException("Attempt to decrement commit allow counter below 0");
    }
  }

  /**
   * Makes the current state of the bundle its new base: commits the versions of all beans, resets the bundle version to 0,
   * drops persisted removals and inserts, and applies the bulk writes.
   */
  public void commitAllVersions() {
    // This makes the current state the new base. Array deltas of persistent beans are cleared
    // first and each bean commits its versions, so nothing can roll back past this point.
    clearArrayDeltas();

    Iterator i = getBeansInBundleDirect().iterator();
    while (i.hasNext()) {
      KeyableBean bean = (KeyableBean) i.next();
      InternalMethods.asKeyableBeanInternal(bean).commitAllVersionsAndPushNewVersion();
    }

    _version = new EntityBundleVersionImpl(0, this);

    // Removal entries keep their keys with a null version. isForDelete stays true until
    // evictRemovedBeans runs after a commit, but getBeansToBeRemoved no longer lists them.
    for (Map.Entry<Key, EntityBundleVersionImpl> entry : _versionRemovedById.entrySet()) {
      if (entry.getValue() != null) {
        entry.setValue(null);
      }
    }

    // Every bean added in any version now counts as added in the new version 0. That version can
    // never be rolled back, so they are not evicted by a rollback.
    for (Map.Entry<Key, EntityBundleVersionImpl> entry : _versionAddedById.entrySet()) {
      if (entry.getValue() != null) {
        entry.setValue(_version);
      }
    }

    // Only beans that still have temporary ids stay queued for insert.
    Iterator<Key> idIterator = _idsToBeInsertedInOrder.iterator();
    while (idIterator.hasNext()) {
      Key key = idIterator.next();
      if (!key.isTemporary()) {
        idIterator.remove();
      }
    }

    // Replaced beans are only needed to roll back past the version they were replaced in, and no
    // earlier version remains.
    _replacedBeansByVersion.clear();

    // Iterate over a copy of the bundle since afterBundleWritten may change it
    Collection<KeyableBean> collection = Collections.unmodifiableCollection(getBeansInBundle());
    for (KeyableBean bean : collection) {
      InternalMethods.asKeyableBeanInternal(bean).afterBundleWritten();
    }

    // Bulk writes are applied only after the bean state has been committed, and then they are
    // dropped.
    for (BulkWrite bulkWriteTemplate : _bulkWrites.getBulkWrites()) {
      bulkWriteTemplate.applyToBundle();
      bulkWriteTemplate.logBulkWrites();
    }
    clearBulkWrites();
  }

  protected void clearArrayDeltas() {
    _arrayDeltas.clearDeltasForPeristentBeans(this);
  }

  /**
   * Each bean pushes its own version before the bundle number moves on. The returned value is the
   * version in effect before the push, and that is what rollbackVersion takes: at version 2, this
   * returns version 2 and moves the bundle to 3, and rolling back to the returned version undoes
   * one step.
   */
  @Override
  public EntityBundleVersion pushVersion() {
    Collection<KeyableBean> beansInBundleAsOfNow = getBeansInBundle();
    for (KeyableBean bean : beansInBundleAsOfNow) {
      InternalMethods.asKeyableBeanInternal(bean).pushVersion();
    }
    EntityBundleVersionImpl oldVersion = _version;
    _version = new EntityBundleVersionImpl(oldVersion.getVersionNumber() + 1, this);
    return oldVersion;
  }

  @Override
  public void rollbackVersion(EntityBundleVersion version) {
    // The version must come from this bundle, be non-negative and be strictly below the current
    // number. It is then undone one version at a time, so rolling back from 5 to 2 takes three
    // steps.
    ArgCheck.nonNull(version, "version");
    if (!(version instanceof EntityBundleVersionImpl)) {
      throw new IllegalArgumentException(
          "EntityBundleImpl can only roll back versions of class EntityBundleVersionImpl, not of class " + version.getClass().getName());
    }
    EntityBundleImpl versionBundle = ((EntityBundleVersionImpl) version).getBundle();
    if (versionBundle != this) {
      throw new IllegalArgumentException("Tried to call rollbackVersion on bundle " + this + " on version returned from bundle " + versionBundle);
    }
    int versionNumber = ((EntityBundleVersionImpl) version).getVersionNumber();
    if (versionNumber < 0) {
      throw new IllegalArgumentException("A bundle cannot be rolled back to a negative version number");
    }
    if (versionNumber >= _version.getVersionNumber()) {
      throw new IllegalArgumentException("A bundle at version " + _version.getVersionNumber() + " cannot be rolled back to version " +
          versionNumber + ".  A bundle can only be rolled back to a version prior to the current version");
    }

    while (_version.getVersionNumber() > versionNumber) {
      rollbackOneVersion();
    }
  }

  public void purgeBundle() {
    // Mark the read beans so that their rows are loaded again
    for (KeyableBean bean : getReadBeans()) {
      InternalMethods.asKeyableBeanInternal(bean).setLazyLoadedRow();
    }
  }

  private class ArrayDeltaChange {
    ILinkPropertyInfo fk;
    Key oldParentId;
    KeyableBean child;
    Key oldChildId;

    public ArrayDeltaChange(ILinkPropertyInfo fk, Key oldParentId, KeyableBean child, Key oldChildId) {
      this.fk = fk;
      this.oldParentId = oldParentId;
      this.child = child;
      this.oldChildId = oldChildId;
    }
  }

  /**
   * Undoes one version in a fixed order: first it clears the removals made in this version and
   * rolls back every bean not added in it, recording the array-membership and id changes that
   * causes. Then it adjusts the array deltas, rekeys, evicts the beans added in this version,
   * restores the beans replaced in it, runs all cleanups and finally lowers the version number by
   * one.
   */
  protected void rollbackOneVersion() {
    if (_version.getVersionNumber() <= 0) {
      throw new IllegalStateException("Cannot rollback a bundle which is at version " + _version.getVersionNumber());
    }

    Set<KeyableBean> beansToEvict = new HashSet<KeyableBean>();
    Map<Key, Rekey> rekeysByOldId = new HashMap<Key, Rekey>();
    List<KeyableBean> cleanups = new ArrayList<KeyableBean>();
    Map<Key, List<ArrayDeltaChange>> arrayDeltaChanges = new HashMap<Key, List<ArrayDeltaChange>>();

    // snapshot of the beans in the bundle at this version
    Collection<KeyableBean> beansInBundleAsOfNow = getBeansInBundle();
    for (KeyableBean bean : beansInBundleAsOfNow) {
      Key id = bean.getID();
      // Only removals made in the current version are undone; a bean removed in an earlier version
      // stays removed.
      if (isRemovedInVersion(id)) {
        _versionRemovedById.remove(id);
        //special case for temp ids: if the bean was added in a version
        //before this one, then we re-add it to the _idsToBeInsertedInOrder list
        //so that it is inserted when the bundle is committed.
        EntityBundleVersionImpl version = _versionAddedById.get(id);
        // delete takes a bean off the insert list, so a temporary bean added before this version
        // and removed in it has to go back on the list to be inserted again.
        if (version != null && version.getVersionNumber() < _version.getVersionNumber() && id.isTemporary()) {
          _idsToBeInsertedInOrder.add(id);
        }
      }
      if (isAddedInVersion(id)) {
        // Beans added in this version are only collected here; they are evicted after the rekeys
        // below.
        beansToEvict.add(bean);
      } else {
        // Beans with immutable data objects are rolled back and cleaned up without checking their
        // array foreign keys or ids.
        if (InternalMethods.asKeyableBeanInternal(bean).getMinimalDataObject().isImmutable()) {
          InternalMethods.asKeyableBeanInternal(bean).rollbackVersion();
          cleanups.add(bean);
          continue;
        }

        List<ILinkPropertyInfo> fks =
            bean.getIntrinsicType().
                getTypeInfo_Entity().
                getCachedArrayForeignKeysInDMFile();

        //Remember the array foreign keys before the rollback
        List<Key> beforeRollbackVals = new ArrayList<Key>();
        // The raw foreign key values are captured before the rollback so that a changed parent
        // link can be detected by comparing them afterwards.
        for (ILinkPropertyInfo fk : fks) {
          beforeRollbackVals.add((Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(fk));
        }
        InternalMethods.asKeyableBeanInternal(bean).rollbackVersion();
        for (int i = 0; i < fks.size(); i++) {
          ILinkPropertyInfo fk = fks.get(i);
          Key oldParentId = beforeRollbackVals.get(i);
          // A foreign key that changed means the bean leaves the array of oldParentId. Changes are
          // grouped by that old parent so that groups for parents that are being rekeyed can be
          // dropped as a whole.
          if (!ObjectUtils.equals(InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(fk), oldParentId)) {
            List<ArrayDeltaChange> changes = arrayDeltaChanges.get(oldParentId);
            if (changes == null) {
              changes = new ArrayList<ArrayDeltaChange>();
              arrayDeltaChanges.put(oldParentId, changes);
            }
            changes.add(new ArrayDeltaChange(fk, oldParentId, bean, id));
          }
        }

        // clean up this bean after all rollbacks are done
        cleanups.add(bean);
        // Rolling a bean back can restore an earlier id. The old/new pair is recorded so the
        // bundle maps and the foreign keys that point to it are rekeyed together below.
        Key afterRollbackId = bean.getID();
        if (!afterRollbackId.equals(id)) {
          rekeysByOldId.put(id, new Rekey(id, afterRollbackId));
        }
      }
    }
    //update the array deltas for foreign keys that changed in the rollback
    if (!arrayDeltaChanges.isEmpty()) {
      //first remove any array deltas on beans that will be rekeyed because either those beans are gone after the rollback, or
      //they will later be re-added as revived beans and get their own array deltas created
      for (Key oldId : rekeysByOldId.keySet()) {
        arrayDeltaChanges.remove(oldId);
      }
      for (List<ArrayDeltaChange> changes : arrayDeltaChanges.values()) {
        for (ArrayDeltaChange change : changes) {
          // The child's deltas are moved to its restored id before handleArrayChange looks the
          // child up by its current id.
          if (rekeysByOldId.containsKey(change.oldChildId)) {
            _arrayDeltas.rekey(change.oldChildId, change.child.getID());
          }
          handleArrayChange(change.fk, change.child, change.oldParentId);
        }
      }
    }
    if (!rekeysByOldId.isEmpty()) {
      // This rekeys the bundle maps and foreign keys with array-delta events ignored, because the
      // deltas were already adjusted above.
      this.rekey(rekeysByOldId.values().toArray(new Rekey[rekeysByOldId.size()]));
    }

    // evict beans added in this version only after the rekeys have been undone
    for (KeyableBean bean : beansToEvict) {
      evict(bean.getID());
      // Clean up beans that were lazy loaded after this version - we don't want to
      // update the values of lazy loaded fields to a previous version
      if (!InternalMethods.asKeyableBeanInternal(bean).isLazyLoaded() && InternalMethods.asKeyableBeanInternal(bean).getChangeVersion() > 0) {
        InternalMethods.asKeyableBeanInternal(bean).rollbackVersion();
      }
    }

    // Restore the beans that were replaced in this version
    List<ReplacedBeanWrapper> replacedBeans = _replacedBeansByVersion.remove(_version);
    Set<Key> reAddedIds = new HashSet<Key>();
    if (replacedBeans != null) {
      for (ReplacedBeanWrapper wrapper : replacedBeans) {
        if (reAddedIds.add(wrapper.getBean().getID())) {
          Assert.check(getInternal(wrapper.getBean().getID()) != null ? "The bean that replaced " + wrapper.getBean().getID() + " was not evicted during rollback" : null);
          InternalMethods.asKeyableBeanInternal(wrapper.getBean()).rollbackVersion();
          cleanups.add(wrapper.getBean());
          // The bean goes back in with the version it was first added in, so a later rollback past
          // that version evicts it again.
          putBean(wrapper.getBean(), wrapper.getVersionAdded(), true);
        }
      }
    }

    // Cleanups run only once every rollback, rekey and restore in this version is done.
    for (KeyableBean cleanup : cleanups) {
      InternalMethods.asKeyableBeanInternal(cleanup).rollbackCleanup();
    }
    _version = new EntityBundleVersionImpl(_version.getVersionNumber() - 1, this);
  }

  @Override
  public void clear() {
    // The ids are iterated from a copy, since evict changes the map.
    for (Key id : getAllIds()) {
      evict(id);
    }
  }

  /**
   * List of all ids in the bundle.
   *
   * @return Copy of the internal collection.
   */
  private List<Key> getAllIds() {
    return new ArrayList<Key>(_allBeansById.keySet());
  }

  @Override
  public List loadBeans(Collection untypedIds) {
    Collection<Key> ids = untypedIds;
    List<KeyableBean> results = new ArrayList<KeyableBean>(ids.size());
    List<Key> misses = new ArrayList<Key>();

    // The results list the beans already in the bundle first, in input order, followed by the
    // beans loaded for the misses.
    for (Key id : ids) {
      KeyableBean bean;

      // try to get the bean from here.
      bean = getBeanInBundle(id);

      if (bean != null) {
        bean = InternalMethods.asKeyableBeanInternal(bean).beforeReturn();

        // use bean from here
        results.add(bean);
      } else {
        // if temporary id, fail.
        if (id.isTemporary()) {
          throw new IllegalArgumentException("[" + hashCode() + "] Cannot load a temporary id from the backing entity source: " + KeyUtil.toVerboseString(id));
        }
        // try to get from backing
        misses.add(id);
      }
    }

    // get the misses and use them
    if (misses.size() > 0) {
      // All misses are loaded from the backing source in a single call.
      List<KeyableBean> missedBeans = getBackingEntitySource().loadBeans(misses);
      for (KeyableBean bean : missedBeans) {
        // add to "here"
        if (bean != null) {
          bean = add(bean);

          // and use
          bean = InternalMethods.asKeyableBeanInternal(bean).beforeReturn();
        }
        results.add(bean);
      }
    }

    return results;
  }

  /**
   * Refreshes the beans from the backing entity source and evicts the beans that were deleted.
   *
   * @return the deleted beans
   */
  public Collection refreshBeans(Collection beans) {
    // Beans that were deleted in the backing source are evicted. The change count goes up even
    // when nothing was deleted.
    Collection<KeyableBean> deletedBeans = getBackingEntitySource().refreshBeans(beans);
    for (KeyableBean deletedBean : deletedBeans) {
      evict(deletedBean.getID());
    }
    incChangeCount();

    return deletedBeans;
  }

  @Override
  public KeyableBean loadBean(Key id) {
    KeyableBean bean;

    // check if we have the id for the bean "here"
    bean = getBeanInBundle(id);

    // A null id returns null.
    if (bean == null && id != null) {
      // if temporary id, fail.
      if (id.isTemporary()) {
        throw new IllegalArgumentException("[" + hashCode() + "] Cannot load a temporary id from the backing entity source: " + KeyUtil.toVerboseString(id));
      }

      // try to get bean from backing.
      bean = getBackingEntitySource().loadBean(id);

      // add to "here"
      if (bean != null) {
        bean = add(bean);
      }
    }

    // use the bean from here
    if (bean != null) {
      bean = InternalMethods.asKeyableBeanInternal(bean).beforeReturn();
    }

    return bean;
  }

  @Override
  public KeyableBean lazyLoadBean(Key id) {
    KeyableBean bean;

    // check if we have the id for the bean "here"
    bean = getBeanInBundle(id);

    if (bean == null) {
      // if temporary id, fail.
      if (id.isTemporary()) {
        throw new IllegalArgumentException("[" + hashCode() + "] Cannot lazy-load a temporary id: " + KeyUtil.toVerboseString(id));
      }

      // the lazy bean is not added to the bundle here
      bean = (KeyableBean) BeanProxy.newLazyBeanInstance(id, this);
    }

    return bean;
  }

  /**
   * Is this bundle able to persist [ie. Isn't read only].
   */
  @Override
  public boolean canPersist() {
    return true;
  }

  /**
   * Get a new bean instance of the specified type.
   */
  @Override
  public Bean newBeanInstance(IEntityType type) {
    return newBeanInstance(type, Collections.emptyList());
  }

  /**
   * Get a new bean instance of the specified type with temporary values for the specified required properties
   */
  @Override
  public Bean newBeanInstance(IEntityType type, List<?> requiredValues) {
    return BeanProxy.newBeanInstanceForInsert(type, this, requiredValues);
  }

  public void rekeyTemporaryIdsOnly(Rekey[] rekeys) {
    // Only temporary ids may be rekeyed, and foreign key changes do not touch the array deltas.
    rekey(rekeys, true, true);
  }

  public void rekeyAndUpdateArrayDeltas(Rekey[] rekeys) {
    // Any ids may be rekeyed, and foreign key changes are recorded as array deltas.
    rekey(rekeys, false, false);
  }

  public void rekey(Rekey[] rekeys) {
    // Any ids may be rekeyed, and foreign key changes do not touch the array deltas.
    rekey(rekeys, false, true);
  }

  /**
   * Reserves a permanent id for a bean that is to be inserted and returns it. Later calls for the same bean return the
   * same reserved id.
   */
  public Key reserveId(KeyableBean keyable) {
    Key id = keyable.getID();
    BeanStatus status = getStatusInBundle(id);
    // Reserving is repeatable: once an id is reserved, later calls return it straight from the
    // map, keyed by the temporary id.
    if (_reservedRekeyMapByTempId.containsKey(id)) {
      Rekey rekey = _reservedRekeyMapByTempId.get(id);
      return rekey.getNewID();
    }
    if (status == null) {
      throw new IllegalArgumentException(KeyUtil.toVerboseString(id) + " does not exist in the session bundle");
    }
    // The first reservation needs a bean whose status is INSERT.
    if (!status.isInsert()) {
      throw new IllegalArgumentException(KeyUtil.toVerboseString(id) + " is not a temporary id");
    }

    // The permanent id comes from the shared key generator rather than the bundle's own one.
    Key reservedId = getKeyGenerator().getNextID(id.getType());
    InternalMethods.asKeyableBeanInternal(keyable).assignPermanentId(reservedId);

    Rekey rekey = new Rekey(id, reservedId);
    _reservedRekeyMapByTempId.put(id, rekey);

    return reservedId;
  }

  protected KeyGenerator getKeyGenerator() {
    return DatabaseDependencies.getKeyGenerator();
  }

  /**
   * Returns the rekeys of the ids reserved by reserveId.
   */
  public Rekey[] getReservedIds() {
    return _reservedRekeyMapByTempId.values().toArray(new Rekey[_reservedRekeyMapByTempId.values().size()]);
  }

  public void setIgnoreArrayDeltaEvents(boolean ignore) {
    _arrayDeltas.setIgnoreChanges(ignore);
  }

  private void rekey(Rekey[] rekeys, boolean tempIdsOnly, boolean ignoreArrayDeltaEvents) {
    // An empty array of rekeys does nothing.
    if (rekeys.length == 0) {
      return;
    }

    BundleForeignKeyMap bundleMap = new BundleForeignKeyMap(this);

    for (Rekey rekey : rekeys) {
      rekey(rekey, tempIdsOnly);
    }

    // now remap all foreign keys that point to the beans referenced by the rekeys.
    bundleMap.setOnlyMapTempIds(tempIdsOnly);
    bundleMap.setIncludeRemoved(true);
    bundleMap.buildMap();

    _arrayDeltas.setIgnoreChanges(ignoreArrayDeltaEvents);
    bundleMap.rekeyForeignKeys(rekeys, !ignoreArrayDeltaEvents);
    // The ignore flag is always false after a rekey, whatever it was set to before.
    _arrayDeltas.setIgnoreChanges(false);
  }

  /**
   * Rekeys a single bean that is already in the bundle.
   */
  private void rekey(Rekey rekey, boolean tempIdsOnly) {
    Key oldId = rekey.getOldID();
    Key newId = rekey.getNewID();
    if (newId == null) {
      throw new IllegalArgumentException("[" + hashCode() + "] Can't rekey a bean to a null id");
    }
    if (tempIdsOnly && !oldId.isTemporary()) {
      throw new IllegalArgumentException("[" + hashCode() + "] Can only rekey temporary ids");
    }
    KeyableBean bean = getBeanInBundle(oldId);
    // Ids that are not in this bundle are skipped.
    if (bean == null) {
      return;
    }

    if (isForDelete(oldId)) {
      Assert.check("Can't rekey a bean added for remove? " + oldId);
    }

    // The effdated index is rekeyed here, so putInternal is told not to add the bean to it again.
    _effDatedMap.rekey(rekey.getOldID(), rekey.getNewID());
    // nominally, remove from all internal maps and re-add with new key.
    removeInternal(oldId);
    // The id field can only change after removeInternal has dropped the bean under its old id,
    // since every index is keyed by id.
    bean.setFieldValue(InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).getIDProperty(), newId);
    _arrayDeltas.rekey(rekey.getOldID(), rekey.getNewID());

    KeyableBean replacedBean = putInternal(bean, true);  // note: does NOT trigger effdated rebuild.
    // A different instance that already held the new id is detached.
    if (replacedBean != null) {
      setBundle(replacedBean, null);
    }

    // The version added always moves to the new id, but the removal entry moves only when one
    // exists. replace keeps the bean's place in the insert order.
    _versionAddedById.put(newId, _versionAddedById.remove(oldId));
    if (_versionRemovedById.containsKey(oldId)) {
      _versionRemovedById.put(newId, _versionRemovedById.remove(oldId));
    }

    if (isForInsert(oldId)) {
      _idsToBeInsertedInOrder.replace(oldId, newId);
    }
  }

  public void dumpBundleChangeCaches() {
    _bundleChanges = null;
  }

  public void handleBeanChange(KeyableBean bean) {
    // Changes to beans of other bundles are ignored, and a different instance under the same id is
    // an error.
    KeyableBean storedBean = getInternal(bean.getID());
    if (storedBean == null) {
      // the bean is not in this bundle
      return;
    }
    if (storedBean != bean) {
      throw new IllegalStateException("Stored bean is not the bean that was changed.");
    }
    // _editedIds has to track each bean's for-update state exactly: every call has to flip the
    // state, so a repeated transition throws.
    if (InternalMethods.asKeyableBeanInternal(bean).isBeanForUpdate()) {
      boolean beanWasAddedToEditedIds = _editedIds.add(bean.getID());
      if (!beanWasAddedToEditedIds) {
        throw new IllegalStateException("Internal error: bean " + bean.getIntrinsicType().getName() + ":" + bean.getID() +
            " was not staged for edit.");
      }
    } else {
      boolean beanWasRemovedFromEditedIds = _editedIds.remove(bean.getID());
      if (!beanWasRemovedFromEditedIds) {
        throw new IllegalStateException("Internal error: bean " + bean.getIntrinsicType().getName() + ":" + bean.getID() +
            " was staged for edit.");
      }
    }
  }

  public void handleArrayChange(ILinkPropertyInfo linkInfo, KeyableBean elem, Key oldParentId) {
    // The instance held by the bundle is preferred, so deltas refer to the bundle's own bean.
    KeyableBean newElem = getInternal(elem.getID());
    if (newElem == null) {
      newElem = elem;
    }
    _arrayDeltas.handleArrayChange(linkInfo, newElem, oldParentId);
  }

  private KeyableBean getInternal(Key id) {
    return _allBeansById.get(id);
  }

  private KeyableBean putInternal(KeyableBean bean, boolean rekey) {
    KeyableBean replacedBean = getInternal(bean.getID());
    // Putting the same instance again is a no-op; a different instance under the same id is
    // removed from every index before the new one is added.
    if (bean == replacedBean) {
      return replacedBean;
    }
    if (replacedBean != null) {
      // Remove from allBeans if we are replacing
      removeInternal(bean.getID());
    }

    _allBeansById.put(bean.getID(), bean);
    if (!rekey) {  // no need to rekey effdated bean since already done by rekey method
      if (bean instanceof EffDatedBase) {
        _effDatedMap.addElement((EffDatedBase) bean);
      }
    }
    if (InternalMethods.asKeyableBeanInternal(bean).isBeanForUpdate()) {
      _editedIds.add(bean.getID());
    }

    Map<Key, KeyableBean> beans = _setOfBeansByRootType.get(bean.getIntrinsicType().getRootType());
    if (beans == null) {
      beans = new HashMap<Key, KeyableBean>();
      _setOfBeansByRootType.put(bean.getIntrinsicType().getRootType(), beans);
    }
    beans.put(bean.getID(), bean);

    return replacedBean;
  }

  private KeyableBean removeInternal(Key id) {
    KeyableBean removedBean = _allBeansById.remove(id);
    _effDatedMap.removeElement(id);
    _editedIds.remove(id);
    // The root type map exists for every bean that is held, since putInternal created it.
    if (removedBean != null) {
      Map<Key, KeyableBean> beans = _setOfBeansByRootType.get(removedBean.getIntrinsicType().getRootType());
      beans.remove(id);
    }
    return removedBean;
  }

  @Override
  public String toString() {
    return BundleUtil.toString(this);
  }

  public EntityBundleVersion getVersion() {
    return _version;
  }

  public EntityBundleVersionImpl getVersionAdded(Key id) {
    return _versionAddedById.get(id);
  }

  EntityBundleVersionImpl getVersionRemoved(Key id) {
    return _versionRemovedById.get(id);
  }

  /**
   * Removes the id from the set of ids to be inserted in order only, leaves the bean in the bundle.
   */
  public void removeFromToBeInsertedList(Key id) {
    _idsToBeInsertedInOrder.remove(id);
  }

  /**
   * Put a bean in the bundle, optionally carrying over the changes of its owned arrays.
   *
   * @param bean the bean!
   * @return the bean as it is held in this bundle
   */
  private KeyableBean putBean(KeyableBean bean, EntityBundleVersionImpl version, boolean shouldCloneOwnedArrays) {
    if (bean.getID() == null) {
      // if id is null, assign a new id and stage for insert.
      putNewBean(bean, version);
    } else if (bean.getBundle() == this) {
      // if bundle is same, ignore.
    } else {
      KeyableBean existingBean = getInternal(bean.getID());
      if (existingBean == null) {
        return putExistingBean(bean, version, shouldCloneOwnedArrays);
      } else {
        if (existingBean == bean) {
          return existingBean; // Noop - bean is already in bundle
        }
        // A bean from no bundle or a read-only bundle does not replace the held instance unless
        // its type is a narrower subtype. The held instance is refreshed when it is only read and
        // the added bean is newer: held version 5, added 6 gives a refresh.
        if (beanIsInAReadOnlyBundleAndNotADowncast(bean, existingBean)) {
          // Keep the existing bean, refreshing it if the added bean is newer
          if ((bean instanceof Versionable) && BeanStatus.READ.equals(getStatusInBundle(bean.getID()))) {
            if (((Versionable) bean).getBeanVersion().compareTo(((Versionable) existingBean).getBeanVersion()) > 0) {
              this.refreshBeans(Collections.singleton(existingBean));
            }
          }
          return existingBean;
        } else {
          return putExistingBean(bean, version, shouldCloneOwnedArrays);
        }
      }
    }

    return bean;
  }

  private boolean beanIsInAReadOnlyBundleAndNotADowncast(Bean bean, Bean existingBean) {
    // A bean whose type is a strict subtype of the existing bean's type is treated as a downcast,
    // and that makes this return false.
    return
    // The types are the same or the bean's type is not a downcast of the existing bean's type, and the bean's bundle is
    // absent or read-only
        (existingBean.getIntrinsicType() == bean.getIntrinsicType() ||
            !TypeUtil.isNominallyOrStructurallyAssignable(existingBean.getIntrinsicType(), bean.getIntrinsicType())) &&
            ((bean.getBundle() == null) || (bean.getBundle().isReadOnly()));
  }

  private KeyableBean putExistingBean(KeyableBean bean, EntityBundleVersionImpl version, boolean shouldCloneOwnedArrays) {
    Bundle bundle = bean.getBundle();
    // Beans from another writable bundle are cloned, so the original stays in its own bundle;
    // beans from no bundle or a read-only bundle are taken over directly.
    if (bundle != this && bundle != null && !bundle.isReadOnly()) {

      if (shouldCloneOwnedArrays) {
        List<IArrayPropertyInfo> ownedArrays = bean.getIntrinsicType().
            getTypeInfo_Entity().
            getCachedOwnedArraysInDMFile();

        // The owned arrays' changes are read from the source bundle before the bean is cloned,
        // while it still belongs there.
        for (IArrayPropertyInfo ownedArray : ownedArrays) {
          // Carry over the changes of the bean's owned arrays from its bundle
          BundleChanges.ArrayChanges changes = ((EntityBundleImpl) bundle).getBundleChangeSummary().getArrayChangeSummary(bean, ownedArray);
          for (KeyableBean added : (Collection<KeyableBean>) changes.getAddedElements()) {
            add(added);
          }
          for (KeyableBean updated : (Collection<KeyableBean>) changes.getUpdatedElements()) {
            add(updated);
          }
          for (KeyableBean removed : (Collection<KeyableBean>) changes.getRemovedElements()) {
            delete(removed);
          }
        }
      }

      bean = InternalMethods.asKeyableBeanInternal(bean).cloneBeanForBundleTransfer();
    }
    setBundle(bean, this);
    Key id = bean.getID();
    if (id.isTemporary()) {
      _idsToBeInsertedInOrder.add(id);
    }

    KeyableBean replacedBean = putInternal(bean, false);

    // The version added is rewritten only when a different instance now holds the id.
    if (replacedBean != bean) {
      EntityBundleVersionImpl replacedVersion = _versionAddedById.put(id, version);

      if (replacedBean != null) {
        replaceBean(replacedBean, version, replacedVersion);
      }
    }

    updateAllArrayDeltasForBean(bean);
    return bean;
  }

  public void updateAllArrayDeltasForBean(KeyableBean bean) {
    boolean forceUpdate = false;
    bean.getID();
    // Beans that can't persist to the database always have their deltas updated
    if (!InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase()) {
      forceUpdate = true;
    }
    updateAllArrayDeltasForBean(bean, forceUpdate);
  }

  public void updateAllArrayDeltasForBean(KeyableBean bean, boolean force) {
    _arrayDeltas.updateAllDeltas(bean, force);
  }

  /**
   * Detaches a replaced bean from the bundle and, if it was added in an earlier version, remembers it so that rollback can
   * restore it.
   *
   * @param replacedBean    the bean
   * @param version         the version used
   * @param replacedVersion the version
   */
  private void replaceBean(KeyableBean replacedBean, EntityBundleVersionImpl version, EntityBundleVersionImpl replacedVersion) {
    setBundle(replacedBean, null);
    // Only a bean added in an earlier version is remembered. A bean added in version 1 and
    // replaced in version 3 is stored under 3 with version 1, so rolling back 3 puts it back as
    // added in 1. A bean replaced in the same version it was added is just detached.
    if (replacedVersion.getVersionNumber() < version.getVersionNumber()) {
      List<ReplacedBeanWrapper> replacedBeans = _replacedBeansByVersion.get(version);
      if (replacedBeans == null) {
        replacedBeans = new ArrayList<ReplacedBeanWrapper>();
        _replacedBeansByVersion.put(version, replacedBeans);
      }
      replacedBeans.add(new ReplacedBeanWrapper(replacedBean, replacedVersion));
    }
  }

  /**
   * Assigns a new id to the bean and puts it in the bundle for insert.
   *
   * @param bean
   * @param version
   */
  private void putNewBean(KeyableBean bean, EntityBundleVersionImpl version) {
    IEntityType type = bean.getIntrinsicType();
    Key newID;
    // Beans that always reserve an id take a permanent id from the shared generator; others take
    // one from this bundle's generator.
    if (InternalMethods.asKeyableBeanInternal(bean).alwaysReserveID()) {
      newID = getKeyGenerator().getNextID(type);
    } else {
      newID = _keyGenerator.getNextID(type);
    }

    //must be done before putInternal, which needs the id
    InternalMethods.asKeyableBeanInternal(bean).initInBundle(newID, this);

    _idsToBeInsertedInOrder.add(bean.getID());
    putInternal(bean, false);

    // mark bean as added in version.
    _versionAddedById.put(bean.getID(), version);

    // Deltas of new beans are always updated, since the database has no array rows for them.
    updateAllArrayDeltasForBean(bean, true);
  }

  /**
   * Build an assertion error message for a bean.
   *
   * @param msg  the primary message.
   * @param bean the bean.
   * @return the message.
   */
  protected String buildAssertMsg(String msg, KeyableBean bean) {
    StringBuilder buf = new StringBuilder();
    buf.append("[");
    buf.append(hashCode());
    buf.append("]: ");
    buf.append(msg);

    if (bean != null) {
      buf.append(": ");
      buf.append("id=");
      if (bean.getID() != null) {
        buf.append(KeyUtil.toVerboseString(bean.getID()));
      } else {
        buf.append("<null>");
      }

      if (bean.getBundle() != this) {
        buf.append(" bundle=");
        if (bean.getBundle() != null) {
          buf.append(bean.getBundle().toString());
        } else {
          buf.append("<null>");
        }
      }
    }

    return buf.toString();
  }

  @Override
  public void commit() {
    commitAndGetBeans();
  }

  /**
   * Returns a new collection of all beans that will be inserted during the next commit, in insert order.
   *
   * @return the returned beans.
   */
  @Override
  public Collection<KeyableBean> getInsertedBeans() {
    List<KeyableBean> toBeInsertedList = new ArrayList<KeyableBean>();
    for (Key id : _idsToBeInsertedInOrder) {
      KeyableBean bean = getBeanInBundle(id);
      toBeInsertedList.add(bean);
    }
    return toBeInsertedList;
  }

  /**
   * Return the updated beans as a new ArrayList.
   *
   * @return the updated beans.
   */
  @Override
  public Collection<KeyableBean> getUpdatedBeans() {
    return new ArrayList<KeyableBean>(getBundleChangeSummary().getUpdatedBeans());
  }

  @Override
  public Collection<KeyableBean> getRemovedBeans() {
    return getBeansToBeRemoved(false);
  }

  /**
   * Returns false always, which means that this bundle IS able to be written to.
   *
   * @return true if read only.
   */
  @Override
  public boolean isReadOnly() {
    return false;
  }

  /**
   * Refresh the read-only beans in this bundle.
   */
  @Override
  public void refresh() {
    refreshBeans(getReadBeans());
  }

  /**
   * Copy the subject bundle into the current object.
   *
   * @param bundle the bundle to copy from.
   */
  @Override
  public void copy(Bundle bundle) {
    // Add to the bundle all inserts.
    Iterator<KeyableBean> i = bundle.getInsertedBeans().iterator();
    while (i.hasNext()) {
      // owned arrays are not cloned
      add(i.next(), _version, false);
    }
    // Add to the bundle all updates.
    i = bundle.getUpdatedBeans().iterator();
    while (i.hasNext()) {
      add(i.next(), _version, false);
    }
    // Add to the bundle all reads.
    i = InternalMethods.asBundleInternal(bundle).getReadBeans().iterator();
    while (i.hasNext()) {
      add(i.next(), _version, false);
    }
    // Remove from the bundle all removed beans.
    i = bundle.getRemovedBeans().iterator();
    while (i.hasNext()) {
      delete(i.next());
    }
  }

  /**
   * Commits the bundle and returns the changed beans.
   */
  public ChangedBeans commitAndGetBeans() {
    // Commits are blocked while any incrementCommitDisallow call lacks its matching decrement.
    if (_commitDisallow > 0) {
      throw new IllegalStateException("Cannot commit a bundle that has a non-zero commits disallowed counter");
    }
    ChangedBeans retVal;
    try {
      retVal = getTransactionManager().commitBundle(this);
      // Removed beans are evicted and reserved ids forgotten only when the commit succeeds; a
      // failed commit leaves both in place.
      evictRemovedBeans();
      _reservedRekeyMapByTempId.clear();
    } catch (TransactionException e) {
      // A TransactionException with a runtime cause rethrows that cause unchanged; any other cause
      // is wrapped in a RuntimeException.
      Throwable originalException = e.getCause();
      if (originalException instanceof RuntimeException) {
        throw (RuntimeException) originalException;
      }
      throw new RuntimeException(e);
    }
    return retVal;
  }

  /**
   * Get a collection of all beans in the bundle.
   *
   * @return collection of beans
   */
  @Override
  public Collection<KeyableBean> getBeansInBundle() {
    return new ArrayList<KeyableBean>(getBeansInBundleDirect());
  }

  /**
   * Get direct access to beans in bundle
   *
   * @return direct access
   */
  private Collection<KeyableBean> getBeansInBundleDirect() {
    return _allBeansById.values();
  }

  /**
   * @return the index of effective-dated beans in this bundle.
   */
  public EffDatedMap getEffDatedMap() {
    return _effDatedMap;
  }

  /**
   * Ensure that the bean is "okay": a bean associated with this bundle must be in it.
   *
   * @param bean the bean.
   */
  private void assertBeanIsOk(KeyableBean bean) {
    // A bean that claims this bundle must be held by it.
    boolean invalidStatus = (getBeanInBundle(bean.getID()) == null) && (bean.getBundle() == this);
    Assert.check(!invalidStatus ?
        null :
        buildAssertMsg("Bean associated w/ this bundle but it's not in the bundle", bean));
  }

  /**
   * Set bundle on the bean.
   *
   * @param bean   the bean.
   * @param bundle the bundle.
   */
  private void setBundle(KeyableBean bean, Bundle bundle) {
    // The id is read first, so the deltas can be dropped after the bean has been detached.
    Key id = bean.getID();
    InternalMethods.asKeyableBeanInternal(bean).setBundle(bundle);

    if (bundle == null) {
      // Detaching a bean always bumps the change count and drops its array deltas.
      incChangeCount();
      evictFromDeltas(id);

      if (Profiler.isProfilerEnabledForThisThread() && Profiler.isStackTracingEnabledForThisThread()) {
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SET_BUNDLE_TO_NULL);
        Profiler.pop(profilerFrame);
      }
    }
  }

  private boolean isAddedInVersion(Key id) {
    EntityBundleVersionImpl addedInVersion = _versionAddedById.get(id);
    return addedInVersion != null && addedInVersion.equals(_version);
  }

  private boolean isRemovedInVersion(Key id) {
    EntityBundleVersionImpl removedInVersion = _versionRemovedById.get(id);
    return removedInVersion != null && removedInVersion.equals(_version);
  }

  private void evictRemovedBeans() {
    // The keys are copied first, since evict changes the map.
    Key[] removedKeys = _versionRemovedById.keySet().toArray(new Key[_versionRemovedById.keySet().size()]);
    for (Key removedKey : removedKeys) {
      evict(removedKey);
    }
  }

  /**
   * The bundle change count is incremented when beans are detached from the bundle or refreshed.
   */
  public int getChangeCount() {
    return _changeCount;
  }

  /**
   * Increment the change count.
   */
  public void incChangeCount() {
    _changeCount++;
  }

  ArrayDelta getArrayDelta(IArrayPropertyInfo arrayPropertyInfo, ArrayDeltaKey key) {
    // When no delta is stored, a fresh empty one is returned, and it is not stored.
    ArrayDelta arrayDelta = _arrayDeltas.getArrayDelta(key, arrayPropertyInfo);
    if (arrayDelta == null) {
      arrayDelta = new ArrayDelta(key, arrayPropertyInfo);
    }
    return arrayDelta;
  }

  /**
   * Load the array with the specified key and property.
   */
  public List<KeyableBean> loadArray(IArrayPropertyInfo array, ArrayDeltaKey key) {
    return loadArrays(array, ImmutableSet.of(key));
  }

  public List<KeyableBean> loadArrays(final IArrayPropertyInfo array, Set<ArrayDeltaKey> keys) {
    // An ordered set keeps the database order and drops ids that appear both in the database and
    // among the added ids.
    Set<Key> ids = new FastOrderedSet<Key>();

    //Step 1 - Capture the IDs from the DB:
    ids.addAll(ArrayDeltaKey.loadChildIds(keysInDB(keys), this, array));

    //Step 2 - Get the array deltas for this array:
    List<ArrayDelta> arrayDeltas = new ArrayList<ArrayDelta>(keys.size());
    for (ArrayDeltaKey key : keys) {
      arrayDeltas.add(getArrayDelta(array, key));
    }

    //Step 3 - Capture the ids from the array deltas ADDED ids for this array:
    for (ArrayDelta arrayDelta : arrayDeltas) {
      ids.addAll(arrayDelta.getAddedIds());
    }

    List<KeyableBean> beans = loadBeans(ids);

    Set<Key> removedArrayKeys = Sets.newHashSet();
    for (ArrayDelta arrayDelta : arrayDeltas) {
      removedArrayKeys.addAll(arrayDelta.getRemovedIds());
    }

    for (Iterator<KeyableBean> beanIterator = beans.iterator(); beanIterator.hasNext();) {
      KeyableBean bean = beanIterator.next();
      boolean isRetired = (bean instanceof Retireable) && ((Retireable) bean).isRetired();
      boolean isTemporary = (bean instanceof EffDatedBranch) && InternalMethods.asEffDatedBranchInternal((EffDatedBranch) bean).isTemporaryBranch();
      // Beans removed in this bundle, retired, on temporary branches or removed from any of the
      // arrays are filtered out.
      if (isForDelete(bean.getID()) || isRetired || isTemporary || removedArrayKeys.contains(bean.getID())) {
        beanIterator.remove();
      }
    }
    return beans;
  }

  /**
   * Is the specified array empty in this bundle.
   */
  public boolean isEmptyArray(IArrayPropertyInfo array, ArrayDeltaKey key) {
    ArrayDelta arrayDelta = getArrayDelta(array, key);

    // Added ids are checked first, so the database is only queried when none of them is still
    // present.
    return !hasUnremovedIDsFromArrayDelta(arrayDelta, arrayDelta.getAddedIds()) &&
        !hasUnremovedIDsFromArrayDelta(arrayDelta, ArrayDeltaKey.loadChildIds(keysInDB(ImmutableSet.of(key)), this, array));
  }

  private boolean hasUnremovedIDsFromArrayDelta(ArrayDelta arrayDelta, Set<Key> ids) {
    Set<Key> removedArrayKeys = arrayDelta.getRemovedIds();
    Iterator<Key> it = ids.iterator();
    while (it.hasNext()) {
      Key id = it.next();
      if (!isForDelete(id) && !removedArrayKeys.contains(id)) {
        return true;
      }
    }
    return false;
  }

  private Set<ArrayDeltaKey> keysInDB(Set<ArrayDeltaKey> keys) {
    Set<ArrayDeltaKey> keysToLoad = Sets.newHashSet();

    for (ArrayDeltaKey key : keys) {
      if (!key.isTemporary()) {
        keysToLoad.add(key);
      }
    }
    return keysToLoad;
  }

  public void evictFromDeltas(Key id) {
    _arrayDeltas.evictFromDeltas(id);
  }

  BulkWrites getBulkWrites() {
    return _bulkWrites;
  }

  @Override
  public void addBulkWrite(BulkWrite write) {
    _bulkWrites.addBulkWrite(write);
    write.setBundle(this);
  }

  private void clearBulkWrites() {
    _bulkWrites.clear();
  }

  private static final Predicate<ArrayDeltaKey> IS_IN_DB = new Predicate<ArrayDeltaKey>() {
    @Override
    public boolean apply(ArrayDeltaKey key) {
      return !key.isTemporary();
    }
  };

  /**
   * A bean that was replaced in the bundle, with the version in which it had been added.
   */
  private class ReplacedBeanWrapper {
    private KeyableBean _bean;
    private EntityBundleVersionImpl _versionAdded;

    public ReplacedBeanWrapper(KeyableBean bean, EntityBundleVersionImpl versionAdded) {
      _bean = bean;
      _versionAdded = versionAdded;
    }

    public KeyableBean getBean() {
      return _bean;
    }

    public EntityBundleVersionImpl getVersionAdded() {
      return _versionAdded;
    }
  }

}
