package com.elnovio.pl.system.cache;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.EffDated;
import entity.KeyableBean;
import entity.Versionable;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Holds the inserted, updated and removed changes of one commit. Batches built by a constructor
 * are local; deserialized ones are not.
 */
public class CacheChangeBatch implements Externalizable {
  private final boolean _isLocal;
  private List<CacheChange> _inserted;
  private List<CacheChange> _updated;
  private List<CacheChange> _removed;

  public CacheChangeBatch(ChangedBeans changes, CommitOptions commitOptions) {
    _isLocal = true;
    _inserted = createCacheChanges(CacheChange.INSERTED, changes.getInsertedBeans(), commitOptions);
    _updated = createCacheChanges(CacheChange.UPDATED, changes.getUpdatedBeans(), commitOptions);
    _removed = createCacheChanges(CacheChange.REMOVED, changes.getRemovedBeans(), commitOptions);
  }

  /**
   * The lists are kept as passed, not copied; merge() and addUpdated() append to them, so they
   * must be mutable.
   */
  public CacheChangeBatch(List<CacheChange> inserted, List<CacheChange> updated, List<CacheChange> removed) {
    _isLocal = true;
    _inserted = inserted;
    _updated = updated;
    _removed = removed;
  }

  /**
   * Appends the other batch's changes; duplicates are kept and this batch's locality is unchanged.
   */
  public void merge(CacheChangeBatch batch) {
    _inserted.addAll(batch._inserted);
    _updated.addAll(batch._updated);
    _removed.addAll(batch._removed);
  }

  /**
   * All three lists stay null until readExternal() fills them.
   */
  public CacheChangeBatch() {
    // Used for deserialization; such batches are not local.
    _isLocal = false;
  }

  public final boolean isLocal() {
    return _isLocal;
  }

  /**
   * Return the inserted cache changes.
   *
   * @return the inserted cache changes -- an array whose
   * length is equal to the number of inserted beans.
   */
  public CacheChange[] getInserted() {
    // Returns a new array; changing it does not change the batch.
    return _inserted.toArray(new CacheChange[_inserted.size()]);
  }

  /**
   * Return the inserted cache changes of the specified bean class.
   *
   * @param beanClass the bean class
   * @return the inserted cache changes -- an array whose
   * length is equal to the number of inserted beans.
   */
  public CacheChange[] getInsertedOfBeanClass(IEntityType beanClass) {
    return filterOnBeanClass(_inserted, beanClass);
  }

  /**
   * Return the updated cache changes.
   *
   * @return the updated cache changes -- an array whose
   * length is equal to the number of updated beans.
   */
  public CacheChange[] getUpdated() {
    return _updated.toArray(new CacheChange[_updated.size()]);
  }

  /**
   * Add updated cache changes
   * @param updated the list of updated cache changes
   */
  public void addUpdated(List<CacheChange> updated) {
    _updated.addAll(updated);
  }

  /**
   * Return the updated cache changes of the specified bean class.
   *
   * @param beanClass the bean class
   * @return the updated cache changes -- an array whose
   * length is equal to the number of updated beans.
   */
  public CacheChange[] getUpdatedOfBeanClass(IEntityType beanClass) {
    return filterOnBeanClass(_updated, beanClass);
  }

  /**
   * Return the removed cache changes.
   *
   * @return the removed cache changes -- an array whose
   * length is equal to the number of removed beans.
   */
  public CacheChange[] getRemoved() {
    return _removed.toArray(new CacheChange[_removed.size()]);
  }

  /**
   * Return the removed cache changed of the specified bean class.
   *
   * @param beanClass the bean class
   * @return the removed cache changes -- an array whose
   * length is equal to the number of removed beans.
   */
  public CacheChange[] getRemovedOfBeanClass(IEntityType beanClass) {
    return filterOnBeanClass(_removed, beanClass);
  }

  public boolean isEmpty() {
    return _inserted.isEmpty()
           && _updated.isEmpty()
           && _removed.isEmpty();
  }

  /**
   * Changes are applied in order: inserted, then updated, then removed.
   */
  public void applyToCache(GlobalCache cache) {
    applyChangesToCache(_inserted, cache);
    applyChangesToCache(_updated, cache);
    applyChangesToCache(_removed, cache);
  }

  /**
   * Stops at the first kind with a match.
   */
  public boolean containsChangesFor(IEntityType beanType) {
    return getInsertedOfBeanClass(beanType).length > 0
           || getUpdatedOfBeanClass(beanType).length > 0
           || getRemovedOfBeanClass(beanType).length > 0;
  }

  /**
   * Result order: inserted, then updated, then removed.
   */
  public CacheChange[] getAllChangesFor(IEntityType beanType) {

    List<CacheChange> allChanges = new ArrayList<>();

    Collections.addAll(allChanges, getInsertedOfBeanClass(beanType));
    Collections.addAll(allChanges, getUpdatedOfBeanClass(beanType));
    Collections.addAll(allChanges, getRemovedOfBeanClass(beanType));

    return allChanges.toArray(new CacheChange[allChanges.size()]);
  }

