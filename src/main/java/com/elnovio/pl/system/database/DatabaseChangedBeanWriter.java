/*
 * Writes one commit's changed beans to the database in the per-table slot order that the data
 * model supplies. writeChangedBeans may first insert a transaction id row. It then sorts inserted,
 * updated and removed beans and bulk writes into arrays indexed by slot, and writeBeanChanges
 * walks those arrays in three passes. A bean version conflict rolls back the session and is
 * rethrown as a ConcurrentDataChangeException that carries the versions the commit expected and
 * the beans that conflict now. The commit options given at construction decide whether a
 * transaction id is recorded and whether version conflicts are ignored on updates.
 */
package com.elnovio.pl.system.database;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.commons.entity.type.predicate.ArrayPropertyPredicate;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.BulkWrite;
import com.elnovio.pl.system.bundle.BulkWrites;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.ChangedBeansWriter;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryLevelTableIndexQueryHint;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.DBAlreadyExecutedException;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.DBVersionConflictException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.KeyableBean;
import entity.TransactionId;
import entity.Versionable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import org.apache.commons.collections.iterators.FilterIterator;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Writes changes to the database.
 */
class DatabaseChangedBeanWriter implements ChangedBeansWriter {

  /**
   * Read for the transaction id and for the ignore-version-conflicts flag that every update and
   * retire call passes on.
   */
  private CommitOptions _commitOptions;

  public DatabaseChangedBeanWriter(CommitOptions commitOptions) {
    _commitOptions = commitOptions;
  }

