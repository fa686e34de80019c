/*
 * Gathers the root entity types that have rows in one branch. It joins the types that the branch
 * reports as referencing it in the database with the root type of every effdated id that the
 * bundle's map holds for the branch.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDatedBranch;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.HashSet;
import java.util.Set;

/**
 * Supplies a list of Entity root types that have objects in the given branch
 */
class EffDatedBranchTypesSupplier
    implements Supplier<Set<IEntityType>> {

  private final EffDatedBranch _branch;

  public EffDatedBranchTypesSupplier( EffDatedBranch branch ){
    _branch = branch;
  }

  public Set<IEntityType> get() {
    HashSet<IEntityType> types = new HashSet<IEntityType> ();
    Iterables.addAll( types, InternalMethods.asEffDatedBranchInternal(_branch).getReferencingTypesInDB() );
    // Covers rows that exist only in the bundle. The cast requires an EntityBundleImpl bundle.
    // Each get recomputes the whole set.
    for( Key effDatedId : ((EntityBundleImpl) _branch.getBundle()).getEffDatedMap().getAllIdsForBranch( _branch.getID() ) ) {
      types.add( effDatedId.getRootType() );
    }
    return types;
  }
}
