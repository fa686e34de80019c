/*
 * Removes the merge base rows of one branch from the database, the bundle and the cache. The
 * constructor registers a delete whose restriction matches rows carrying this branch id and the
 * merge base change type, and shouldApplyToDatabase limits the database step to types in the
 * branch-type set. applyToBundle evicts matching beans already loaded in the bundle.
 * getCacheChanges asks for the branch's merge bases to be evicted, ordered after bean changes.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.system.bundle.BulkCacheChangeApplyOrder;
import com.elnovio.pl.system.bundle.BulkDBDeleteOperation;
import com.elnovio.pl.system.bundle.BulkSafeOrderedUpdate;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.cache2.CacheChangeInstruction;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import typekey.EffDatedChangeType;

class MergeBaseRemoval extends BulkSafeOrderedUpdate {
  private Key _branchId;
  private final Supplier<Set<IEntityType>> _typesInBranch;

  /**
   * Removes the merge base rows of the given branch.
   */
  public MergeBaseRemoval(Key branchId, Supplier<Set<IEntityType>> effDatedBranchTypesSupplier) {
    super(InternalMethods.asIEntityTypeInternal(branchId.getType()).getTraversedTypes());
    _branchId = branchId;

    addBulkDBOperation(new DeleteMergeBaseRows());
    // Memoized so the supplier runs at most once, on the first shouldApplyToDatabase call; later
    // types reuse that same set.
    _typesInBranch = Suppliers.memoize(effDatedBranchTypesSupplier);
  }

  @Override
  public void applyToBundle() {
    // evict all the EffDated beans in the branch marked as merge base
    for (Key id : getBundle().getEffDatedMap().getAllIdsForBranch(_branchId)) {
      KeyableBean bean = getBundle().getBeanInBundle(id);
      // Only EffDated beans whose change type is merge base are evicted; other beans on the branch
      // stay, and an id with no bean in the bundle fails instanceof and is skipped.
      if (bean instanceof EffDated && (EffDatedChangeType.TC_MERGE_BASE.get()).equals(((EffDated) bean).getChangeType())) {
        getBundle().evict(id);
      }
    }
  }

  @Override
  public List<CacheChangeInstruction> getCacheChanges() {
    return Collections.singletonList(new CacheChangeInstruction(CacheChange.evictMergeBases(_branchId), BulkCacheChangeApplyOrder.AFTER_BEAN_CHANGES));
  }

  @Override
  protected boolean shouldApplyToDatabase(IEntityType type) {
    return _typesInBranch.get().contains(type);
  }

  private class DeleteMergeBaseRows implements BulkDBDeleteOperation {
    @Override
    public boolean apply(IEntityType type) {
      // Accepts every type; the row filtering is done by the restriction built below.
      return true;
    }

    /**
     * @see com.elnovio.pl.system.bundle.BulkDBDeleteOperation#getRestriction(gw.entity.IEntityType)
     */
    @Override
    public Query getRestriction(IEntityType type) {
      // The query targets the given type, so one restriction is built for each type the delete
      // runs on.
      QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>(type);
      Restriction r = query.getPrimaryTableObject().getRestriction();
      r.compareEquals(EffDated.BRANCHID_DYNPROP.get(type), _branchId, true);
      r.compareEquals(EffDated.CHANGETYPE_DYNPROP.get(type), EffDatedChangeType.TC_MERGE_BASE.get(), false);
      return query;
    }
  }
}
