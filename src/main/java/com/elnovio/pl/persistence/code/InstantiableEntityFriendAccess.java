/*
 * Entity friend access that can also build empty beans and validate delegate mappings, as
 * EntityInternalAccess needs.
 */
package com.elnovio.pl.persistence.code;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import gw.pl.persistence.core.Bean;

public interface InstantiableEntityFriendAccess<E extends Bean, I extends BeanInternal> extends EntityFriendAccess<E, I> {
  public E newEmptyInstance();
  public void validateImplementations();
}
