/*
 * Declares the loading operations a bean source offers: single beans or lists of beans by key, a
 * refresh of already loaded beans, and the key sets behind array properties and effective-dated
 * beans.
 */
package com.elnovio.pl.system.entity;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface EntitySource
{
  KeyableBean loadBean( Key key );

  List loadBeans( Collection keys );

  Collection refreshBeans( Collection beans );

  Set<Key> loadArrayIds( Key ownerId, IArrayPropertyInfo arrayPropertyInfo );

  /**
   * Batched form: the returned map takes each owner key to the set of member keys of its array.
   */
  Map<Key, Set<Key>> loadArrayIds( Set<Key> ownerIds, IArrayPropertyInfo arrayPropertyInfo );

  Set<Key> loadEffDatedArrayIds( EffDatedKey ownerId, IArrayPropertyInfo arrayPropertyInfo );

  Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds( Set<EffDatedKey> ownerIds, IArrayPropertyInfo arrayPropertyInfo );

  Set<Key> loadEffDatedIds( EffDatedKey beanKey );

  Map<EffDatedKey, Set<Key>> loadEffDatedIds( Collection<EffDatedKey> beanKeys );
}
