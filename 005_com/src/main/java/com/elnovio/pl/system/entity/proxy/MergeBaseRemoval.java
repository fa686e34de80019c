/*
 * Removes the merge-base rows of one effective-dated branch (rows whose change type is merge base)
 * from the bundle, the global cache and the database. The superclass gets the types traversed from
 * the branch's type. The database delete added in the constructor runs only for the types the
 * memoized supplier reports as in the branch, and it builds one filtered query per type.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.system.bundle.BulkDBDeleteOperation;
import com.elnovio.pl.system.bundle.BulkSafeOrderedUpdate;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.Set;

import typekey.EffDatedChangeType;

class MergeBaseRemoval extends BulkSafeOrderedUpdate {

  private Key _branchId;
  private final Supplier<Set<IEntityType>> _typesInBranch;

  public MergeBaseRemoval(Key branchId, Supplier<Set<IEntityType>> effDatedBranchTypesSupplier) {
    super(InternalMethods.asIEntityTypeInternal(branchId.getType()).getTraversedTypes() );
    _branchId = branchId;
    addBulkDBOperation( new DeleteMergeBaseRows() );
    //the types in the branch are computed at most once
    _typesInBranch = Suppliers.memoize(effDatedBranchTypesSupplier);
  }

  @Override
  public void applyToBundle(  ) {
    // Only beans found in the bundle are evicted; a bean that is not EffDated, or has another
    // change type, stays.
    for (Key id : getBundle().getEffDatedMap().getAllIdsForBranch(_branchId) ) {
      KeyableBean bean = getBundle().getBeanInBundle(id);
      if (bean instanceof EffDated && EffDatedChangeType.TC_MERGE_BASE.get().equals( ((EffDated)bean).getChangeType() ) ) {
        getBundle().evict(id);
      }
    }
  }

  @Override
  public void applyToCache(GlobalCache cache, CacheChangeBatch batch) {
    // One bulk change covers the whole branch rather than one change per row; it is applied to the
    // cache now and also recorded in the batch.
    final CacheChange bulkChange = CacheChange.evictMergeBases(_branchId);
    bulkChange.applyToCache(cache);
    batch.addUpdated(Collections.singletonList(bulkChange));
  }

  @Override
  protected boolean shouldApplyToDatabase(IEntityType type) {
    // The supplier's set is computed on the first call here, and memoization lets every later type
    // reuse that same set.
    return _typesInBranch.get().contains( type );
  }

  private class DeleteMergeBaseRows implements BulkDBDeleteOperation {
    @Override
    public boolean apply( IEntityType type ) {
      return true;
    }

    @Override
    public Query getRestriction( IEntityType type ) {
      QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>(type);
      Restriction r = query.getPrimaryTableObject().getRestriction();
      // Both comparisons must hold, so only rows of this branch that are also merge bases are
      // deleted.
      r.compareEquals( EffDated.BRANCHID_DYNPROP.get( type ), _branchId, true );
      r.compareEquals( EffDated.CHANGETYPE_DYNPROP.get( type ), EffDatedChangeType.TC_MERGE_BASE.get(), false );
      return query;
    }
  }

}
