/*
 * Writes one commit's changed beans to the database in an order that follows the data model's type
 * dependencies. writeChangedBeans first inserts an optional transaction-id record. It then splits
 * the inserted, updated and removed beans into arrays of sublists indexed by each type's
 * safe-ordering position, and places bulk writes at the same positions. writeBeanChanges makes
 * three passes: owned-array deletes from the last index down, then retires, inserts, updates and
 * bulk writes from the first index up, then the other deletes from the last index down. A
 * DBVersionConflictException from these writes becomes a ConcurrentDataChangeException that names
 * the expected versions and the beans now in conflict.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type.predicate.ArrayPropertyPredicate;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.BulkWrite;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.ChangedBeansWriter;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.DBAlreadyExecutedException;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.DBVersionConflictException;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.TransactionId;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.iterators.FilterIterator;

/**
 * Writes out ChangedBeans to the database
 */
class DatabaseChangedBeanWriter implements ChangedBeansWriter {

  /**
   * Set once in the constructor. Read for the transaction id and for the ignore-version-conflicts
   * flag passed on every update and retire.
   */
  private CommitOptions _commitOptions;

  /**
   * @param commitOptions supplies the optional transaction id and whether version conflicts are ignored
   */
  public DatabaseChangedBeanWriter(CommitOptions commitOptions) {
    _commitOptions = commitOptions;
  }

  @Override
  public void writeChangedBeans(ChangedBeans changes) {
    // First write a 'Transaction Id Bean', if defined
    maybeWriteTransactionId();

    // The transaction-id insert above is outside this try, so a repeated id fails with
    // DBAlreadyExecutedException before any bean is written.
    try {
      List[] orderedInsertLists = getSafelyOrderedList(changes.getInsertedBeans());
      List[] orderedUpdateLists = getSafelyOrderedList(changes.getUpdatedBeans());
      // The bulk-write array is sized from the update array so that its slots line up index for
      // index with the bean sublists.
      List[] orderedBulkWriteLists = getSafelyOrderedBulkWriteTableLists(orderedUpdateLists, changes.getBulkWrites());
      List[] orderedRemoveLists = getSafelyOrderedList(changes.getRemovedBeans());

      ProfilerFrame retireProfilerFrame = Profiler.push(ProfilerTag.RETIRE_INSERT_UPDATE_REMOVE_BEANS_TAG);
      try {
        // The whole inserted list is passed as well, so updates and retires receive every bean
        // inserted in this commit, not only those in their own slot.
        writeBeanChanges(orderedInsertLists, orderedUpdateLists, orderedBulkWriteLists, orderedRemoveLists, changes.getInsertedBeans());
      } finally {
        Profiler.pop(retireProfilerFrame);
      }
    } catch (DBVersionConflictException e) {
      // Expected and current versions are gathered only after the failure, from the same
      // ChangedBeans.
      throw createConcurrentDataChangeException(e, changes);
    }
  }

  /**
   * Without a configured id this does nothing. Otherwise it builds a TransactionId holding the id
   * in a fresh bundle and inserts it. A duplicate-key failure means a record with this id already
   * exists, so it is reported as DBAlreadyExecutedException.
   */
  void maybeWriteTransactionId() {
    if (_commitOptions.hasTransactionId()) {
      EntityBundle bundle = new EntityBundleImpl();
      TransactionId tid = TransactionId.TYPE.newInstance(bundle);
      tid.setTid(_commitOptions.getTransactionId());

      List toInsert = Collections.singletonList(tid);

      try {
        writeBeanInserts(toInsert);
      } catch (DBDuplicateKeyException dbe) {
        throw new DBAlreadyExecutedException("Transaction " +
                _commitOptions.getTransactionId() + " already executed");
      }
    }
  }

  private static ConcurrentDataChangeException createConcurrentDataChangeException(
          DBVersionConflictException e,
          ChangedBeans changes) {
    VersionedKey[] expectedVersions = getExpectedBeanVersions(changes);
    VersionableBean[] conflictingBeans = findCurrentConflictingVersionableBeans(expectedVersions);
    return new ConcurrentDataChangeException(e, expectedVersions, conflictingBeans);
  }

  /**
   * Walks the updated beans first and then the removed ones, keeping only VersionableBean
   * instances. For each it records the id and the version as originally read, not the current
   * value. For example, two versionable updates, one plain update and one versionable removal give
   * three keys, with the updates first.
   */
  private static VersionedKey[] getExpectedBeanVersions(ChangedBeans changedBeans) {
    List expectedVersionsList = new ArrayList();

    int i;

    for (i = 0; i < changedBeans.getUpdatedBeans().size(); ++i) {
      KeyableBean bean = (KeyableBean) changedBeans.getUpdatedBeans().get(i);

      if (bean instanceof VersionableBean) {
        Integer versionAtRead =
                (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.
                        get(bean.getEntityIntrinsicType()));
        expectedVersionsList.add(new VersionedKey(bean.getId(), versionAtRead.intValue()));
      }
    }

    for (i = 0; i < changedBeans.getRemovedBeans().size(); ++i) {
      KeyableBean bean = (KeyableBean) changedBeans.getRemovedBeans().get(i);

      if (bean instanceof VersionableBean) {
        Integer versionAtRead =
                (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.
                        get(bean.getEntityIntrinsicType()));
        expectedVersionsList.add(new VersionedKey(bean.getId(), versionAtRead.intValue()));
      }
    }

    return (VersionedKey[]) expectedVersionsList.toArray(new VersionedKey[expectedVersionsList.size()]);
  }

