/*
 * Holds the beans to insert, update and remove, along with bulk writes and a cache change batch
 * tied to this instance. Constructors copy the given collections and bulk writes into fields owned
 * by this object. `merge` then folds another instance into them: bean lists without duplicates,
 * bulk writes and cache changes through their own merge calls. Getters return the live lists, so
 * callers see later merges and share any edits they make.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.KeyableBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ChangedBeans {
  private final List<KeyableBean> _insertedBeans;
  private final List<KeyableBean> _updatedBeans;
  private final List<KeyableBean> _removedBeans;
  private final BulkWrites _bulkWrites;
  private final CacheChangeBatch _cacheChanges;

  public ChangedBeans() {
    this(Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
  }
  
  public ChangedBeans( Collection<? extends KeyableBean> inserted,
                       Collection<? extends KeyableBean> updated,
                       Collection<? extends KeyableBean> removed ) {
    this(inserted, updated, removed, new BulkWrites(), new CommitOptions());
  }
  
  public ChangedBeans( Collection<? extends KeyableBean> inserted,
                       Collection<? extends KeyableBean> updated,
                       Collection<? extends KeyableBean> removed,
                       BulkWrites bulkWrites,
                       CommitOptions commitOptions) {
    _insertedBeans = new ArrayList<KeyableBean>(inserted);
    _updatedBeans = new ArrayList<KeyableBean>(updated);
    _removedBeans = new ArrayList<KeyableBean>(removed);
    _bulkWrites = new BulkWrites(bulkWrites);
    // The batch receives `this`, so all other fields are assigned before this line.
    _cacheChanges = new CacheChangeBatch(this, commitOptions);
  }

  public CacheChangeBatch getCacheChanges() {
    return _cacheChanges;
  }

  public void merge( ChangedBeans beans ) {
    addAll(_insertedBeans, beans.getInsertedBeans());
    addAll(_updatedBeans, beans.getUpdatedBeans());
    addAll(_removedBeans, beans.getRemovedBeans());
    _bulkWrites.addBulkWrites(beans.getBulkWrites());
    _cacheChanges.merge(beans.getCacheChanges());
  }

  public List<KeyableBean> getInsertedBeans() {
    return _insertedBeans;
  }

  public List<KeyableBean> getUpdatedBeans() {
    return _updatedBeans;
  }

  public List<KeyableBean> getRemovedBeans() {
    return _removedBeans;
  }

  public BulkWrites getBulkWrites() {
    return _bulkWrites;
  }

  /**
   * Counts list entries only; bulk writes and cache changes add nothing.
   */
  public int getNumChanges() {
    return _insertedBeans.size() + _updatedBeans.size() + _removedBeans.size();
  }

  // Appends each bean, moving an already present one to the end; a set speeds up lookups on larger lists
  private void addAll(List<KeyableBean> list, List<KeyableBean> toAdd) {
    // Above ten combined entries, a set replaces the list scan. For example, 6 + 5 = 11 uses the
    // set, while 2 + 1 = 3 scans the list.
    boolean speedHack = (list.size() + toAdd.size()) > 10;

    HashSet<KeyableBean> set = speedHack ? new HashSet<KeyableBean>(list) : null;
    for (KeyableBean object : toAdd) {
      // A bean already present, or repeated within toAdd, falls to the else branch. It is removed
      // and re-added, so each bean appears once, at its latest position.
      if (speedHack && !set.contains(object)) {
        set.add(object);
      } else {
        list.remove(object);
      }
      list.add(object);
    }
  }

}
