/*
 * Extends the entity type reference for effective-dated entities, creating new beans inside the
 * branch given as the root bean rather than in a plain bundle. Each overload passes an empty list
 * of extra arguments to the branch's internal bean factory.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.EffDatedBranch;

import gw.entity.TypeKey;
import gw.pl.persistence.type.EffDatedEntityTypeReference;

import java.util.Collections;
import java.util.Date;

public class EffDatedEntityIntrinsicTypeReference<T extends EffDated, R extends EffDatedBranch>
    extends EntityIntrinsicTypeReference<T>
    implements EffDatedEntityTypeReference<T, R> {

  public EffDatedEntityIntrinsicTypeReference(String fqn) {
    super(fqn);
  }

  @Override
  public T newInstance(R rootBean) {
    return (T) InternalMethods.asEffDatedBranchInternal(rootBean).newBeanInstance(super.get(), Collections.<Object>emptyList());
  }

  @Override
  public T newInstance(R rootBean, TypeKey subtype) {
    // The bean's type comes from the type key, not from this reference, so the unchecked cast
    // holds only if that subtype conforms to T.
    return (T) InternalMethods.asEffDatedBranchInternal(rootBean).newBeanInstance(subtype.getEntityType(), Collections.<Object>emptyList());
  }

  @Override
  public T newInstance(R rootBean, Date effDate, Date expDate) {
    // Unlike the two overloads above, this one passes explicit effective and expiration dates to
    // the unsliced factory method.
    return (T) InternalMethods.asEffDatedBranchInternal(rootBean).newUnslicedBeanInstance(super.get(), effDate, expDate, Collections.<Object>emptyList());
  }
}
