package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    Key cachedId = _idsByPublicIdRef.get(ref);
    return cachedId;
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
  public List<PublicIdKey> findPublicIdKeys(IEntityType type, String[] publicIds)
  {
    List<PublicIdKey> publicIdKeys = new ArrayList<PublicIdKey>();

    // Only ids missing from the cache go to the backing finder, and each key it returns is cached
    // for later calls.
    Set<String> publicIdSet = new HashSet<String>(publicIds.length);
    for (String publicId : publicIds)
    {
      PublicIdRef ref = new PublicIdRef(type, publicId);
      Key id = getId(ref);
      // An uncached id requested twice is fetched once, while a cached id requested twice is
      // returned twice.
      if (id == null)
      {
        publicIdSet.add(publicId);
      }
      else
      {
        publicIdKeys.add(new PublicIdKey(publicId, id));
      }
    }

    if (!publicIdSet.isEmpty())
    {
      List<PublicIdKey> loadedPublicIdKeys = _backingPublicIdFinder.findPublicIdKeys(type, publicIdSet.
        toArray(new String[publicIdSet.size()]));
      for (PublicIdKey publicIdKey : loadedPublicIdKeys)
      {
        put(publicIdKey);
        publicIdKeys.add(publicIdKey);
      }
    }

    return publicIdKeys;
  }
}
