/*
 * Builds a fresh set of entity types for one branch on each call: the types that the branch
 * reports as referencing it in the database, plus the root type of every effective-dated id that
 * the bundle maps to this branch.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.bundle.EntityBundleImpl;

import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Set;

class EffDatedBranchTypesSupplier implements Supplier<Set<IEntityType>> {
  private final EffDatedBranchProxy _branch;

  public EffDatedBranchTypesSupplier(EffDatedBranchProxy branch) {
    _branch = branch;
  }

  @Override
  public Set<IEntityType> get() {
     HashSet<IEntityType> types = new HashSet<IEntityType>();
     Iterables.addAll(types, _branch.getReferencingTypesInDB());
     for (Key effDatedId : ((EntityBundleImpl) _branch.getBundle()).getEffDatedMap().getAllIdsForBranch(_branch.getId())) {
       types.add(effDatedId.getRootType());
     }
     return types;
  }
}