  /**
   * Looks up the current stored beans whose versions differ from the expected ones, through the
   * version key finder from PLDependencies.
   */
  private static VersionableBean[] findCurrentConflictingVersionableBeans(VersionedKey[] expectedVersions) {
    return PLDependencies.getVersionKeyFinder().findCurrentConflictingVersionableBeans(expectedVersions);
  }


  private void writeBeanChanges(List[] orderedBeanInsertLists, List[] orderedBeanUpdateLists, List[] orderedBulkWriteLists,
                                List[] orderedBeanRemoveLists, List<Bean> allInsertedBeans)
          throws DBVersionConflictException {
    //Delete beans of owned array types first
    for (int index = orderedBeanRemoveLists.length - 1; index >= 0; index--) {
      // The first bean's type is taken to stand for the whole sublist. hasChanges runs first, so
      // get(0) is never called on a null or empty slot.
      List orderedRemoveList = orderedBeanRemoveLists[index];
      if (hasChanges(orderedRemoveList) &&
              isOwnedArrayType(((KeyableBean) orderedRemoveList.get(0)).getEntityIntrinsicType())) {
        // Only non-retireable owned-array beans are deleted here; writeBeanDeletes skips
        // retireable types.
        writeBeanDeletes(orderedRemoveList);
      }
    }

    // Updates, retires and adds go here
    for (int index = 0; index < orderedBeanInsertLists.length; index++) {
      // The bound is the insert array's length, and the same index is used for all four arrays.
      List orderedRemoveList = orderedBeanRemoveLists[index];
      List orderedInsertList = orderedBeanInsertLists[index];
      List orderedUpdateList = orderedBeanUpdateLists[index];
      List orderedBulkWrites = orderedBulkWriteLists[index];

      // In each slot, retires come first, then inserts, then updates, then bulk writes.
      if (hasChanges(orderedRemoveList)) {
        writeBeanRetires(orderedRemoveList, allInsertedBeans);
      }

      if (hasChanges(orderedInsertList)) {
        writeBeanInserts(orderedInsertList);
      }

      if (hasChanges(orderedUpdateList)) {
        writeBeanUpdates(orderedUpdateList, allInsertedBeans);
      }

      if (hasChanges(orderedBulkWrites)) {
        writeBulkWrites(orderedBulkWrites);
      }
    }

    //Delete beans
    for (int index = orderedBeanRemoveLists.length - 1; index >= 0; index--) {
      // This pass takes the types the first delete pass skipped, so no removed sublist is deleted
      // twice.
      List orderedRemoveList = orderedBeanRemoveLists[index];
      if (hasChanges(orderedRemoveList) &&
              !isOwnedArrayType(((KeyableBean) orderedRemoveList.get(0)).getEntityIntrinsicType())) {
        writeBeanDeletes(orderedRemoveList);
      }
    }
  }

