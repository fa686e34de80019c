/*
 * Adapts whatever entity source is current to the EntitySource interface and keeps no state of its
 * own. Each method makes one getEntitySource call and returns the delegate's result as is, so a
 * source swapped between two calls takes effect on the second.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Forwards every call to the entity source looked up from PLDependencies at call time, so it
 * follows whatever source is current. Subclasses can override getEntitySource to redirect all
 * calls.
 */
public class EntitySourceWrapper implements EntitySource
{
  /**
   * Every forwarding method goes through this single hook, overloads included, so one override
   * covers them all.
   */
  protected EntitySource getEntitySource()
  {
    return PLDependencies.getCommonDependencies().getEntitySource();
  }

  public KeyableBean loadBean(Key id)
  {
    return getEntitySource().loadBean(id);
  }

  /**
   * Raw Collection and List types pass through here with no element type checks.
   */
  public List loadBeans(Collection ids)
  {
    return getEntitySource().loadBeans(ids);
  }

  public Collection refreshBeans(Collection beans)
  {
    return getEntitySource().refreshBeans(beans);
  }

  public Set<Key> loadEffDatedArrayIds(EffDatedKey parent, IArrayPropertyInfo arrayName)
  {
    return getEntitySource().loadEffDatedArrayIds(parent, arrayName);
  }

  /**
   * Batch form of the lookup above: it takes many parent keys in one call and returns a map keyed
   * by EffDatedKey.
   */
  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, IArrayPropertyInfo arrayName)
  {
    return getEntitySource().loadEffDatedArrayIds(parentKeys, arrayName);
  }

  public Set<Key> loadEffDatedIds(EffDatedKey parent)
  {
    return getEntitySource().loadEffDatedIds(parent);
  }

  public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> parentKeys)
  {
    return getEntitySource().loadEffDatedIds(parentKeys);
  }

  public Set<Key> loadArrayIds(Key parent, IArrayPropertyInfo arrayName)
  {
    return getEntitySource().loadArrayIds(parent, arrayName);
  }

  public Map<Key, Set<Key>> loadArrayIds(Set<Key> parentKeys, IArrayPropertyInfo arrayName)
  {
    return getEntitySource().loadArrayIds(parentKeys, arrayName);
  }
}
