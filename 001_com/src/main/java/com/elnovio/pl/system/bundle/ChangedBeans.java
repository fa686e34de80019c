package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.cache.CacheChangeBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A small collection class to help move beans with certain status changes as a group, rather than from 3 separate
 * Lists.
 */
@SuppressWarnings({"unchecked"})
public class ChangedBeans
{
  // Every constructor replaces these with fresh copies, so each instance owns its lists and the
  // caller's lists are never modified.
  private List _insertedBeans = new ArrayList();
  private List _updatedBeans = new ArrayList();
  private List _removedBeans = new ArrayList();
  private List _bulkWrites = new ArrayList();
  private CacheChangeBatch _cacheChanges;

  /**
   * The trivial version of this class, where no beans have their status changed.
   */
  public ChangedBeans()
  {
    this(Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
  }

  /**
   * From an entity bundle; copy the indicated bean collections so the source entity bundle doesnt need to stick around
   * to operate on the same objects during and after a commit.
   * @param bundle to be committed.
   */
  public ChangedBeans(EntityBundle bundle)
  {
    this(bundle.getBeansToBeInsertedInOrder(),
         bundle.getBeansToBeUpdated(),
         bundle.getBeansToBeRemoved());
  }

  /**
   * Creates copies of the collections of inserts/updates/removes, so they can be modified without affecting the
   * original lists.
   * @param inserted beans
   * @param updated beans
   * @param removed beans
   */
  public ChangedBeans(List inserted, List updated, List removed)
  {
    this(inserted, updated, removed, Collections.EMPTY_LIST);
  }

  /**
   * Creates copies of the collections of inserts/updates/removes and bulk writes, so they can be modified without
   * affecting the original lists.
   * @param inserted beans
   * @param updated beans
   * @param removed beans
   * @param bulkWrites bulk writes
   */
  public ChangedBeans(List inserted, List updated, List removed, List bulkWrites)
  {
    _insertedBeans = new ArrayList(inserted);
    _updatedBeans = new ArrayList(updated);
    _removedBeans = new ArrayList(removed);
    _bulkWrites = new ArrayList(bulkWrites);
    // Created last, after the lists are assigned, because the batch receives this instance.
    _cacheChanges = new CacheChangeBatch(this);
  }

  /**
   * Get the cache changes represented by this collection of bean changes
   * @return the cache changes in the result
   */
  public CacheChangeBatch getCacheChanges()
  {
    return _cacheChanges;
  }

  // Appends the other instance's beans to each list. A bean already present moves to the end
  // instead of appearing twice. Cache changes are merged as well.
  public void merge(ChangedBeans beans)
  {
    addAll(_insertedBeans, beans.getInsertedBeans());
    addAll(_updatedBeans, beans.getUpdatedBeans());
    addAll(_removedBeans, beans.getRemovedBeans());
    addAll(_bulkWrites, beans.getBulkWrites());

    _cacheChanges.merge(beans.getCacheChanges());
  }

  // Returns the live list, not a copy, so changes to it change this instance.
  public List getInsertedBeans()
  {
    return _insertedBeans;
  }

  public List getUpdatedBeans()
  {
    return _updatedBeans;
  }

  public List getRemovedBeans()
  {
    return _removedBeans;
  }

  public List getBulkWrites()
  {
    return _bulkWrites;
  }

  /**
   * @return The number of KeyableBean additions, updates and removes.  IT DOES NOT INCLUDE THE BULK WRITES!
   */
  public int getNumChanges()
  {
    return _insertedBeans.size() + _updatedBeans.size() + _removedBeans.size();
  }

  // Appends toAdd in order and keeps one entry per object, at the position of its latest addition.
  // Above 10 combined entries, a HashSet skips the linear remove for objects not yet present.
  private void addAll(List list, List toAdd)
  {
    final boolean speedHack = (list.size() + toAdd.size()) > 10;
    HashSet hash = speedHack ? new HashSet(list) : null;

    for (int i = 0; i < toAdd.size(); i++)
    {
      Object object = toAdd.get(i);
      if (speedHack && !hash.contains(object))
        hash.add(object);
      else
        list.remove(object);  // potentially slow
      list.add(object);
    }
  }
}