  /**
   * Tests this <code>CacheChangeBatch</code> for equality with the
   * given <code>Object</code>. A <code>CacheChangeBatch</code>
   * object is equal to another <code>CacheChangeBatch</code>
   * object if they contain the same change requests.
   *
   * @param o the <code>Object</code> to test for equality
   *          with this <code>CacheChangeBatch</code>
   * @return <code>true</code> if the given <code>Object</code> is
   *         equal to this <code>CacheChangeBatch</code>
   */
  public boolean equals( Object o ) {
    // Locality is not compared, so a local and a deserialized batch with the same changes are
    // equal.
    if (this == o) return true;
    if( !( o instanceof CacheChangeBatch ) ) {
      return false;
    }
    CacheChangeBatch cacheChangeBatch = (CacheChangeBatch)o;
    if( !_inserted.equals(cacheChangeBatch._inserted) ) {
      return false;
    }
    if( !_removed.equals(cacheChangeBatch._removed) ) {
      return false;
    }
    if( !_updated.equals(cacheChangeBatch._updated) ) {
      return false;
    }
    return true;
  }

  /**
   * Returns a hashcode for this <code>CacheChangeBatch</code>.
   *
   * @return a hash code value
   */
  public int hashCode() {
    return Objects.hash(_inserted, _updated, _removed);
  }

  /**
   * Returns a <code>String</code> object representing
   * this <code>CacheChangeBatch</code>.
   *
   * @return a string representation of this <code>CacheChangeBatch</code>
   *         object.
   */
  public String toString() {
    return "inserted = " + _inserted +
           " updated = " + _updated +
           " removed = " + _removed;
  }

  private List<CacheChange> createCacheChanges(CacheChange.Type type, List<KeyableBean> beanList, CommitOptions commitOptions) {
    List<CacheChange> changes = new ArrayList<>();
    for (KeyableBean bean : beanList) {
      // Beans that are not Versionable, have a temporary ID, or are of a non-cacheable type
      // produce no change, so the result may be shorter than the bean list.
      if (bean instanceof Versionable && !bean.getID().isTemporary() && ((IEntityTypeInternal) bean.getIntrinsicType()).isCacheable()) {
        CacheChange change;
        // EffDated beans use the EffDated constructor; all others the Versionable one.
        if (bean instanceof EffDated) {
          change = new CacheChange((EffDated) bean, type, commitOptions);
        } else {
          change = new CacheChange((Versionable) bean, type, commitOptions);
        }
        changes.add(change);
      }
    }
    return changes;
  }

  private CacheChange[] filterOnBeanClass(List<CacheChange> changes, IEntityType beanClass) {
    List<CacheChange> matches = null;
    for (CacheChange cacheChange : changes) {
      Key changedId = cacheChange.getVersionKey().getId();
      // A change matches on exact type, on root type, or when its type is assignable to the given
      // type, so asking for a supertype also returns subtype changes.
      if (changedId.getType() == beanClass || changedId.getRootType() == beanClass || TypeUtil.isNominallyOrStructurallyAssignable(beanClass, changedId.getType())) {
        if (matches == null) {
          matches = new ArrayList<>();
        }
        matches.add(cacheChange);
      }
    }
    // Nothing matching returns the shared empty array rather than a new one.
    return matches != null ? matches.toArray(new CacheChange[matches.size()]) : CacheChange.EMPTY_ARRAY;
  }

  private void applyChangesToCache(List<CacheChange> changes, GlobalCache cache) {
    for (CacheChange change : changes) {
      change.applyToCache(cache);
    }
  }

  /**
   * Format: inserted, updated, removed in this order, each as an int count followed by the
   * changes; a count of -1 stands for a null list.
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    writeCacheChanges(out, _inserted);
    writeCacheChanges(out, _updated);
    writeCacheChanges(out, _removed);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    _inserted = readCacheChanges(in, CacheChange.INSERTED);
    _updated = readCacheChanges(in, CacheChange.UPDATED);
    _removed = readCacheChanges(in, CacheChange.REMOVED);
  }

  private void writeCacheChanges(ObjectOutput oos, List<CacheChange> changes) throws IOException {
    if (changes == null) {
      oos.writeInt(-1);
    } else {
      oos.writeInt(changes.size());
      for (CacheChange change : changes) {
        change.write(oos);
      }
    }
  }

  private List<CacheChange> readCacheChanges(ObjectInput ois, CacheChange.Type type) throws IOException, ClassNotFoundException {
    int size = ois.readInt();
    // A -1 count reads back as null; any other negative count makes the ArrayList constructor
    // throw IllegalArgumentException.
    if (size == -1) {
      return null;
    } else {
      List<CacheChange> changes = new ArrayList<>(size);
      for (int i = 0; i < size; i++) {
        // Each change's type comes from its section, not from the stream.
        changes.add(CacheChange.read(ois, type));
      }
      return changes;
    }
  }
}
