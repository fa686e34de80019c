/*
 * Turns one set of changed beans into three arrays of cache changes (inserts, updates, removals)
 * that can be merged with other batches, filtered by entity type and replayed against a
 * CacheChangeHandler. Only versionable beans with non-temporary ids become changes. The getters
 * hand out copies or filtered arrays, and merge and addUpdated reassign the fields to the result
 * of CollectionUtil.mergeArrays, so readers never see the live arrays.
 */
package com.elnovio.pl.system.cache;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.IEntityType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A set of changes, held as cache changes in separate batches of inserts, updates, and removals.
 */
public class CacheChangeBatch implements Serializable {

  /**
   * Each list goes through createCacheChanges, so the batch can be empty even when ChangedBeans
   * held beans, for example when every id was temporary.
   */
  public CacheChangeBatch(ChangedBeans changes) {
    _inserted = createCacheChanges(CacheChange.INSERTED, changes.getInsertedBeans());
    _updated = createCacheChanges(CacheChange.UPDATED, changes.getUpdatedBeans());
    _removed = createCacheChanges(CacheChange.REMOVED, changes.getRemovedBeans());
  }

  /**
   * Each category is merged only with the same category of the other batch, so inserts never mix
   * with updates or removals.
   */
  public void merge(CacheChangeBatch batch) {
    _inserted = (CacheChange[]) CollectionUtil.mergeArrays(_inserted, batch._inserted);
    _updated = (CacheChange[]) CollectionUtil.mergeArrays(_updated, batch._updated);
    _removed = (CacheChange[]) CollectionUtil.mergeArrays(_removed, batch._removed);
  }

  /**
   * A shallow copy, so callers can reorder or overwrite the array without changing this batch.
   */
  public CacheChange[] getInserted() {
    return (CacheChange[]) _inserted.clone();
  }

  public CacheChange[] getInsertedOfBeanClass(IEntityType beanClass) {
    return filterOnBeanClass(_inserted, beanClass);
  }

  public CacheChange[] getUpdated() {
    return (CacheChange[]) _updated.clone();
  }

  /**
   * The list must hold only CacheChange elements, since toArray into a CacheChange array throws
   * ArrayStoreException for any other element.
   */
  public void addUpdated(List updated) {
    _updated = (CacheChange[]) CollectionUtil.mergeArrays(_updated, updated.toArray(CacheChange.EMPTY_ARRAY));
  }

  public CacheChange[] getUpdatedOfBeanClass(IEntityType beanClass) {
    return filterOnBeanClass(_updated, beanClass);
  }

  public CacheChange[] getRemoved() {
    return (CacheChange[]) _removed.clone();
  }

  public CacheChange[] getRemovedOfBeanClass(IEntityType beanClass) {
    return filterOnBeanClass(_removed, beanClass);
  }

  /**
   * True only when all three categories have no changes.
   */
  public boolean isEmpty() {
    return ((_inserted.length == 0) && (_updated.length == 0) && (_removed.length == 0));
  }

  /**
   * Changes are applied in order: all inserts, then all updates, then all removals.
   */
  public void applyToCache(CacheChangeHandler cache) {
    applyChangesToCache(_inserted, cache);
    applyChangesToCache(_updated, cache);
    applyChangesToCache(_removed, cache);
  }

  /**
   * Each category is filtered in turn, and the check stops at the first one that has a match.
   */
  public boolean containsChangesFor(IEntityType beanType) {
    return (getInsertedOfBeanClass(beanType).length > 0 ||
            getUpdatedOfBeanClass(beanType).length > 0 ||
            getRemovedOfBeanClass(beanType).length > 0);
  }

  /**
   * The result lists matching inserts first, then updates, then removals.
   */
  public CacheChange[] getAllChangesFor(IEntityType beanType) {
    List<CacheChange> allChanges = new ArrayList<CacheChange>();
    allChanges.addAll(Arrays.asList(getInsertedOfBeanClass(beanType)));
    allChanges.addAll(Arrays.asList(getUpdatedOfBeanClass(beanType)));
    allChanges.addAll(Arrays.asList(getRemovedOfBeanClass(beanType)));
    return allChanges.toArray(new CacheChange[allChanges.size()]);
  }


  /**
   * Order inside each array matters, because Arrays.equals compares element by element.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CacheChangeBatch)) return false;
    final CacheChangeBatch cacheChangeBatch = (CacheChangeBatch) o;
    if (!Arrays.equals(_inserted, cacheChangeBatch._inserted)) return false;

    if (!Arrays.equals(_removed, cacheChangeBatch._removed)) return false;

    if (!Arrays.equals(_updated, cacheChangeBatch._updated)) return false;

    return true;
  }

  /**
   * With all three arrays empty each hashCodeForChanges returns 17, so result goes 17, then
   * 37*17+17 = 646, then 37*646+17 = 23919, then 37*23919+17 = 885020.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 37 * result + hashCodeForChanges(_inserted);
    result = 37 * result + hashCodeForChanges(_updated);
    result = 37 * result + hashCodeForChanges(_removed);
    return result;
  }

  @Override
  public String toString() {
    return "inserted = " + Arrays.asList(_inserted) +
            " updated = " + Arrays.asList(_updated) +
            " removed = " + Arrays.asList(_removed);
  }

  /**
   * Beans that are not VersionableBean, or whose id is still temporary, are dropped; EffDated
   * beans that pass this check get the effective-dated constructor, the rest the versionable one.
   */
  private CacheChange[] createCacheChanges(CacheChange.Type type, List<KeyableBean> beanList) {
    List<CacheChange> changes = new ArrayList<CacheChange>();
    for (KeyableBean bean : beanList) {
      if (bean instanceof VersionableBean && !bean.getId().isTemporary()) {
        CacheChange change;
        if (bean instanceof EffDated) {
          change = new CacheChange((EffDated) bean, type);
        }
        else {
          change = new CacheChange((VersionableBean) bean, type);
        }
        changes.add(change);
      }
    }
    return changes.toArray(CacheChange.EMPTY_ARRAY);
  }

  /**
   * The match list is created only on the first hit; with no hit the shared
   * CacheChange.EMPTY_ARRAY is returned instead of a new array.
   */
  private CacheChange[] filterOnBeanClass(CacheChange[] changes, IEntityType beanClass) {
    List matches = null;
    for (int i = 0; i < changes.length; i++) {
      CacheChange cacheChange = changes[i];
      // The type to test comes from the id inside the change's version key.
      Key changedId = cacheChange.getVersionKey().getId();

      // matches the exact type, the root type, or any subtype of beanClass
      if (changedId.getType() == beanClass ||
              changedId.getRootType() == beanClass ||
              beanClass.isAssignableFrom(changedId.getType())) {
        if (matches == null) {
          matches = new ArrayList();
        }
        matches.add(cacheChange);
      }
    }
    return (matches != null
            ? (CacheChange[]) matches.toArray(CacheChange.EMPTY_ARRAY)
            : CacheChange.EMPTY_ARRAY);
  }

  private void applyChangesToCache(CacheChange[] changes, CacheChangeHandler cache) {
    for (CacheChange change : changes) {
      change.applyToCache(cache);
    }
  }

  /**
   * Uses the same 17 and 37 scheme as hashCode over the elements in order, so an empty array
   * yields 17.
   */
  private int hashCodeForChanges(CacheChange[] changes) {
    int result = 17;
    for (int i = 0; i < changes.length; i++) {
      result = 37 * result + changes[i].hashCode();
    }
    return result;
  }

  private CacheChange[] _inserted;
  private CacheChange[] _updated;
  private CacheChange[] _removed;

}
