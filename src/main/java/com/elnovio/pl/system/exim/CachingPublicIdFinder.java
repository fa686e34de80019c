package com.elnovio.pl.system.exim;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * PublicIdFinder that caches public id mappings (as opposed to keeping a reference to an entire bundle's worth of keyables) and
 * falls back to a supplied PublicIdFinder if public ids are not found in the cache.
 */
public class CachingPublicIdFinder implements PublicIdFinder
{
  private PublicIdFinder _backingPublicIdFinder;
  /**
   * Holds ids rather than beans, so cached entries do not keep beans referenced.
   */
  private Map<PublicIdRef, Key> _idsByPublicIdRef;

  public CachingPublicIdFinder()
  {
    this(EmptyPublicIdFinder.getFinder());
  }

  public CachingPublicIdFinder(PublicIdFinder backingPublicIdFinder)
  {
    _backingPublicIdFinder = backingPublicIdFinder;
    _idsByPublicIdRef = new HashMap<PublicIdRef, Key>();
  }

  public void putAll(Collection<KeyableBean> c)
  {
    for (KeyableBean bean : c)
    {
      put(bean);
    }
  }

  public void put(KeyableBean bean)
  {
    PublicIdRef ref = new PublicIdRef(bean.getIntrinsicType(), bean.getPublicID());
    _idsByPublicIdRef.put(ref, bean.getID());
  }

  public void put(PublicIdKey publicIdKey)
  {
    // The type is taken from the key's id, so lookups must use that same type to hit this entry.
    PublicIdRef ref = new PublicIdRef(publicIdKey.getId().getType(), publicIdKey.getPublicId());
    _idsByPublicIdRef.put(ref, publicIdKey.getId());
  }

  public Key getId(PublicIdRef ref)
  {
    return _idsByPublicIdRef.get(ref);
  }

  @Override
  public KeyableBean findByPublicId(IEntityType type, String publicId)
  {
    // Single lookups always go to the backing finder; the cache is only filled here, never read.
    final KeyableBean bean = _backingPublicIdFinder.findByPublicId(type, publicId);
    if(bean != null)
    {
      put(bean);
    }
    return bean;
  }

  @Override
  public ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(ImmutableSetMultimap<IEntityType, String> publicIdsByType)
  {
    // Lookups go to the backing finder, and the id of each bean it returns is cached for later
    // calls of getId.
    ImmutableTable<IEntityType, String, KeyableBean> beans = _backingPublicIdFinder.findByPublicId(publicIdsByType);
    for (KeyableBean bean : beans.values())
    {
      put(bean);
    }
    return beans;
  }
}
