package com.elnovio.pl.system.bundle;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.elnovio.commons.collections.FastOrderedSet;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.effdate.EffDatedBase;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.TransactionManager;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.ILinkPropertyInfo;
import gw.transaction.Bundle;
import gw.transaction.BundleTransactionCallback;
import gw.transaction.IllegalBundleTransferException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/** The bundle implementation.  The bundle holds the beans loaded into or created in it,
 and tracks which of them are to be inserted, updated or removed.
 <p>
 Changes are recorded per bundle version.
 <ul>
 <li>{@link #commit}: commits the bundle's changes through the transaction manager.</li>
 <li>{@link #pushVersion}: starts a new version and returns the previous one.</li>
 <li>{@link #rollbackVersion}: rolls the bundle back to a version returned earlier by
 {@link #pushVersion}.</li>
 </ul>

 @see EntityBundle
 @see Bundle
 */
public class EntityBundleImpl implements EntityBundle {

    // The version to put new beans in.
    private EntityBundleVersionImpl _version;

    // Map of beans by id
    private Map<Key, KeyableBean> _allBeansById;

    //ids of the beans currently marked for update
    private SetWithCallbacks<Key> _editedIds;

    // Map of array deltas (sets of beans being added/removed tracked by owning entity Key and array name)
    private ArrayDeltaMap _arrayDeltas;
    //bulk writes applied to the bundle after commit
    private List<BulkWrite> _bulkWrites;

    // Version in which each id was removed; set to null once the versions are committed.
    private MapWithCallbacks<Key, EntityBundleVersionImpl> _versionRemovedById;

    /**
     * Ids of beans to insert, in the order they were queued. After commitAllVersions only
     * temporary ids remain.
     */
    private FastOrderedSet<Key> _idsToBeInsertedInOrder;

    // Version in which each id was added to the bundle.
    private Map<Key, EntityBundleVersionImpl> _versionAddedById;

    // This is a list of beans that were replaced by adding a new bean w/ the same id
    private Map<EntityBundleVersionImpl, List<ReplacedBeanWrapper>> _replacedBeansByVersion;

    /**
     * Never null after construction; setCommitOptions rejects null.
     */
    private CommitOptions _commitOptions = null;

    transient private EntitySource _backingEntitySource;

    transient private KeyGenerator _keyGenerator;

    // Map of lists of beans by entity type after rooting the type
    private Map<IEntityType, Map<Key, KeyableBean>> _setOfBeansByRootType;

    // Permanent ids reserved in this bundle, by the temporary id they replace
    private Map<Key, Rekey> _reservedRekeyMapByTempId;

    // support for effective dated beans
    private EffDatedMap _effDatedMap;

    private BundleChanges _bundleChanges;

    /**
     * Counts beans detached from the bundle, plus each refreshBeans call.
     */
    private int _changeCount = 0;
    //the safe, public version of this bundle
    private Bundle _safeBundle = new SafeBundle();

    public EntityBundleImpl() {
        this(new EntitySourceWrapper());
    }

    public CommitOptions getCommitOptions() {
        return _commitOptions;
    }

    public void setCommitOptions(CommitOptions commitOptions) {
        ArgCheck.nonNull(commitOptions, "commitOptions");
        _commitOptions = commitOptions;
    }

    public void setBackingEntitySource(EntitySource backingEntitySource) {
        _backingEntitySource = backingEntitySource;
    }

    public void setKeyGenerator(KeyGenerator keyGenerator) {
        _keyGenerator = keyGenerator;
    }