  @Override
  public void writeChangedBeans(ChangedBeans changes) {
    // Runs before any bean is sorted or written, so a repeated transaction id fails with
    // DBAlreadyExecutedException before any bean row is touched.
    maybeWriteTransactionId();

    try {
      // Organize the changed beans into lists based on their type, and safely ordered based on database
      // object relational model ordering.
      final List[] orderedInsertLists = getSafelyOrderedList(changes.getInsertedBeans());
      // Each array has one entry per slot, and a slot may be null or empty, which is why every
      // later use goes through isNotNullOrEmpty.
      final List[] orderedUpdateLists = getSafelyOrderedList(changes.getUpdatedBeans());
      // Bulk writes use the same slot numbering as the bean lists, so a slot's bulk work runs
      // beside that slot's bean work.
      final BulkWriteChanges orderedBulkWriteChanges = getSafelyOrderedBulkWriteChanges(changes.getBulkWrites());
      final List[] orderedRemoveLists = getSafelyOrderedList(changes.getRemovedBeans());

      // Setup profiling
      final ProfilerFrame retireProfilerFrame = Profiler.push(ProfilerTag.RETIRE_INSERT_UPDATE_REMOVE_BEANS_TAG);
      try {
        // The full inserted-bean list goes along so that the update and retire calls receive it as
        // well as their own slot's list.
        writeBeanChanges(orderedInsertLists, orderedUpdateLists,
            orderedBulkWriteChanges, orderedRemoveLists, changes.getInsertedBeans());
      } finally {
        // Cleanup Profiling
        Profiler.pop(retireProfilerFrame);
      }
    } catch (DBVersionConflictException e) {
      // Only a version conflict is handled here; any other exception leaves this method without a
      // rollback from this class.
      final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.PROCESS_CONCURRENT_DATA_CHANGE_EXCEPTION);
      try {
        // The rollback happens before the exception is built, so the lookup of current conflicting
        // beans runs after the session has been rolled back.
        preHandlingOfConcurrentDataChangeException(e);
        throw createConcurrentDataChangeException(e, changes);
      } finally {
        Profiler.pop(profilerFrame);
      }
    }
  }

  /**
   * A failed rollback is logged and swallowed, so the caller still gets the
   * ConcurrentDataChangeException rather than the TransactionException.
   */
  private void preHandlingOfConcurrentDataChangeException(final DBVersionConflictException e) {
    try {
      // Rollback the transaction
      ServerDependencies.getTransactionManager().getSession().rollback();
    } catch (TransactionException t) {
      PLLoggerCategory.SERVER_DATABASE.error("Failed to rollback transaction that is failing due to bean version conflict on " + e.getMessage(), t);
    }
  }

  /**
   * Builds a TransactionId bean in a fresh bundle, sets its id and creation time, and inserts it
   * on its own; a duplicate key means a row with this id is already stored, so the commit is
   * refused as already executed.
   */
  void maybeWriteTransactionId() {
    if (_commitOptions.hasTransactionId()) {
      Bundle bundle = new EntityBundleImpl();
      TransactionId tid = new TransactionId(bundle);
      tid.settid(_commitOptions.getTransactionId());
      InternalMethods.asTransactionIdInternal(tid).setCreationTime(PLDependencies.getCommonDependencies().getTimestamp());

      List toInsert = Collections.singletonList(tid);
      try {
        writeBeanInserts(toInsert);
      } catch (DBDuplicateKeyException dbe) {
        throw new DBAlreadyExecutedException("Transaction " + _commitOptions.getTransactionId() + " already executed");
      }
    }
  }

  private static ConcurrentDataChangeException createConcurrentDataChangeException(DBVersionConflictException e,
                                                                                   ChangedBeans changes) {
    // Only updated and removed beans take part, because an inserted bean has no earlier version to
    // compare against.
    final VersionedKey[] expectedVersions = getExpectedBeanVersions(changes);
    final Versionable[] conflictingBeans =
        findCurrentConflictingVersionableBeans(expectedVersions);

    final ConcurrentDataChangeException concurrentDataChangeException =
        new ConcurrentDataChangeException(e, expectedVersions, conflictingBeans);

    PLLoggerCategory.SERVER_DATABASE_DATA_CONFLICT.debug(concurrentDataChangeException.getMessage());

    return concurrentDataChangeException;
  }

  /**
   * Walks the updated list and then the removed list, and skips any bean that is not Versionable.
   * Each key pairs the bean ID with the version as originally read, not the value about to be
   * written. For example, a bean read at version 3 and updated here gives the key (id, 3).
   */
  private static VersionedKey[] getExpectedBeanVersions(ChangedBeans changedBeans) {
    final List<VersionedKey> expectedVersionsList = new ArrayList<VersionedKey>();
    // get the version number at read time for the versionable objects which are changing in this
    // transaction
    for (int i = 0; i < changedBeans.getUpdatedBeans().size(); i++) {
      final KeyableBean bean = changedBeans.getUpdatedBeans().get(i);
      if (bean instanceof Versionable) {
        final Integer versionAtRead = (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(bean.getIntrinsicType()));
        expectedVersionsList.add(new VersionedKey(bean.getID(), versionAtRead));
      }
    }
    // get the version number at read time for the versionable objects which are retiring in this
    // transaction
    for (int i = 0; i < changedBeans.getRemovedBeans().size(); i++) {
      final KeyableBean bean = changedBeans.getRemovedBeans().get(i);
      if (bean instanceof Versionable) {
        final Integer versionAtRead = (Integer) bean.getOriginalValue(Versionable.BEANVERSION_DYNPROP.get(bean.getIntrinsicType()));
        expectedVersionsList.add(new VersionedKey(bean.getID(), versionAtRead));
      }
    }
    return expectedVersionsList.toArray(new VersionedKey[expectedVersionsList.size()]);
  }

  private static Versionable[] findCurrentConflictingVersionableBeans(VersionedKey[] expectedVersions) {
    return PLDependencies.getVersionKeyFinder().findCurrentConflictingVersionableBeans(expectedVersions);
  }

  /**
   * The first pass walks removal slots from last to first and deletes only lists that qualify for
   * early removal. The middle pass walks slots forward and, per slot, writes retires, inserts,
   * bulk inserts, updates and bulk updates in that order. The last pass walks backward again for
   * the remaining deletes and all bulk deletes.
   */
  private void writeBeanChanges(List[] orderedBeanInsertLists, List[] orderedBeanUpdateLists, BulkWriteChanges orderedBulkWriteChanges, List[] orderedBeanRemoveLists, final List<? extends Bean> allInsertedBeans) throws DBVersionConflictException {
    // Removals for owned array types and for types without persistent referring foreign keys
    // are processed on a dedicated first pass.
    for (int i = orderedBeanRemoveLists.length - 1; i >= 0; --i) {
      // Lists are grouped by type, so the first bean decides the pass for the whole list.
      final List orderedRemoveList = orderedBeanRemoveLists[i];
      if (isNotNullOrEmpty(orderedRemoveList)) {
        final KeyableBean maybeRemove = (KeyableBean) orderedRemoveList.get(0);
        if (shouldRemoveInFirstPass(maybeRemove)) {
          writeBeanDeletes(orderedRemoveList);
        }

      }
    }
    // The loop is bounded by the insert array, and the other arrays are read with the same index,
    // so all of them need at least that many slots.
    for (int i = 0; i < orderedBeanInsertLists.length; ++i) {
      final List orderedRemoveList = orderedBeanRemoveLists[i];
      final List orderedInsertList = orderedBeanInsertLists[i];
      final List orderedUpdateList = orderedBeanUpdateLists[i];
      final List orderedBulkInserts = orderedBulkWriteChanges.getBulkInsertTableLists(i);
      final List orderedBulkUpdates = orderedBulkWriteChanges.getBulkUpdateTableLists(i);

      if (isNotNullOrEmpty(orderedRemoveList)) {
        // Retiring only affects retireable types; physical deletes of non-retireable removals
        // happen in the first or last pass.
        writeBeanRetires(orderedRemoveList, allInsertedBeans);
      }

      if (isNotNullOrEmpty(orderedInsertList)) {
        writeBeanInserts(orderedInsertList);
      }

      // Within one slot, bulk inserts follow bean inserts and come before updates, and bulk
      // updates run after bean updates.
      if (isNotNullOrEmpty(orderedBulkInserts)) {
        writeBulkWrites(orderedBulkInserts);
      }

      if (isNotNullOrEmpty(orderedUpdateList)) {
        writeBeanUpdates(orderedUpdateList, allInsertedBeans);
      }

      if (isNotNullOrEmpty(orderedBulkUpdates)) {
        writeBulkWrites(orderedBulkUpdates);
      }
    }


    // The remaining removals and the bulk deletes are done on the last pass.
    for (int i = orderedBeanRemoveLists.length - 1; i >= 0; --i) {
      final List orderedRemoveList = orderedBeanRemoveLists[i];
      // Bulk deletes run only here, walking slots backward, after every insert and update.
      final List orderedBulkDeletes = orderedBulkWriteChanges.getBulkDeleteTableLists(i);
      if (isNotNullOrEmpty(orderedRemoveList)) {
        final KeyableBean maybeRemove = (KeyableBean) orderedRemoveList.get(0);
        // This is the exact complement of the first-pass test, so each removal list is offered for
        // deletion in exactly one pass.
        if (!shouldRemoveInFirstPass(maybeRemove)) {
          writeBeanDeletes(orderedRemoveList);
        }
      }

      if (isNotNullOrEmpty(orderedBulkDeletes)) {
        writeBulkWrites(orderedBulkDeletes);
      }
    }
  }


  /**
   * True when the type has a link whose associated property is an owned array, or when the type of
   * the bean's ID has no persistent referring foreign keys.
   */
  private boolean shouldRemoveInFirstPass(KeyableBean maybeRemove) {
    return isOwnedArrayType(maybeRemove.getIntrinsicType())
      || !InternalMethods.asIEntityTypeInternal(maybeRemove.getID().getType()).hasPersistentReferringFKs();
  }

  /**
   * Scans the type's data model properties and returns on the first link that is tied to an owned
   * array.
   */
  private boolean isOwnedArrayType(IEntityType entityIntrinsicType) {
    for (Iterator<IEntityPropInfoInternal> iterator = InternalMethods.asIEntityTypeInternal(entityIntrinsicType).getDMFileProperties(); iterator.hasNext(); ) {
      IEntityPropInfoInternal entityProperty = iterator.next();
      if (entityProperty.isLink() && InternalMethods.asILinkPropInfoInternal(entityProperty.asLink()).isAnyAssociatedPropertyOwnedArray()) {
        return true;
      }
    }
    return false;
  }

  /**
   * When the commit options ignore version conflicts, that flag is handed to the writer with the
   * batch.
   */
  private void writeBeanUpdates(List beanList, final List allInsertedBeans) throws DBVersionConflictException {
    DatabaseDependencies.getDatabaseEntityWriter().update(beanList, allInsertedBeans, _commitOptions.ignoreVersionConflicts());
  }

  /**
   * Applies each bulk write in list order, which is the order addChange appended them in.
   */
  private void writeBulkWrites(List orderedBulkWrites) {    
    for (int i = 0; i < orderedBulkWrites.size(); ++i) {
      BulkWriteInstance bulkWrite = (BulkWriteInstance) orderedBulkWrites.get(i);
      bulkWrite.applyToDatabase();
    }
    
  }

  private void writeBeanInserts(List beanList) {
    DatabaseDependencies.getDatabaseEntityWriter().insert(beanList);
  }

  /**
   * A retire is written as an update of the retired beans; lists of non-retireable types are
   * skipped here and deleted later.
   */
  private void writeBeanRetires(List beanList,List insertedBeanList) throws DBVersionConflictException {
    final KeyableBean bean = (KeyableBean) beanList.get(0);
    final boolean retireable = bean.getIntrinsicType().isRetireable();
    if (retireable) {
      DatabaseDependencies.getDatabaseEntityWriter().update(beanList,insertedBeanList, _commitOptions.ignoreVersionConflicts());
    }
  }

  /**
   * Only non-retireable types are physically deleted, one bean at a time, so a list of a
   * retireable type does nothing here.
   */
  private void writeBeanDeletes(List beanList) {
    final boolean retireable = ((KeyableBean) beanList.get(0)).getIntrinsicType().isRetireable();
    if (!retireable) {
      for (int j = 0; j < beanList.size(); ++j) {
        final KeyableBean kbean = (KeyableBean) beanList.get(j);
        deleteBean(kbean);
      }
    }
  }

  /**
   * Children come first: for each array property that is not eff-dated, it deletes every child row
   * whose associated property holds this bean's ID. Only then is the bean's own row deleted.
   */
  private void deleteBean(final KeyableBean bean) {
    // Delete the children held in the bean's non-effdated array properties
    final IEntityType parentType = bean.getIntrinsicType();
    final FilterIterator iterator = new FilterIterator(InternalMethods.asIEntityTypeInternal(parentType).getDMFileProperties(), ArrayPropertyPredicate.ANY_ARRAY_INSTANCE);
    while (iterator.hasNext()) {
      final IArrayPropertyInfo info = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iterator.next()).asArray();
      if (!InternalMethods.asIArrayPropInfoInternal(info).isEffDated()) {
        final IEntityType childType = InternalMethods.asIArrayPropInfoInternal(info).getComponentEntityType();
        //find the beans associated with this bean
        Query q = new QueryImpl<>(childType);
        // Widens the match to retired rows and temporary-branch rows, so those child rows are
        // deleted as well.
        q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
        q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);
        IEntityPropertyInfo iEntityPropertyInfo = InternalMethods.asIArrayPropInfoInternal(info).getAssociatedProperty();
        q.getPrimaryTableObject().getRestriction().compareEquals(iEntityPropertyInfo, bean.getID(), true);
        maybeAddHint(q, iEntityPropertyInfo.getColumnName());
        DatabaseDependencies.getDatabaseEntityWriter().delete(q);
      }
    }

    // Delete the bean
    DatabaseDependencies.getDatabaseEntityWriter().delete(Collections.singletonList(bean));
  }

  /**
   * Only on SQL Server, it picks the index of the query's table whose first key column matches the
   * column name, ignoring case, and that has the fewest key columns. For example, indexes (fk) and
   * (fk, x) give the one-key index; with equal counts the first found stays, because the test is
   * strictly less. If no index starts with the column, no hint is added.
   */
  private void maybeAddHint(final Query q, final String columnName) {
    // On SQL Server, hint the index with the fewest keys that starts with the foreign key column
    if (DBType.getCurrentType().isSQLServer()) {
      final DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(q.getPrimaryTableObject().getPrimaryObjectType());
      final DBColumnBasedIndex[] columnBasedIndexes = dbTable.getColumnBasedIndexes();
      DBColumnBasedIndex fkBackingIndex = null;
      int fewestKeys = Integer.MAX_VALUE;
      for (DBColumnBasedIndex columnBasedIndex : columnBasedIndexes) {
        final int numKeys = columnBasedIndex.getKeyColumns().length;
        if (
            columnBasedIndex.getKeyColumnNames()[0].equalsIgnoreCase(columnName)
                && numKeys < fewestKeys) {
          fkBackingIndex = columnBasedIndex;
          fewestKeys = numKeys;
        }
      }
      if (fkBackingIndex != null) {
        q.addDeleteHint(new SQLServerQueryLevelTableIndexQueryHint(q.getPrimaryTableObject(), fkBackingIndex.getName()));
      }
    }
  }

  private static boolean isNotNullOrEmpty(List beanList) {
    return beanList != null && beanList.size() > 0;
  }

  /**
   * Returns one list per slot from the data model, with empty slots possibly null.
   */
  private static List[] getSafelyOrderedList(final List beans) {
    final DataModel dm = DatabaseDependencies.getDatabase().getDataModel();
    return dm.buildSafelyOrderedSparseSubListsOfBeans(beans);
  }

  /**
   * A bulk write spanning several types is registered once for each type, in that type's slot and
   * under the bulk write's category.
   */
  private static BulkWriteChanges getSafelyOrderedBulkWriteChanges(final BulkWrites bulkWrites) {
    final DataModel dm = DatabaseDependencies.getDatabase().getDataModel();
    final BulkWriteChanges bulkWriteChanges = new BulkWriteChanges(dm.getDBTables().length);

    for (BulkWrite bulkWrite : bulkWrites.getBulkWrites()) {
      final Set<IEntityType> types = bulkWrite.getBulkWriteTypes();
      for (Iterator<IEntityType> j = types.iterator(); j.hasNext(); ) {
        IEntityType type = j.next();
        final int index = dm.getOrderingSafeTypeIndex(type);
        bulkWriteChanges.addChange(index, type, bulkWrite);
      }
    }

    return bulkWriteChanges;
  }

  /**
   * Binds one bulk write to one of its types, so applying it touches just that type.
   */
  private static class BulkWriteInstance {
    private IEntityType _type;
    private BulkWrite _bulkWrite;

    public BulkWriteInstance(final IEntityType type, final BulkWrite bulkWrite) {
      _type = type;
      _bulkWrite = bulkWrite;
    }

    public void applyToDatabase() {
      _bulkWrite.applyToDatabase(_type);
    }
  }

  private static class BulkWriteInstanceList extends ArrayList<BulkWriteInstance> {
  }

  /**
   * Index order safe lists of bulk writes, per bulk write category.
   */
  private static class BulkWriteChanges {
    /**
     * For each category, one list per slot; a slot stays null until addChange first puts something
     * there.
     */
    private final EnumMap<BulkWrite.Category, List<BulkWriteInstanceList>> _bulkWriteInstanceListsByCategory = Maps.newEnumMap(BulkWrite.Category.class);

    public BulkWriteChanges(final int numTables) {
      for (BulkWrite.Category category : BulkWrite.Category.values()) {
        // The null copies are wrapped in a new ArrayList because the nCopies list itself cannot be
        // changed and addChange needs set.
        _bulkWriteInstanceListsByCategory.put(category, Lists.newArrayList(Collections.nCopies(numTables, null)));
      }
    }

    public List<BulkWriteInstance> getBulkInsertTableLists(final int index) {
      return _bulkWriteInstanceListsByCategory.get(BulkWrite.Category.INSERT).get(index);
    }

    public List<BulkWriteInstance> getBulkUpdateTableLists(final int index) {
      return _bulkWriteInstanceListsByCategory.get(BulkWrite.Category.UPDATE).get(index);
    }

    public List<BulkWriteInstance> getBulkDeleteTableLists(final int index) {
      return _bulkWriteInstanceListsByCategory.get(BulkWrite.Category.DELETE).get(index);
    }

    /**
     * The index must be below the table count given to the constructor, or the list lookup throws.
     */
    protected void addChange(final int index, final IEntityType type, final BulkWrite bulkWrite) {
      final List<BulkWriteInstanceList> bulkWriteInstanceLists = _bulkWriteInstanceListsByCategory.get(bulkWrite.getCategory());
      BulkWriteInstanceList bulkWriteInstanceList = bulkWriteInstanceLists.get(index);
      if (bulkWriteInstanceList == null) {
        bulkWriteInstanceList = new BulkWriteInstanceList();
        bulkWriteInstanceLists.set(index, bulkWriteInstanceList);
      }

      bulkWriteInstanceList.add(new BulkWriteInstance(type, bulkWrite));
    }
  }

}
