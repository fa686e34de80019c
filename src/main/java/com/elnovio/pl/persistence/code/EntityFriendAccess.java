package com.elnovio.pl.persistence.code;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import gw.pl.persistence.core.Bean;

/**
 * Access to an entity bean and its associated internal class. Generated.
 *
 * @param <E> the entity bean type
 * @param <I> the entity bean class internal interface type
 */
public interface EntityFriendAccess<E extends Bean, I extends BeanInternal> {

  /**
   * Called per runtime bean class by EntityInternalAccess, which never passes a null bean here.
   */
  I getInternalInterface(E bean);

  /**
   * delegateName is a delegate interface name.
   */
  Object getImplementation(E bean, String delegateName);
}
