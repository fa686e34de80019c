/*
 * Contract for loading beans by key and for loading the keys of array elements and effective-dated
 * versions. Each lookup comes in a single form and a batch form; the batch forms return a map
 * keyed by the owner or effective-dated key.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDatedKey;

import gw.entity.IArrayPropertyInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface EntitySource
{
  public KeyableBean loadBean( Key id );

  public List loadBeans( Collection ids );

  public Collection refreshBeans( Collection beans );

  public Set<Key> loadArrayIds( Key ownerID, IArrayPropertyInfo arrayProperty );

  /**
   * Batch form of the single-owner lookup, grouped by owner key.
   */
  public Map<Key, Set<Key>> loadArrayIds( Set<Key> ownerIds, IArrayPropertyInfo arrayProperty );

  public Set<Key> loadEffDatedArrayIds( EffDatedKey effDatedKey, IArrayPropertyInfo arrayProperty );

  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds( Set<EffDatedKey> effDatedKeys, IArrayPropertyInfo arrayProperty );

  public Set<Key> loadEffDatedIds( EffDatedKey effDatedKey );

  /**
   * Batch form returning the version keys for each effective-dated key.
   */
  public Map<EffDatedKey, Set<Key>> loadEffDatedIds( Collection<EffDatedKey> effDatedKeys );

}