  /**
   * Returns true as soon as one link property of the type reports an owned-array associated
   * property. Returns false when the type has no such link.
   */
  private boolean isOwnedArrayType(IEntityType entityIntrinsicType) {
    Iterator iterator = ((IEntityTypeInternal) entityIntrinsicType).getDMFileProperties();
    while (iterator.hasNext()) {
      IEntityPropertyInfo entityProperty = (IEntityPropertyInfo) iterator.next();
      if (entityProperty.isLink() && ((ILinkPropInfoInternal) entityProperty.asLink()).isAnyAssociatedPropertyOwnedArray()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param beanList           is a List of Bean instances to write out.
   * @param allInsertedBeans   all beans inserted in this commit
   * @throws DBVersionConflictException if a bean's version changed since it was read
   */
  private void writeBeanUpdates(List beanList, List allInsertedBeans)
          throws DBVersionConflictException {
    // Version checking follows the commit's ignoreVersionConflicts flag.
    DatabaseDependencies.getDatabaseEntityWriter().update(beanList, allInsertedBeans, _commitOptions.ignoreVersionConflicts());
  }


  /**
   * Runs the instances in list order. Each call applies one BulkWrite for one type, and the count
   * it returns is dropped.
   */
  private void writeBulkWrites(List orderedBulkWrites) {
    for (int i = 0; i < orderedBulkWrites.size(); i++) {
      BulkWriteInstance bulkWrite = (BulkWriteInstance) orderedBulkWrites.get(i);
      bulkWrite.applyToDatabase();
    }
  }

  /**
   * @param beanList is a List of Bean instances to write out.
   */
  private void writeBeanInserts(List beanList) {
    DatabaseDependencies.getDatabaseEntityWriter().insert(beanList);
  }

  /**
   * Retires use the entity writer's update path with the same version-conflict flag. Removed beans
   * of a non-retireable type are left to the delete passes.
   */
  private void writeBeanRetires(List beanList, List insertedBeanList) throws DBVersionConflictException {
    KeyableBean bean = (KeyableBean) beanList.get(0);
    boolean retireable = bean.getEntityIntrinsicType().isRetireable();
    if (retireable) {
      // Only operate on Retireable Bean
      DatabaseDependencies.getDatabaseEntityWriter().update(beanList, insertedBeanList, _commitOptions.ignoreVersionConflicts());
    }
  }

  /**
   * Each bean is deleted separately, and its array components go before it.
   */
  private void writeBeanDeletes(List beanList) {
    // Retireable beans are retired instead of deleted
    boolean retireable = ((KeyableBean) beanList.get(0)).getEntityIntrinsicType().isRetireable();
    if (!retireable) {
      for (int i = 0; i < beanList.size(); i++) {
        KeyableBean kbean = (KeyableBean) beanList.get(i);
        deleteBean(kbean);
      }
    }
  }


  /**
   * Counts the delete for the bean's type. Then, for each array property that is not
   * effective-dated, it deletes every component row whose associated property holds this bean's
   * id, and finally deletes the bean. Effective-dated arrays are not cleared here.
   */
  private void deleteBean(KeyableBean bean) {
    IEntityType type = bean.getEntityIntrinsicType();
    DatabaseDependencies.getDatabaseStatistics().incNumDeletes(bean.getEntityIntrinsicType());
    // Delete cascading ArrayType components first
    for (Iterator<IEntityPropertyInfo> iterator = new FilterIterator(((IEntityTypeInternal) type).getDMFileProperties(), ArrayPropertyPredicate.ANY_ARRAY_INSTANCE); iterator.hasNext();) {
      IArrayPropertyInfo info = iterator.next().asArray();
      if (!((IArrayPropInfoInternal) info).isEffDated()) {
        Query q = new QueryImpl(info.getComponentEntityType());
        // Retired rows and temporary branches are included, so the query matches components in
        // those states too.
        q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
        q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);
        q.getPrimaryTableObject().getRestriction().compareEquals(info.getAssociatedProperty(), bean.getId(), true);
        DatabaseDependencies.getDatabaseEntityWriter().delete(q);
      }
    }
    // Delete bean
    DatabaseDependencies.getDatabaseEntityWriter().delete(Collections.singletonList(bean));
  }

  /**
   * A null slot comes from the sparse ordered arrays. Both null and empty lists count as no
   * changes.
   */
  private static boolean hasChanges(List beanList) {
    return beanList != null && beanList.size() > 0;
  }

  /**
   * Returns one sublist per safe-ordering index from the data model. Indexes with no beans can be
   * empty, and hasChanges treats them as no changes.
   */
  private static List[] getSafelyOrderedList(List beans) {
    DataModel dm = DatabaseDependencies.getDatabase().getDataModel();
    return dm.buildSafelyOrderedSparseSubListsOfBeans(beans);
  }

  /**
   * Every type a bulk write touches gets its own BulkWriteInstance at that type's ordering-safe
   * index. A bulk write covering three types therefore appears in three slots. A slot stays null
   * until its first instance is added.
   */
  private static List[] getSafelyOrderedBulkWriteTableLists(List[] updates, List bulkWrites) {
    List[] bulkWriteTableLists = new List[updates.length];
    for (Iterator i = bulkWrites.iterator(); i.hasNext();) {
      BulkWrite bulkWrite = (BulkWrite) i.next();
      Set types = bulkWrite.getBulkWriteTypes();
      for (Iterator j = types.iterator(); j.hasNext();) {
        IEntityType type = (IEntityType) j.next();
        int index = DatabaseDependencies.getDatabase().getDataModel().getOrderingSafeTypeIndex(type);
        List bulkWriteTables = bulkWriteTableLists[index];
        if (bulkWriteTables == null) {
          bulkWriteTables = new ArrayList();
          bulkWriteTableLists[index] = bulkWriteTables;
        }
        bulkWriteTables.add(new BulkWriteInstance(type, bulkWrite));
      }
    }
    return bulkWriteTableLists;
  }

  /**
   * Pairs a BulkWrite with one of its types so that it runs at that type's place in the write
   * order.
   */
  private static class BulkWriteInstance {
    private IEntityType _type;
    private BulkWrite _bulkWrite;

    public BulkWriteInstance(IEntityType type, BulkWrite bulkWrite) {
      _type = type;
      _bulkWrite = bulkWrite;
    }

    public int applyToDatabase() {
      return _bulkWrite.applyToDatabase(_type);
    }
  }

}