    public EntityBundleImpl(EntitySource backingEntitySource) {
        _version = new EntityBundleVersionImpl(0, this);
        _allBeansById = new HashMap<Key, KeyableBean>();
        // Any change to edited ids, removals or array deltas drops the cached change summary.
        Runnable dumpBundleChangeCachesCallback = new Runnable() {
            public void run() {
                dumpBundleChangeCaches();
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
        _bulkWrites = new ArrayList<BulkWrite>();

        // The bundle gets its own CommitOptions, built from the thread's options when those are
        // set.
        if (CommitOptions.hasThreadCommitOptions()) {
            _commitOptions = new CommitOptions(CommitOptions.getThreadCommitOptions());
        } else {
            _commitOptions = new CommitOptions();
        }

        _backingEntitySource = backingEntitySource;

    }

    private TransactionManager getTransactionManager() {
        return ServerDependencies.getTransactionManager();
    }

    final public EntitySource getBackingEntitySource() {
        return _backingEntitySource;
    }

    /**
     * A proxy override takes precedence. Otherwise the bean goes into the current version, with
     * owned arrays copied from any writeable bundle it belongs to. The bean returned may be a copy
     * or an instance already held here.
     */
    public <B extends KeyableBean> B add(B bean) {
        if (bean == null) {
            return null;
        }
        AbstractKeyableBeanProxy proxy = (AbstractKeyableBeanProxy) bean;
        final KeyableBean override = proxy.overrideBundleAdd(this);
        if (override != null) {
            return (B) override;
        }
        //everything gets added to the current version
        proxy = (AbstractKeyableBeanProxy) add(proxy, _version, true);
        proxy.putInBundle();
        return (B) proxy;
    }

    /**
     * Unless the commit options allow read-only changes, a new read-only bean is rejected. One
     * that already has an id is returned unchanged and not stored.
     */
    private KeyableBean add(KeyableBean bean, EntityBundleVersionImpl version, boolean shouldCloneOwnedArrays) {
        if (bean == null) {
            return null;
        }
        if ((!_commitOptions.allowReadOnlyBeanChanges()) && ((IEntityTypeInternal) bean.getEntityIntrinsicType()).isReadOnly()) {
            //A new read-only bean can't be inserted; an existing one is returned unchanged.
            if (bean.getId() == null) {
                throw new IllegalArgumentException("Can't insert a read-only bean into a bundle that doesn't allow changes to read-only beans.");
            } else {
                return bean;
            }
        }

        assertBeanIsOk(bean);
        bean = putBean(bean, version, shouldCloneOwnedArrays);
        if (_versionRemovedById.containsKey(bean.getId())) {
            throw new IllegalArgumentException("Cannot re-add " + bean.getEntityIntrinsicType().getRelativeName() + ":" + bean.getId() + " since it has already been removed.  You must use bundle rollback to undo a remove.");
        }
        return bean;
    }

    /**
     * Returns null and changes nothing else when the id isn't stored. Unlike remove, nothing is
     * left for commit: the insert, removal and added-version entries go, and the bean is detached.
     */
    public KeyableBean evict(Key id) {
        KeyableBean bean = removeInternal(id);
        if (bean != null) {
            // we're actually removing the bean from the bundle so clean up
            _versionAddedById.remove(id);
            _versionRemovedById.remove(id);
            _idsToBeInsertedInOrder.remove(id);

            setBundle(bean, null);
        }
        return bean;
    }

    /**
     * A removed bean stays in the bundle, recorded under the current version and taken off the
     * insert queue, so a temporary bean is never inserted. Adding the id again throws until the
     * remove is rolled back.
     */
    public KeyableBean remove(KeyableBean bean) {

        if (bean == null) {
            return null;
        }

        final KeyableBean override = ((AbstractKeyableBeanProxy) bean).overrideBundleRemove(this);
        if (override != null) {
            return override;
        }

        if ((!_commitOptions.allowReadOnlyBeanChanges()) && (((IEntityTypeInternal) bean.getEntityIntrinsicType()).isReadOnly())) {
            throw new IllegalArgumentException("Can't remove a read-only bean if bundle doesn't allow changes to read-only beans");
        }

        assertBeanIsOk(bean);

        Key id = bean.getId();
        // A temporary bean can only be removed from the bundle holding it.
        Assert.check(id.isTemporary() && getBeanInBundle(bean.getId()) == null ? buildAssertMsg("Can't remove a temporary bean that isn't in this bundle", bean) : null);

        // PermCheck is cleared in finally even when putBean or removed() throws.
        PermCheck.setAndCheckDelete(bean);
        try {
            bean = putBean(bean, _version, true);
            _versionRemovedById.put(id, _version);
            _idsToBeInsertedInOrder.remove(id);
            ((AbstractKeyableBeanProxy) bean).removed();
        } finally {
            PermCheck.clear();
        }
        return bean;
    }

    // ----- Bundle Utility Methods -----

    public List getBeans(org.apache.commons.collections.Predicate p) {
        return filterBeans(getBeansInBundle(), p);
    }

    public Collection getBeansByRootType(IEntityType eit) {
        Map<Key, KeyableBean> beans = _setOfBeansByRootType.get(eit.getRootType());
        if (beans == null) {
            return Collections.emptySet();
        }
        return beans.values();
    }

    private List filterBeans(Collection<? extends KeyableBean> beans, org.apache.commons.collections.Predicate p) {
        List<KeyableBean> list = new ArrayList<KeyableBean>();
        for (KeyableBean bean : beans) {
            if (p.evaluate(bean)) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * A new list is built on each call, and getModifiedBeans appends to it.
     */
    public List getBeansToBeInsertedInOrder() {
        //we preserve an ordered  listing of beans that need to be inserted.
        //If we get a request, we populate a list of those beans - this allows more performant
        //structures such as FastOrderedSet to be used internally
        List<KeyableBean> toBeInsertedList = new ArrayList<KeyableBean>();

        for (Key id : _idsToBeInsertedInOrder) {
            final KeyableBean bean = getBeanInBundle(id);
            toBeInsertedList.add(bean);
        }

        return toBeInsertedList;
    }

    public List getBeansToBeUpdated() {
        return new ArrayList<KeyableBean>(getBundleChangeSummary().getUpdatedBeans());
    }

    public List getReadBeans() {
        return new ArrayList<KeyableBean>(getBundleChangeSummary().getReadOnlyBeans());
    }

    /**
     * Only versionable beans are checked, against the bean version they were loaded with. A cached
     * copy with a different version marks a bean stale. Without a cached copy, the database is
     * asked for a row with both the id and that version, and a count of 0 marks the bean stale.
     */
    public Collection<KeyableBean> getStaleModifiedBeans() {
        final List<KeyableBean> modifiedBeans = getBeansToBeUpdated();
        final GlobalCache globalCache = PLDependencies.getGlobalCache();
        Collection<KeyableBean> staleBeans = new HashSet<KeyableBean>();
        for (KeyableBean modifiedBean : modifiedBeans) {
            final IEntityType beanType = modifiedBean.getEntityIntrinsicType();
            if (beanType.isVersionable()) {
                final Integer localBeanVersion = (Integer) modifiedBean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(beanType));
                final VersionableBean beanInCache = globalCache.getBean(modifiedBean.getId());
                if (beanInCache != null) {
                    if (!beanInCache.getBeanVersion().equals(localBeanVersion)) {
                        staleBeans.add(modifiedBean);
                    }
                } else {
                    //try and pull from the DB.  This will be a slower query
                    Query q = new QueryImpl<>(beanType);
                    Restriction restriction = q.getPrimaryTableObject().getRestriction();
                    restriction.compareEquals(beanType.getIDProperty(), modifiedBean.getId(), true);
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
     * Cached until dumpBundleChangeCaches, which runs whenever the edited ids, removals or array
     * deltas change.
     */
    public BundleChanges getBundleChangeSummary() {
        if (_bundleChanges == null) {
            _bundleChanges = new BundleChanges(_allBeansById, _editedIds, _idsToBeInsertedInOrder, _versionRemovedById.keySet(), _arrayDeltas, this);
        }
        return _bundleChanges;
    }

    public List getBeansToBeRemoved() {
        return getBeansToBeRemoved(false);
    }

    /**
     * Removes already committed carry a null version and are skipped. Temporary beans are included
     * only when inclTempIDs is true.
     */
    public List getBeansToBeRemoved(boolean inclTempIDs) {

        List<KeyableBean> toBeRemovedList = new ArrayList<KeyableBean>();

        for (Map.Entry<Key, EntityBundleVersionImpl> entry : _versionRemovedById.entrySet()) {
            Key id = entry.getKey();
            //removes that were already committed have a null version
            if (entry.getValue() != null) {

                final KeyableBean bean = getBeanInBundle(id);
                if (!inclTempIDs && bean.isTemporary()) {
                    // temporary beans are only included when asked for
                    continue;
                }
                toBeRemovedList.add(bean);
            }
        }

        return toBeRemovedList;
    }

    /**
     * Removal outranks insert and insert outranks update; null means the id isn't held here.
     */
    public BeanStatus getStatusInBundle(Key id) {
        KeyableBean bean = getBeanInBundle(id);

        if (bean == null) {
            return null;
        }
        if (isRemoved(id)) {
            return BeanStatus.REMOVE;
        }
        if (isInserted(id)) {
            return BeanStatus.INSERT;
        }
        if (bean.isBeanChanged()) {
            return BeanStatus.UPDATE;
        }

        return BeanStatus.READ;
    }

    public boolean isRemoved(Key id) {
        return _versionRemovedById.containsKey(id);
    }

    public boolean isInserted(Key id) {
        return _idsToBeInsertedInOrder.contains(id);
    }

    public KeyableBean getBeanInBundle(Key id) {
        return getInternal(id);
    }

    public List evictUnrootedBeansFromBundle(final KeyableBean... rootBeans) {

        return evictUnrootedBeansFromBundle(Collections.<ILinkPropertyInfo>emptySet(), rootBeans);
    }

    /**
     * Beans not reachable from rootBeans through the foreign key map leave the bundle in one of
     * three ways. Temporary ones are marked removed. Changed persistent ones are detached and
     * recorded as replaced in the current version, so rolling it back restores them. Unchanged
     * ones are evicted. Already removed beans are skipped, and all three kinds are returned.
     */
    public List<KeyableBean> evictUnrootedBeansFromBundle(Set<ILinkPropertyInfo> refToWhichRoot, final KeyableBean... rootBeans) {
        BundleForeignKeyMap bundleMap = new BundleForeignKeyMap(this);
        bundleMap.buildMap();

        KeyableBean[] connectedBeans = bundleMap.getAllConnectedBeans(refToWhichRoot, rootBeans);
        Set<Key> rootedIDs = new HashSet<Key>();
        for (KeyableBean connectedBean : connectedBeans) {
            rootedIDs.add(connectedBean.getId());
        }

        List<KeyableBean> removedBeanList = new ArrayList<KeyableBean>();
        //Get a list of all of the ids before we change anything
        for (Key storedId : getAllIds()) {
            if (!rootedIDs.contains(storedId) && !isRemoved(storedId)) {
                final KeyableBean evictedBean = getBeanInBundle(storedId);
                if (storedId.isTemporary()) {
                    // temporary beans are removed rather than evicted
                    remove(evictedBean);
                } else if (evictedBean.isBeanChanged()) {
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

    public boolean isWriteable() {
        return true;
    }

    public boolean hasModifiedBeans() {
        return !getBeansToBeInsertedInOrder().isEmpty() || !getBeansToBeRemoved().isEmpty() ||
                !getBeansToBeUpdated().isEmpty() || !_bulkWrites.isEmpty();
    }

    public List getModifiedBeans() {
        List modifiedBeans = getBeansToBeInsertedInOrder();
        modifiedBeans.addAll(getBeansToBeRemoved());
        modifiedBeans.addAll(getBeansToBeUpdated());
        return modifiedBeans;
    }

    /**
     * Order matters. Array deltas for persistent beans go first and beans commit next. The
     * bookkeeping then moves to a fresh version 0. Only after that do the afterCommit callbacks
     * and bulk writes run.
     */
    public void commitAllVersions() {
        // array deltas are cleared before the bean versions are committed
        clearArrayDeltas();
        for (Iterator i = getBeansInBundle().iterator(); i.hasNext(); ) {
            KeyableBean bean = (KeyableBean) i.next();
            final BeanProxy proxy = (BeanProxy) bean;
            proxy.commitAllVersionsAndPushNewVersion();
        }
        // From here rollbackOneVersion refuses to run until pushVersion is called again.
        _version = new EntityBundleVersionImpl(0, this);

        // Committed removes keep their key with a null version. isRemoved stays true for them, and
        // getBeansToBeRemoved skips them, until evictRemovedBeans drops them.
        for (Map.Entry<Key, EntityBundleVersionImpl> entry : _versionRemovedById.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(null);
            }
        }

        for (Map.Entry<Key, EntityBundleVersionImpl> entry : _versionAddedById.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(_version);
            }
        }

        // Persistent ids leave the insert queue; temporary ones stay queued.
        for (final Iterator<Key> i = _idsToBeInsertedInOrder.iterator(); i.hasNext(); ) {
            Key key = i.next();
            if (!key.isTemporary()) {
                i.remove();
            }
        }

        _replacedBeansByVersion.clear();


        // Iterates over a snapshot, so afterCommit may change the bundle without breaking the
        // loop.
        final Collection<KeyableBean> collection = Collections.unmodifiableList(new ArrayList<KeyableBean>(getBeansInBundle()));
        for (KeyableBean bean : collection) {
            ((BeanProxy) bean).afterCommit();
        }

        // Bulk writes are applied only after the beans are committed, then discarded, so each runs
        // once.
        for (BulkWrite bulkWriteTemplate : _bulkWrites) {
            bulkWriteTemplate.applyToBundle();
            bulkWriteTemplate.logBulkWrites();
        }
        clearBulkWrites();
    }


    protected void clearArrayDeltas() {
        _arrayDeltas.clearDeltasForPeristentBeans(this);
    }

    /**
     * Each bean starts a new change version before the bundle does. The returned object is the
     * token for rollbackVersion. Example: at version 0 this returns version 0 and leaves the
     * bundle at 1, and rolling back to that token undoes everything changed at version 1.
     */
    public EntityBundleVersion pushVersion() {
        ArrayList<KeyableBean> beansInBundleAsOfNow = new ArrayList<KeyableBean>(getBeansInBundle());
        for (KeyableBean bean : beansInBundleAsOfNow) {
            ((BeanProxy) bean).pushVersion();
        }
        EntityBundleVersionImpl oldVersion = _version;
        _version = new EntityBundleVersionImpl(oldVersion.getVersionNumber() + 1, this);
        return oldVersion;
    }

    /**
     * The version must come from this bundle and be strictly below the current number. Example: at
     * version 3, rolling back to 1 runs rollbackOneVersion twice, while rolling back to 3 or
     * higher throws.
     */
    public void rollbackVersion(EntityBundleVersion version) {
        ArgCheck.nonNull(version, "version");

        if (!(version instanceof EntityBundleVersionImpl)) {
            throw new IllegalArgumentException("EntityBundleImpl can only roll back versions of class EntityBundleVersionImpl, not of class " + version.getClass().getName());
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
            throw new IllegalArgumentException("A bundle at version " + _version.getVersionNumber() + " cannot be rolled back to version " + versionNumber + ".  A bundle can only be rolled back to a version prior to the current version");
        }

        while (_version.getVersionNumber() > versionNumber) {
            rollbackOneVersion();
        }
    }

    // Marks the read beans of this bundle as lazy-loaded rows.
    public void purgeBundle() {
        final List readBeans = getReadBeans();
        for (Object bean : readBeans) {
            if (bean instanceof AbstractKeyableBeanProxy) {
                ((AbstractKeyableBeanProxy) bean).setLazyLoadedRow();
            }
        }
    }

    /**
     * A simple container class for an array foreign key whose value changed
     * while rolling back a bean.
     */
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
     * Rolls the bundle back by one version.  The current version must be above 0.
     */
    protected void rollbackOneVersion() {
        // Version 0 has nothing below it, and commitAllVersions resets the bundle to 0, so
        // committed work can never be rolled back.
        if (_version.getVersionNumber() <= 0) {
            throw new IllegalStateException("Cannot rollback a bundle which is at version " + _version.getVersionNumber());
        }
        Set<KeyableBean> beansToEvict = new HashSet<KeyableBean>();

        Map<Key, Rekey> rekeysByOldId = new HashMap<Key, Rekey>();
        List<KeyableBean> cleanups = new ArrayList<KeyableBean>();

        Map<Key, List<ArrayDeltaChange>> arrayDeltaChanges = new HashMap<Key, List<ArrayDeltaChange>>();

        List<KeyableBean> beansInBundleAsOfNow = new ArrayList<KeyableBean>(getBeansInBundle());
        for (KeyableBean bean : beansInBundleAsOfNow) {
            Key id = bean.getId();
            //undo removes made in this version
            if (isRemovedInVersion(id)) {
                _versionRemovedById.remove(id);

                // A temporary bean added in an earlier version and removed in this one is queued
                // for insert again. One added in this version is evicted below instead.
                EntityBundleVersionImpl version = _versionAddedById.get(id);
                if (version != null && version.getVersionNumber() < _version.getVersionNumber() && id.isTemporary()) {
                    //if the bean was inserted in an earlier version then we have to
                    //reconnect it to the insert in order queue
                    _idsToBeInsertedInOrder.add(id);
                }
            }

            // Beans added in this version are only collected here. They are evicted after the
            // array deltas and rekeys below.
            if (isAddedInVersion(id)) {
                //can't roll it back. Bean is just going to leave
                beansToEvict.add(bean);
            } else {
                if (((BeanProxy) bean).getMinimalDataObject().isImmutable()) {
                    //immutable beans are rolled back without tracking array changes
                    ((BeanProxy) bean).rollbackVersion();
                    cleanups.add(bean);
                } else {
                    //record the array foreign keys whose values change with the rollback
                    List<ILinkPropertyInfo> fks = ((IEntityTypeInfo) bean.getEntityIntrinsicType().getTypeInfo()).getCachedArrayForeignKeysInDMFile();
                    // Each array foreign key is captured before rollback. Any key whose value then
                    // changes is recorded under the parent id it held before. Example: a child
                    // whose key moved from P2 back to P1 is recorded under P2, and
                    // handleArrayChange later gets P2 as the old parent.
                    List<Key> beforeRollbackVals = new ArrayList<Key>();
                    for (ILinkPropertyInfo fk : fks) {
                        beforeRollbackVals.add((Key) bean.getFieldValue(fk));
                    }
                    ((BeanProxy) bean).rollbackVersion();

                    for (int j = 0; j < fks.size(); j++) {
                        ILinkPropertyInfo fk = fks.get(j);
                        Key oldParentId = beforeRollbackVals.get(j);
                        if (!ObjectUtils.equals(bean.getFieldValue(fk), oldParentId)) {
                            List<ArrayDeltaChange> changes = arrayDeltaChanges.get(oldParentId);
                            if (changes == null) {
                                changes = new ArrayList<ArrayDeltaChange>();
                                arrayDeltaChanges.put(oldParentId, changes);
                            }
                            changes.add(new ArrayDeltaChange(fk, oldParentId, bean, id));
                        }
                    }
                    cleanups.add(bean);
                    // An id that differs after rollback means the bean was rekeyed in this
                    // version. The rekey back is applied after the array deltas.
                    Key afterRollbackId = bean.getId();
                    if (!afterRollbackId.equals(id)) {
                        rekeysByOldId.put(id, new Rekey(id, afterRollbackId));
                    }
                }
            }
        }

        //Changes recorded under a parent id that is being rekeyed are dropped;
        // the rest are reapplied to the array deltas.
        if (!arrayDeltaChanges.isEmpty()) {
            for (Key oldId : rekeysByOldId.keySet()) {
                arrayDeltaChanges.remove(oldId);
            }

            for (List<ArrayDeltaChange> changes : arrayDeltaChanges.values()) {
                for (ArrayDeltaChange change : changes) {
                    // if the child itself was rekeyed, rekey its array delta first so it
                    // matches the child's current id.
                    if (rekeysByOldId.containsKey(change.oldChildId)) {
                        _arrayDeltas.rekey(change.oldChildId, change.child.getId());
                    }
                    handleArrayChange(change.fk, change.child, change.oldParentId);
                }
            }
        }

        //Rekey the beans whose id changed with the rollback.
        if (!rekeysByOldId.isEmpty()) {
            // This runs after the array delta changes, with array delta events ignored, so
            // rewriting foreign keys to the old ids records no new deltas.
            rekey(rekeysByOldId.values().toArray(new Rekey[rekeysByOldId.size()]));
        }

        for (KeyableBean bean : beansToEvict) {
            evict(bean.getId());

            AbstractKeyableBeanProxy proxy = (AbstractKeyableBeanProxy) bean;
            //roll back the evicted bean's own changes as well
            if (!proxy.isLazyLoaded() && proxy.getChangeVersion() > 0) {
                proxy.rollbackVersion();
            }
        }

        // Beans displaced in this version by a same-id bean come back with the version they were
        // first added in. The replacing bean must already be gone from the bundle.
        List<ReplacedBeanWrapper> replacedBeans = _replacedBeansByVersion.get(_version);
        Set<Key> reAddedIds = new HashSet<Key>();
        if (replacedBeans != null) {
            for (ReplacedBeanWrapper wrapper : replacedBeans) {
                // Only the first wrapper for an id is restored; later ones for the same id are
                // skipped.
                if (reAddedIds.add(wrapper.getBean().getId())) {
                    Assert.check(getInternal(wrapper.getBean().getId()) != null ? "The bean that replaced " + wrapper.getBean().getId() + " was not evicted during rollback" : null);
                    ((BeanProxy) wrapper.getBean()).rollbackVersion();
                    cleanups.add(wrapper.getBean());
                    //put the replaced bean back with the version it was added in
                    putBean(wrapper.getBean(), wrapper.getVersionAdded(), true);
                }
            }
        }

        // Cleanups run only after every bean, restored ones included, has been rolled back.
        for (KeyableBean cleanup : cleanups) {
            ((BeanProxy) cleanup).rollbackCleanup();
        }

        _version = new EntityBundleVersionImpl(_version.getVersionNumber() - 1, this);
    }

    public void clear(BundleClearClosure closure) {
        //need to get a copy of the list before we edit it
        for (Key id : getAllIds()) {
            final KeyableBean keyableBean = _allBeansById.get(id);
            if (closure.shouldEvict(keyableBean)) {
                evict(keyableBean.getId());
            }
        }
    }

    public void clear() {
        //get a copy of all of the list before we start removing objects
        for (Key id : getAllIds()) {
            evict(id);
        }
    }

    private List<Key> getAllIds() {
        //get a copy of all of the list before we start removing objects
        return new ArrayList<Key>(_allBeansById.keySet());
    }

    /**
     * Beans already held come first, in input order, followed by those loaded from the backing
     * source in its order. Example: ids [A, B, C] with only B missing return [A, C, B]. Null
     * entries from the backing source stay in the result, and a temporary id not held here throws.
     */
    public List loadBeans(final Collection untypedIds) {
        final Collection<Key> ids = untypedIds;
        List<KeyableBean> results = new ArrayList<KeyableBean>(ids.size());
        List<Key> misses = new ArrayList<Key>();
        for (Key id : ids) {
            KeyableBean bean = getBeanInBundle(id);
            if (bean != null) {
                bean = ((BeanProxy) bean).beforeReturn();
                results.add(bean);
            } else if (id.isTemporary()) {
                throw new IllegalArgumentException("[" + this.hashCode() + "] " + "Cannot load a temporary id from the backing entity source: " + KeyUtil.toVerboseString(id));
            } else {
                misses.add(id);
            }
        }
        if (misses.size() > 0) {
            final List<KeyableBean> missedBeans = getBackingEntitySource().loadBeans(misses);
            for (KeyableBean bean : missedBeans ) {
                if (bean != null) {
                    bean = add(bean);
                    bean = ((BeanProxy) bean).beforeReturn();
                }
                results.add(bean);
            }
        }
        return results;
    }

    /**
     * Deleted beans of retireable types stay in the bundle; other deleted beans are evicted.
     */
    public Collection refreshBeans(Collection beans) {
        Collection<KeyableBean> deletedBeans = getBackingEntitySource().refreshBeans(beans);
        //take care of any deletions
        for (KeyableBean deletedBean:deletedBeans) {
            if (!deletedBean.getEntityIntrinsicType().isRetireable()) {
                evict(deletedBean.getId());
            }
        }

        incChangeCount();
        return deletedBeans;
    }

    /**
     * A null id returns null, and a temporary id not held here throws.
     */
    public KeyableBean loadBean(Key id) {
        KeyableBean bean = getBeanInBundle(id);

        if (bean == null && id != null) {
            if (id.isTemporary()) {
                throw new IllegalArgumentException("[" + this.hashCode() + "] " + "Cannot load a temporary id from the backing entity source: " + KeyUtil.toVerboseString(id));
            }
            bean = getBackingEntitySource().loadBean(id);
            if (bean != null) {
                bean = add(bean);
            }
        }

        if (bean != null) {
            bean = ((BeanProxy) bean).beforeReturn();
        }
        return bean;
    }

    public KeyableBean lazyLoadBean(Key id) {
        KeyableBean bean = getBeanInBundle(id);
        if (bean == null) {
            if (id.isTemporary()) {
                throw new IllegalArgumentException("[" + this.hashCode() + "] " + "Cannot lazy-load a temporary id: " + KeyUtil.toVerboseString(id));
            }
            bean = (KeyableBean) BeanProxy.newLazyBeanInstance(id, this);
        }
        return bean;
    }

    public Bundle getSafeBundle(){
        return _safeBundle;
    }
    

    public boolean canPersist() {
        return true;
    }

    public Bean newBeanInstance(IEntityType type) {
        return BeanProxy.newBeanInstanceForInsert(type, this);
    }

    /**
     * Throws if any old id is permanent. Foreign key changes record no array deltas.
     */
    public void rekeyTemporaryIdsOnly(Rekey[] rekeys) {
        rekey(rekeys, true, true);
    }

    /**
     * Foreign key changes here are recorded as array deltas.
     */
    public void rekeyAndUpdateArrayDeltas(Rekey[] rekeys) {
        rekey(rekeys, false, false);
    }

    /**
     * Any id may be rekeyed. Foreign key changes record no array deltas.
     */
    public void rekey(Rekey[] rekeys) {
        rekey(rekeys, false, true);
    }

    /**
     * Repeated calls for the same temporary id return the first reserved id. Otherwise the bean
     * must be pending insert here. It gets a permanent id from the database key generator at once,
     * and the mapping is kept until commitAndGetBeans succeeds.
     */
    public Key reserveId(KeyableBean keyable) {
        Key id = keyable.getId();
        BeanStatus status = getStatusInBundle(id);
        //check if this id already has a reserved id mapped
        if (_reservedRekeyMapByTempId.containsKey(id)) {
            Rekey rekey = _reservedRekeyMapByTempId.get(id);
            return rekey.getNewID();
        }

        // check if the id exists
        if (status == null) {
            throw new IllegalArgumentException(KeyUtil.toVerboseString(id) + " does not exist in the session bundle");
        }
        if (!status.isInserted()) {
            throw new IllegalArgumentException(KeyUtil.toVerboseString(id) + " is not a temporary id");
        }
        //now reserve the next ID in the key generator for this type
        Key reservedId = getKeyGenerator().getNextID(id.getType());
        //need to set the ID in the bean from a temp id to a perm id
        ((AbstractKeyableBeanProxy) keyable).assignPermanentId(reservedId);
        Rekey rekey = new Rekey(id, reservedId);
        _reservedRekeyMapByTempId.put(id, rekey);
        return reservedId;
    }

    protected KeyGenerator getKeyGenerator() {
        return DatabaseDependencies.getKeyGenerator();
    }

    public Rekey[] getReservedIds() {
        Rekey[] reservedIds = _reservedRekeyMapByTempId.values().toArray(new Rekey[_reservedRekeyMapByTempId.values().size()]);
        return reservedIds;
    }


    public void setIgnoreArrayDeltaEvents(boolean ignore) {
        _arrayDeltas.setIgnoreChanges(ignore);
    }

    /**
     * An empty array does nothing, not even touching the array delta ignore flag.
     */
    private void rekey(Rekey[] rekeys, boolean tempIdsOnly, boolean ignoreArrayDeltaEvents) {
        if (rekeys.length == 0) {
            return;
        }
        BundleForeignKeyMap bundleMap = new BundleForeignKeyMap(this);

        for (Rekey rekey : rekeys) {
            rekey(rekey, tempIdsOnly);
        }

        //Above, we rekeyed all of the bean keys in the bundle.
        //Now build the foreign key map and rekey the foreign key values that
        //point to the rekeyed beans.
        bundleMap.setOnlyMapTempIds(tempIdsOnly);
        bundleMap.setIncludeRemoved(true);
        bundleMap.buildMap();

        //array delta events from the foreign key changes are ignored when asked for
        _arrayDeltas.setIgnoreChanges(ignoreArrayDeltaEvents);
        bundleMap.rekeyForeignKeys(rekeys, !ignoreArrayDeltaEvents);
        // The ignore flag always ends false, whatever setIgnoreArrayDeltaEvents had set before.
        _arrayDeltas.setIgnoreChanges(false);

    }

    /**
     * A missing old id is a no-op. The effdated map and array deltas move to the new id. The bean
     * is then stored again with rekey=true, so putInternal does not add it to the effdated map a
     * second time.
     */
    private void rekey(Rekey rekey, boolean tempIdsOnly) {
        Key oldId = rekey.getOldID();
        Key newId = rekey.getNewID();
        if (newId == null) {
            throw new IllegalArgumentException("[" + this.hashCode() + "] " + "Can't rekey a bean to a null id");
        }
        if (tempIdsOnly && !(oldId.isTemporary())) {
            throw new IllegalArgumentException("[" + this.hashCode() + "] " + "Can only rekey temporary ids");
        }

        KeyableBean bean = getBeanInBundle(oldId);
        if (bean == null)  //nothing to rekey here
        {
            return;
        }
        if (isRemoved(oldId)) {
            Assert.check("Can't rekey a bean added for remove? " + oldId);
        }


        _effDatedMap.rekey(rekey.getOldID(), rekey.getNewID());
        //the new id is different than the old id, so remove from the map and put in w/ the new id
        removeInternal(oldId); // remove from map
        bean.setFieldValue(bean.getEntityIntrinsicType().getIDProperty(), newId); // set new id on bean
        _arrayDeltas.rekey(rekey.getOldID(), rekey.getNewID());

        // A different bean already stored under the new id is dropped and detached.
        KeyableBean replacedBean = putInternal(bean, true);// add back in w/ new id
        if (replacedBean != null) {
            setBundle(replacedBean, null);
        }
        //move the version the bean was added in over to the new id
        _versionAddedById.put(newId, _versionAddedById.remove(oldId));
        if (_versionRemovedById.containsKey(oldId)) {
            _versionRemovedById.put(newId, _versionRemovedById.remove(oldId));
        }
        if (isInserted(oldId)) {
            // replace keeps the bean's position in the insert order.
            _idsToBeInsertedInOrder.replace(oldId, newId);
        }
    }

    public void dumpBundleChangeCaches() {
        //the change summary is rebuilt on the next request
        _bundleChanges = null;
    }

    /**
     * Each call must move the bean into or out of _editedIds to match isBeanForUpdate, so a
     * repeated add or remove throws. Beans not stored here are ignored, and a different instance
     * under the same id throws.
     */
    public void handleBeanChange(KeyableBean bean) {
        KeyableBean storedBean = getInternal(bean.getId());
        if (storedBean == null) {
            return;
        }
        if (storedBean != bean) {
            throw new IllegalArgumentException("Stored bean not the same bean that was changed?");
        }
        if (((BeanProxy) bean).isBeanForUpdate()) {
            final boolean newElement = _editedIds.add(bean.getId());
            if (!newElement) {
                throw new IllegalArgumentException("Bean already for edit?");
            }
        } else {
            final boolean existingElement = _editedIds.remove(bean.getId());
            if (!existingElement) {
                throw new IllegalArgumentException("Bean wasn't already for edit?");
            }
        }
    }


    public void handleArrayChange(ILinkPropertyInfo linkInfo, KeyableBean elem, Key oldParentId) {

        //If the bundle holds a bean with the element's id, record the change against
        //the bundle's instance; otherwise the element is used as given.
        KeyableBean newElem = getInternal(elem.getId());
        if (newElem == null) {
            newElem = elem;
        }
        _arrayDeltas.handleArrayChange(linkInfo, newElem, oldParentId);
    }

    private KeyableBean getInternal(Key id) {
        return _allBeansById.get(id);
    }

    /**
     * Storing the same instance is a no-op that returns it. Otherwise the bean previously under
     * the id is taken out and returned, or null if there was none. rekey=true skips the effdated
     * map, which rekey has already updated.
     */
    private KeyableBean putInternal(KeyableBean bean, boolean rekey) {

        KeyableBean replacedBean = getInternal(bean.getId());
        if (bean == replacedBean) {
            return replacedBean;
        }

        if (replacedBean != null) {
            //remove this, and replace w/ new bean
            removeInternal(bean.getId());
        }
        _allBeansById.put(bean.getId(), bean);
        if (!rekey && bean instanceof EffDatedBase) {
            _effDatedMap.addElement((EffDatedBase) bean);
        }

        if (((BeanProxy) bean).isBeanForUpdate()) {
            //need to add this to the bean change list
            _editedIds.add(bean.getId());
        }
        Map<Key, KeyableBean> beans = _setOfBeansByRootType.get(bean.getEntityIntrinsicType().getRootType());
        if (beans == null) {
            beans = new HashMap<Key, KeyableBean>();
            _setOfBeansByRootType.put(bean.getEntityIntrinsicType().getRootType(), beans);
        }
        beans.put(bean.getId(), bean);
        return replacedBean;
    }

    /**
     * An unknown id still clears its effdated and edited entries; only stored beans leave the root
     * type map.
     */
    private KeyableBean removeInternal(Key id) {
        KeyableBean removedBean = _allBeansById.remove(id);
        _effDatedMap.removeElement(id);
        _editedIds.remove(id);
        if (removedBean != null) {
            Map<Key, KeyableBean> beans = _setOfBeansByRootType.get(removedBean.getEntityIntrinsicType().getRootType());
            beans.remove(id);
        }
        return removedBean;
    }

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

    public void removeFromToBeInsertedList(Key id) {
        _idsToBeInsertedInOrder.remove(id);
    }

    /**
     * There are four outcomes. A bean with no id gets a new one and is queued for insert. A bean
     * already in this bundle is returned as is. An unknown id, or a bean allowed to replace the
     * stored one, goes through putExistingBean. Otherwise the stored instance is kept and
     * returned.
     */
    private KeyableBean putBean(KeyableBean bean, EntityBundleVersionImpl version, boolean shouldCloneOwnedArrays) {
        // If there is no id, assign a new one
        if (bean.getId() == null) {
            putNewBean(bean, version);
            return bean;
        }

        if (bean.getBundle() == this) {
            return bean;  // already in bundle. Do nothing.
        }

        // See what exists already in the cache that has this id
        KeyableBean existingBean = getInternal(bean.getId());
        if (existingBean == null) {
            //there's no bean in this cache with the same id.  So we'll throw it in
            return putExistingBean(bean, version, shouldCloneOwnedArrays);
        } else if (existingBean == bean) {
            // We're adding back a definitely identical bean.  Leave alone.
            return existingBean;
        } else if (beanIsInAReadOnlyBundleAndNotADowncast(bean, existingBean)) {
            //the bean comes from no bundle or a read-only one and isn't a downcast of the
            //existing bean, so the existing bean is kept.  It is refreshed if it is only
            //read here and the added bean has a newer bean version.
            if (bean instanceof VersionableBean &&
                    BeanStatus.READ.equals(getStatusInBundle(bean.getId())) &&
                    (((VersionableBean) bean).getBeanVersion().compareTo(((VersionableBean) existingBean).getBeanVersion())) > 0) {
                this.refreshBeans(Collections.singleton(existingBean));
            }
            return existingBean;
        } else {
            return putExistingBean(bean, version, shouldCloneOwnedArrays);
        }
    }

    private boolean beanIsInAReadOnlyBundleAndNotADowncast(Bean bean, Bean existingBean) {
        // True when the added bean comes from no bundle or a read-only one and is either the same
        // type as the stored bean or not a subtype of it. A strict subtype from a read-only bundle
        // gives false, so it replaces the stored bean.
        return (existingBean.getEntityIntrinsicType() == bean.getEntityIntrinsicType()
                || !existingBean.getEntityIntrinsicType().isAssignableFrom(bean.getEntityIntrinsicType()))
                && (bean.getBundle() == null || !bean.getBundle().isWriteable());
    }

    /**
     * A bean owned by another writeable bundle is cloned, never shared. The bean returned may be a
     * different object from the one passed in.
     */
    private KeyableBean putExistingBean(KeyableBean bean, EntityBundleVersionImpl version, boolean shouldCloneOwnedArrays) {
        // Who is the current bundle of this bean, if any
        EntityBundle bundle = bean.getBundle();
        if (bundle != this && bundle != null && bundle.isWriteable()) {
            // Belongs to another writeable bundle, so a copy of it is put in this bundle.
            if (shouldCloneOwnedArrays) {
                // Before cloning, the pending adds, updates and removes of each owned array in the
                // other bundle are repeated here, so the copy's arrays match. They go through the
                // public add and remove, with their checks and overrides.
                List<IArrayPropertyInfo> ownedArrays = ((IEntityTypeInfo) bean.getEntityIntrinsicType().getTypeInfo()).getCachedOwnedArraysInDMFile();
                for (IArrayPropertyInfo ownedArray : ownedArrays) {
                    final BundleChanges.ArrayChanges changes = ((EntityBundleImpl) bundle).getBundleChangeSummary().getArrayChangeSummary(bean, ownedArray);
                    for (KeyableBean added : (Collection<KeyableBean>) changes.getAddedElements()) {
                        add(added);
                    }
                    for (KeyableBean updated : (Collection<KeyableBean>) changes.getUpdatedElements()) {
                        add(updated);
                    }
                    for (KeyableBean removed : (Collection<KeyableBean>) changes.getRemovedElements()) {
                        remove(removed);
                    }
                }
            }
            bean = ((AbstractKeyableBeanProxy) bean).cloneBeanForBundleTransfer();
        }
        setBundle(bean, this);
        Key id = bean.getId();


        // if the bean is "temporary", then we add it to the toBeInserted queue.
        if (id.isTemporary()) {
            _idsToBeInsertedInOrder.add(id);
        }

        // add the bean to the allBeans; any other instance stored under this id is returned
        KeyableBean replacedBean = putInternal(bean, false);
        // Storing the same instance again leaves its added version untouched.
        if (replacedBean != bean) {

            // record the version the bean was added in, keeping the version of the
            // bean being replaced.
            EntityBundleVersionImpl replacedVersion = _versionAddedById.put(id, version);
            if (replacedBean != null) {
                // The displaced bean is detached and recorded under the current version, so
                // rolling that version back restores it with replacedVersion.
                replaceBean(replacedBean, version, replacedVersion);
            }
        }

        //update the array deltas for this bean
        updateAllArrayDeltasForBean(bean);
        return bean;
    }

    public void updateAllArrayDeltasForBean(KeyableBean bean) {
        updateAllArrayDeltasForBean(bean, false);
    }

    public void updateAllArrayDeltasForBean(KeyableBean bean, boolean force) {
        _arrayDeltas.updateAllDeltas(bean, force);
    }

    private void replaceBean(KeyableBean replacedBean, EntityBundleVersionImpl version, EntityBundleVersionImpl replacedVersion) {
        setBundle(replacedBean, null);
        List<ReplacedBeanWrapper> replacedBeans = _replacedBeansByVersion.get(version);
        if (replacedBeans == null) {
            replacedBeans = new ArrayList<ReplacedBeanWrapper>();
            _replacedBeansByVersion.put(version, replacedBeans);
        }
        replacedBeans.add(new ReplacedBeanWrapper(replacedBean, replacedVersion));

    }

    /**
     * Beans that always reserve an id take it from the database key generator. Others use this
     * bundle's _keyGenerator.
     */
    private void putNewBean(KeyableBean bean, EntityBundleVersionImpl version) {
        IEntityType type = bean.getEntityIntrinsicType();
        final AbstractKeyableBeanProxy proxy = (AbstractKeyableBeanProxy) bean;
        Key newID;
        if (proxy.alwaysReserveID()) {
            newID = getKeyGenerator().getNextID(type);
        } else {
            newID = _keyGenerator.getNextID(type);
        }
        proxy.initInBundle(newID, this);


        _idsToBeInsertedInOrder.add(bean.getId());
        putInternal(bean, false);

        _versionAddedById.put(bean.getId(), version);

        //add the new bean to all of its array deltas
        updateAllArrayDeltasForBean(bean, true);
    }

    /**
     * The bean's bundle is printed only when it isn't this one.
     */
    protected String buildAssertMsg(String msg, KeyableBean bean) {
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        buf.append(this.hashCode());
        buf.append("]: ");
        buf.append(msg);
        if (bean != null) {
            buf.append(": ");
            buf.append("id=");
            if (bean.getId() != null) {
                buf.append(KeyUtil.toVerboseString(bean.getId()));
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

    public void commit() {
        commitAndGetBeans();
    }

    public void refresh() {
        refreshBeans(getReadBeans());        
    }

    /**
     * Inserts, updates and reads are added to the current version without copying owned arrays;
     * removes are replayed last.
     */
    public void copy(EntityBundle bundle) {
        for (Iterator<KeyableBean> i = bundle.getBeansToBeInsertedInOrder().iterator(); i.hasNext();) {
            add(i.next(), _version, false);
        }

        for (Iterator<KeyableBean> i = bundle.getBeansToBeUpdated().iterator(); i.hasNext();) {
            add(i.next(), _version, false);
        }

        for (Iterator<KeyableBean> i = bundle.getReadBeans().iterator(); i.hasNext();) {
            add(i.next(), _version, false);
        }

        for (Iterator<KeyableBean> i = bundle.getBeansToBeRemoved().iterator(); i.hasNext();) {
            remove(i.next());
        }
    }

    /**
     * Removed beans are evicted and reservations dropped only after the transaction manager
     * commits; on failure both stay. A RuntimeException cause is rethrown as is, and other causes
     * are wrapped.
     */
    public ChangedBeans commitAndGetBeans() {
        try {
            ChangedBeans retVal = getTransactionManager().commitBundle(this);
            evictRemovedBeans();
            _reservedRekeyMapByTempId.clear();
            return retVal;
        } catch (TransactionException e) {
            Throwable originalException = e.getCause();
            if (originalException instanceof RuntimeException) {
                throw (RuntimeException) originalException;
            }                                            
            throw new RuntimeException(e);
        }
    }


    // ----- Bundle Methods -----
    public Collection<? extends KeyableBean> getBeansInBundle() {
        return _allBeansById.values();
    }

    public EffDatedMap getEffDatedMap() {
        return _effDatedMap;
    }

    // ----- Assertion helpers

    private void assertBeanIsOk(KeyableBean bean) {
        // Flags a bean whose bundle is this one while its id isn't stored here.
        boolean invalidStatus = getBeanInBundle(bean.getId()) == null && bean.getBundle() == this;
        Assert.check(!invalidStatus ? null : buildAssertMsg("Bean associated w/ this bundle but it's not in the bundle", bean));
    }

    /**
     * Detaching counts as a change and clears the bean's array delta entries. With stack tracing
     * on, an empty profiler frame records the call site.
     */
    private void setBundle(KeyableBean bean, EntityBundle bundle) {
        Key id = bean.getId();
        BeanProxy beanProxy = (BeanProxy) bean;
        beanProxy.setBundle(bundle);
        if (bundle == null) {
            incChangeCount();
            evictFromDeltas(id);

            if (Profiler.isProfilerEnabledForThisThread() && Profiler.isStackTracingEnabledForThisThread()) {
                //get the call stack to see who's calling this
                ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SET_BUNDLE_TO_NULL);
                Profiler.pop(profilerFrame);
            }
        }
    }

    /**
     * Compared against the current version only.
     */
    private boolean isAddedInVersion(Key id) {
        EntityBundleVersionImpl addedInVersion = _versionAddedById.get(id);
        return (addedInVersion != null && addedInVersion.equals(_version));
    }

    private boolean isRemovedInVersion(Key id) {
        EntityBundleVersionImpl removedInVersion = _versionRemovedById.get(id);
        return (removedInVersion != null && removedInVersion.equals(_version));
    }

    /**
     * Removes beans that were flagged for deletion during a commit
     */
    private void evictRemovedBeans() {
        // Copy the keys first since evict(Key) removes from _versionRemovedById.
        Key[] removedKeys = _versionRemovedById.keySet().toArray(new Key[_versionRemovedById.keySet().size()]);
        for (Key removedKey : removedKeys) {
            evict(removedKey);
        }

    }

    public int getChangeCount() {
        return _changeCount;
    }

    public void incChangeCount() {
        _changeCount++;
    }

    /**
     * A missing delta yields a new empty one that isn't stored.
     */
    ArrayDelta getArrayDelta(IArrayPropertyInfo arrayPropertyInfo, ArrayDeltaKey key) {
        ArrayDelta arrayDelta = _arrayDeltas.getArrayDelta(key, arrayPropertyInfo);
        if (arrayDelta == null) {
            arrayDelta = new ArrayDelta(key, arrayPropertyInfo);
        }
        return arrayDelta;
    }

    public List<KeyableBean> loadArray(IArrayPropertyInfo array, ArrayDeltaKey key) {
        return loadArrays(array, ImmutableSet.of(key));
    }

    /**
     * Persisted children are read only for non-temporary keys and added ids follow them.
     * Duplicates drop out. Removed, retired, temporary-branch and array-removed beans are filtered
     * out after loading.
     */
    public List<KeyableBean> loadArrays(IArrayPropertyInfo array, Set<ArrayDeltaKey> keys) {
        //this will contain all of the keys to properly load
        Set<Key> ids = new FastOrderedSet<Key>();

        //first get the keys of all of the persisted children for each key
        ids.addAll(ArrayDeltaKey.loadChildIds(keysInDB(keys), this, array));

        //now load all of the array deltas for the passed in keys.
        List<ArrayDelta> arrayDeltas = new ArrayList<ArrayDelta>(keys.size());
        for (ArrayDeltaKey key : keys) {
            arrayDeltas.add(getArrayDelta(array, key));
        }

        //now get all of the added id's
        for (ArrayDelta arrayDelta : arrayDeltas) {
            ids.addAll(arrayDelta.getAddedIds());
        }

        //load the beans
        List<KeyableBean> beans = loadBeans(ids);

        //build a set of the removed elements.
        Set<Key> removedArrayKeys = Sets.newHashSet();
        for (ArrayDelta arrayDelta : arrayDeltas) {
            removedArrayKeys.addAll(arrayDelta.getRemovedIds());
        }

        //drop any child bean that is for removal, retired, a temporary effdated branch,
        // or removed from the array.
        for (final Iterator<KeyableBean> i = beans.iterator(); i.hasNext();) {
            final KeyableBean bean = i.next();
            final boolean isRetired = bean instanceof EditableRetireable && ((EditableRetireable) bean).isRetired();
            final boolean isTemporary = bean instanceof EffDatedBranch && ((EffDatedBranch) bean).isTemporaryBranch();
            if (isRemoved(bean.getId()) || isRetired || isTemporary || removedArrayKeys.contains(bean.getId())) {
                i.remove();
            }
        }
        return beans;

    }

    private Set<ArrayDeltaKey> keysInDB(Set<ArrayDeltaKey> keys) {
        Set<ArrayDeltaKey> keysToLoad = Sets.newHashSet();
        for (final ArrayDeltaKey key : keys) {
            if (!key.isTemporary()) {
                keysToLoad.add(key);
            }
        }
        return keysToLoad;
    }

    public void evictFromDeltas(Key id) {
        _arrayDeltas.evictFromDeltas(id);
    }

    List getBulkWrites() {
        return _bulkWrites;
    }

    public void addBulkWrite(BulkWrite write) {
        _bulkWrites.add(write);
        write.setBundle(this);
    }

    private void clearBulkWrites() {
        _bulkWrites.clear();
    }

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

    private static final Predicate<ArrayDeltaKey> IS_IN_DB = new Predicate<ArrayDeltaKey>() {
        public boolean apply(ArrayDeltaKey key) {
            return !key.isTemporary();
        }
    };


    /**
     * Bundle view of this bundle, returned by {@link #getSafeBundle()}.
     */  
    private class SafeBundle implements Bundle{

        /**
         * A bean from a writeable bundle can be transferred only while its status there is READ.
         */
        public <T extends KeyableBean> T add(T beanToAdd) throws IllegalBundleTransferException{
            
            if (beanToAdd != null  && beanToAdd.getBundle() != null && beanToAdd.getBundle().isWriteable()){
                BeanStatus beanStatus = beanToAdd.getBundle().getStatusInBundle(beanToAdd.getId());
                if (! beanStatus.equals(BeanStatus.READ)){
                    throw new IllegalBundleTransferException("Cannot transfer bean: " + beanToAdd.getIntrinsicType().getDisplayName() + " - " + beanToAdd.getDisplayName() + "\n[" + beanToAdd.getId() + "/" + beanToAdd.getPublicID() + "] to a new bundle if it has been modified (Bean Status = " + beanStatus + ")");
                }
            }
            return EntityBundleImpl.this.add(beanToAdd);  
        }
        
        public void remove(KeyableBean beanToRemove){
            EntityBundleImpl.this.remove(beanToRemove);
        }

        public KeyableBean loadByKey(Key key){
            return EntityBundleImpl.this.loadBean(key);
        }

        public KeyableBean loadByPublicId(IEntityType type, String publicId){
            // Goes through this class's add, so the transfer check applies.
            return add(PLDependencies.getCoreFinder().baseFindByPublicId(type, publicId));
        }

        public void commit(){
            EntityBundleImpl.this.commit();
        }

        public Iterable<? extends KeyableBean> getInsertedBeans(){
            return EntityBundleImpl.this.getBeansToBeInsertedInOrder();
        }

        public Iterable<? extends KeyableBean> getRemovedBeans(){
            return EntityBundleImpl.this.getBeansToBeRemoved();
        }

        public boolean isReadOnly(){
            return ! EntityBundleImpl.this.isWriteable();
        }

        public void addBundleTransactionCallback(BundleTransactionCallback callback) {
          EntityBundleImpl.this.getCommitOptions().addBundleTransactionCallback(callback);
        }

        public List<BundleTransactionCallback> getBundleTransactionCallbacks(){
          return EntityBundleImpl.this.getCommitOptions().getBundleTransactionCallbacks();
        }

        public Collection getBeansByRootType(IEntityType entityType) {
          return EntityBundleImpl.this.getBeansByRootType(entityType);
        }
        
        public Iterable<? extends KeyableBean> getUpdatedBeans() {
          return EntityBundleImpl.this.getBeansToBeUpdated();
        }


        public EntityBundle getBundle(){
            return EntityBundleImpl.this;
        }

        public String toString(){
            return EntityBundleImpl.this.toString();
        }        
        
    }

}
